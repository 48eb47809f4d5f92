/*
 * Shows a refreshing list of stocks drawn from globals.selList, with header and row sizes worked
 * out from the screen size. onCreate builds the header, the list and its adapter, and a one-second
 * Timer whose task posts to a Handler; the Handler redraws the date, the time, the last header
 * label and every row on the UI thread. A tap opens a dialog that either opens another activity or
 * edits selList in place (move, remove, sort, or cycle globals.ShowT). When scrolling stops, the
 * visible stock indices are copied into globals.scrollList and bSendReq(2) is called; onRestart
 * repeats that from the saved first/count. The static size fields are shared with the static
 * adapter, so onCreate must set them before any row is drawn.
 */
package com.dorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class List1 extends Activity {
	private TextView Txt1,Txt2,Txt3,Txt4,Txt5,Txt6,Txt7,Txt8;
	/**
	 * Counts picks of the move choice: 1 after the item is taken out, reset to 0 once it is put
	 * back.
	 */
	private int move=0;
	
	/**
	 * Index of the first visible row and how many rows were visible, saved when scrolling stops;
	 * static, so onRestart reads the values the last instance left.
	 */
	private static int first,count;
	/**
	 * These defaults are replaced in onCreate; they are static so the static iconAdapter can size
	 * rows without a reference to the activity.
	 */
	private static int setwidth=80;
	private static int setheight=40;
	private static int setfsize=15;
	private static int getwidth=240;
	private static int getheight=320;
	private Integer moveid;
	/**
	 * True while the user drags or flings the list; the timer skips redraws while it is set.
	 */
	private boolean mBusy;
	private int pos;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	protected static final int UPDATE_TEXT = 0x00;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.list2);
		
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        globals.width = dm.widthPixels; 
        getwidth = dm.widthPixels;
        globals.height = dm.heightPixels; 
        getheight = dm.heightPixels; 
        float getdensity =dm.density;    
        
    	// One third of the screen width, used for the three top-row header cells (Txt1, Txt7,
    	// Txt8).
    	int x1=getwidth/3;
    	// Column width is a tenth of the width in landscape and a fifth in portrait. Example,
    	// 480x800 at density 1.5: setwidth=96, setfsize=(int)(96/1.5/4.0)=16,
    	// setheight=(int)(16*1.5*1.4)=33. Landscape 800x480: setwidth=80, setfsize=13,
    	// setheight=27.
    	if (getwidth>getheight){
    		setwidth=getwidth/10;
    		
    	}else{
    		setwidth=getwidth/5;
    	}	
    	setfsize=(int)(setwidth/getdensity/4.0);
    	setheight=(int)(setfsize*getdensity*7.0/5.0);
    	
        Txt1= (TextView) findViewById(R.id.TextView01);
        Txt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt1.setWidth(x1);
	    Txt1.setHeight(setheight);
	    Txt1.setTextColor(Color.WHITE);
	    Txt1.setText("  ");
	    
	    Txt7= (TextView) findViewById(R.id.TextView07);
	    Txt7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt7.setWidth(x1);
	    Txt7.setHeight(setheight);
	    Txt7.setTextColor(0xffffa500);
	    Txt7.setText("自選報價");
	    
	    Txt8= (TextView) findViewById(R.id.TextView08);
	    Txt8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt8.setWidth(x1);
	    Txt8.setHeight(setheight);
	    Txt8.setTextColor(Color.WHITE);
	    Txt8.setText("  ");

	    // In landscape each header cell spans two columns at full font size; in portrait it spans
	    // one column with the font 3 units smaller.
	    if (getwidth>getheight){
		    Txt2= (TextView) findViewById(R.id.TextView02);
		    Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		    Txt2.setWidth(setwidth*2);
		    Txt2.setHeight(setheight);
		    Txt2.setTextColor(Color.YELLOW);
		    Txt2.setText("股號_股名");
	
		    Txt3= (TextView) findViewById(R.id.TextView03);
		    Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		    Txt3.setWidth(setwidth*2);
		    Txt3.setHeight(setheight);
		    Txt3.setTextColor(Color.YELLOW);
		    Txt3.setText("買進_賣出");
		    
		    Txt4= (TextView) findViewById(R.id.TextView04);
		    Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		    Txt4.setWidth(setwidth*2);
		    Txt4.setHeight(setheight);
		    Txt4.setTextColor(Color.YELLOW);
		    Txt4.setText("成交_漲跌");
		    
		    Txt5= (TextView) findViewById(R.id.TextView05);
		    Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		    Txt5.setWidth(setwidth*2);
		    Txt5.setHeight(setheight);
		    Txt5.setTextColor(Color.YELLOW);
		    Txt5.setText("最高_最低");
	
		    Txt6= (TextView) findViewById(R.id.TextView06);
		    Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		    Txt6.setWidth(setwidth*2);
		    Txt6.setHeight(setheight);
		    Txt6.setTextColor(Color.YELLOW);
	    	// The last header label follows the display mode; a ShowT value outside 0..2 leaves
	    	// the label as set in the layout.
	    	switch(globals.ShowT) {
			case 0:
				Txt6.setText("幅度_總量");
				break;
			case 1:
				Txt6.setText("單量_買差");
				break;
			case 2:
				Txt6.setText("開盤_昨收");
				break;
			}
    	}else{
		    Txt2= (TextView) findViewById(R.id.TextView02);
		    Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		    Txt2.setWidth(setwidth);
		    Txt2.setHeight(setheight);
		    Txt2.setTextColor(Color.YELLOW);
		    Txt2.setText("股號_股名");
	
		    Txt3= (TextView) findViewById(R.id.TextView03);
		    Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		    Txt3.setWidth(setwidth);
		    Txt3.setHeight(setheight);
		    Txt3.setTextColor(Color.YELLOW);
		    Txt3.setText("買進_賣出");
		    
		    Txt4= (TextView) findViewById(R.id.TextView04);
		    Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		    Txt4.setWidth(setwidth);
		    Txt4.setHeight(setheight);
		    Txt4.setTextColor(Color.YELLOW);
		    Txt4.setText("成交_漲跌");
		    
		    Txt5= (TextView) findViewById(R.id.TextView05);
		    Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		    Txt5.setWidth(setwidth);
		    Txt5.setHeight(setheight);
		    Txt5.setTextColor(Color.YELLOW);
		    Txt5.setText("最高_最低");
	
		    Txt6= (TextView) findViewById(R.id.TextView06);
		    Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		    Txt6.setWidth(setwidth);
		    Txt6.setHeight(setheight);
		    Txt6.setTextColor(Color.YELLOW);
	    	switch(globals.ShowT) {
			case 0:
				Txt6.setText("幅度_總量");
				break;
			case 1:
				Txt6.setText("單量_買差");
				break;
			case 2:
				Txt6.setText("開盤_昨收");
				break;
			}
    	}
	    final ListView list = (ListView)findViewById(R.id.ListView01);
	    
	    // The adapter keeps the same list object as globals.selList, so the dialog's edits show up
	    // after notifyDataSetChanged without building a new adapter.
	    final iconAdapter adpter=new iconAdapter(this,globals.selList);
	    // Resetting first to 0 makes onRestart send bSendReq(0) until the user has scrolled past
	    // the top.
	    first=0;
	    globals.bSendReq(0);
	    list.setAdapter(adpter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
		    	// Copied into a final local so the dialog's click callback can still reach the
		    	// tapped position.
		    	final int pos=position;
		    	new AlertDialog.Builder(List1.this)
			    .setTitle("點選"+globals.StockCodeS[globals.selList.get(pos)]+globals.StockNameS[globals.selList.get(pos)])
			    .setItems(R.array.list3_dialog,new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	    Intent in=new Intent();
			        	    Bundle bData = new Bundle();
			          		// Choices 0 to 9 open Lineo for the tapped stock, passing the choice
			          		// as I2; I1 is 30 for choices below 7 and 50 for 7 to 9.
			          		switch(which){
		          			case 0:
		          			case 1:
		          			case 2:
		          			case 3:
		          			case 4: 
		          			case 5:
		          			case 6:
		          			case 7:
		          			case 8:	
		          			case 9:	
		          				// fkid and tkid both become the tapped stock's index, and the
		          				// tick, bid/ask and other buffers are cleared before bSendReqK is
		          				// called and Lineo is started.
		          				globals.fkid=globals.selList.get(pos);
		          				globals.tkid=globals.fkid;
		          				globals.clrtick();
		          				globals.clrb5s5();
		          				globals.clrfdat();
		        				globals.bSendReqK(which);		   
		        				in.setClass(List1.this,Lineo.class);
		        				if (which<7){
		            				bData.putInt("I1", 30);
		        				}else{
		        					bData.putInt("I1", 50);
		        				}
		        				bData.putInt("I2", which);
		        				in.putExtras(bData);
		        				startActivity(in);		        				
				        		break;
		          			case 10:
		        				in.setClass(List1.this,Menu1.class);
		        				startActivity(in);		        				
				        		break;	           			
		          			case 11:
		          				// first pick takes the item out, second pick puts it back at the chosen position
		          				move++;
		          				if(move==1){
		          					moveid=globals.selList.get(pos);
		          					globals.selList.remove(pos);
		          					break;
		          				}
		          				// The second pick inserts the held index at the newly tapped
		          				// position and resets the counter, so a third pick starts a new
		          				// move.
		          				if(move==2){
		          					globals.selList.add(pos, moveid);
		          					move=0;
		          				}
		          				break;
		          			case 12:
		          				globals.selList.remove(pos);
		          				break;
		          			case 13:
		          				// Orders selList by the string order of StockCodeS, when it holds
		          				// more than one entry.
		          				if(globals.selList.size()>1)Collections.sort(globals.selList,new Comparator<Integer>() {	
								@Override
								public int compare(Integer arg0, Integer arg1) {
									String sA=globals.StockCodeS[arg0]; 
								    String sB=globals.StockCodeS[arg1]; 
								    return sA.compareTo(sB); 
								}
					          	});
		          				break;
		          			case 14:
		          				// Cycles the extra columns 0 → 1 → 2 → 0; the header label follows
		          				// on the next timer tick.
		          				if (globals.ShowT>=2)
		          					globals.ShowT=0;
		          				else
		          					globals.ShowT++;
		          				break;
			          		}
			          		// Runs after every choice, including those that start another
			          		// activity, so the rows match any change to selList or ShowT.
			          		adpter.notifyDataSetChanged();
			           }
			     }
			    ).show();					    
		    } 
		});  
	    list.setOnScrollListener(new AbsListView.OnScrollListener(){
	    	public void onScrollStateChanged(AbsListView view, int scrollState){
	    		switch (scrollState){
	    		// When the list comes to rest, the stock indices of the rows now on screen go into
	    		// scrollList; for example first=5 with 8 children copies selList entries 5 to 12
	    		// before bSendReq(2).
	    		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	    			globals.scrollList.clear();
	    			first=view.getFirstVisiblePosition();
	    			count=view.getChildCount();
	    			for(int i=first;i<first+count;i++){
	    				globals.scrollList.add(globals.selList.get(i));
	    			}
	    			globals.bSendReq(2);
	    			mBusy = false;
		    		break;
	    		// Dragging or flinging only raises mBusy; the timer then stops redrawing until the
	    		// idle state clears it.
	    		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	    			mBusy=true;
	    			break;
	    		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	    			mBusy=true;
	    			break;
	    		}
	    	}
	    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
	    		
	    	}
	    });
	    mBusy=false;	
	    mTimer = new Timer();
	    // Created in onCreate on the UI thread, so its messages run there; the TimerTask runs on
	    // the Timer's own thread and must not touch views directly.
	    mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case UPDATE_TEXT:
						// The date field is split into three two-digit groups; for example 123456
						// shows as 12/34/56. The time is shown as zero-padded HH:MM:SS.
						Txt1.setText(String.format("%02d/%02d/%02d", (globals.TDate/10000)%100,(globals.TDate/100)%100,globals.TDate%100));
						Txt8.setText(String.format("%02d:%02d:%02d", globals.Hour,globals.Min,globals.Sec));
						// These labels replace the ones set in onCreate from the first tick on,
						// and pick up ShowT changes made in the dialog.
						if(getwidth>getheight){
							switch(globals.ShowT) {
							case 0:
								Txt6.setText("幅度．總量");
								break;
							case 1:
								Txt6.setText("單量．買差");
								break;
							case 2:
								Txt6.setText("開盤．昨收");
								break;
							}	
						}else{
							switch(globals.ShowT) {
							case 0:
								Txt6.setText("幅度/總量");
								break;
							case 1:
								Txt6.setText("單量/買差");
								break;
							case 2:
								Txt6.setText("開盤/昨收");
								break;
							}							
						}
						adpter.notifyDataSetChanged();
						break;
					}
				}
		    };
	    
	    mTimerTask =new TimerTask() {		
			@Override
			public void run() {
				// While the list is moving, no message is posted, so rows are not rebuilt during a
				// scroll.
				if(!mBusy){
					mHandler.sendEmptyMessage(UPDATE_TEXT);  
				}
			}
		};
		// First run after one second, then every second until onDestroy cancels the timer.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}
	public void onDestroy(){
		super.onDestroy();
		// Without the cancel the Timer thread would keep posting redraws for an activity that is
		// gone.
		mTimer.cancel();
	}
	public void onRestart(){
		super.onRestart();
		// Re-sends only the rows last seen on screen when the user had scrolled; the size check
		// keeps the copy within selList if entries were removed meanwhile.
		if (first>0){
		globals.scrollList.clear();
		for(int i=first;i<first+count&&i<globals.selList.size();i++){
			globals.scrollList.add(globals.selList.get(i));
			}
		globals.bSendReq(2);
		}else globals.bSendReq(0);
	}

	
    /**
     * Static adapter over a list of stock indices; each row shows the values stored under that
     * index in the globals arrays.
     */
    public static class iconAdapter extends BaseAdapter{
    	private List<Integer> m_int;       
		private LayoutInflater mInflater;
		public iconAdapter(Context context,List<Integer> ints){
			mInflater = LayoutInflater.from(context);
			m_int=ints;
		}
		@Override
		public int getCount() {
			return m_int.size();
		}
		@Override
		public Object getItem(int position) {
			return m_int.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position serves as the id; the stock index is returned by getItem.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in; the holder stored as
			// its tag saves repeated findViewById calls. The layout depends on orientation at
			// inflate time.
			if (convertView == null) {
				if(getwidth>getheight){
					convertView = mInflater.inflate(R.layout.list11, null);
				}else{
					convertView = mInflater.inflate(R.layout.list21, null);
				}
				holder = new ViewHolder();
				holder.text1 = (TextView)convertView.findViewById(R.id.TextView01);
				holder.text2 = (TextView)convertView.findViewById(R.id.TextView02);
				holder.text3 = (TextView)convertView.findViewById(R.id.TextView03);
				holder.text4 = (TextView)convertView.findViewById(R.id.TextView04); 
				holder.text5 = (TextView)convertView.findViewById(R.id.TextView05);
				holder.text6 = (TextView)convertView.findViewById(R.id.TextView06); 
				holder.text7 = (TextView)convertView.findViewById(R.id.TextView07); 
				holder.text8 = (TextView)convertView.findViewById(R.id.TextView08); 
				holder.text9 = (TextView)convertView.findViewById(R.id.TextView09);  
				holder.texta = (TextView)convertView.findViewById(R.id.TextView10); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			  // i is the stock index used for every globals array lookup in this row.
			  final int i=m_int.get(position);
			  // Even positions get a black background and odd ones dark blue, set on every call
			  // because recycled views keep their old colour.
			  if(position%2==0)convertView.setBackgroundColor(Color.BLACK);
			  else convertView.setBackgroundColor(Color.argb(255,25,25,112));
		      // Sizes are applied each time, so rows follow the current static size values.
		      holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
		      holder.text1.setWidth(setwidth);
		      holder.text1.setHeight(setheight);
		      holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text2.setWidth(setwidth);
		      holder.text2.setHeight(setheight);
		      holder.text3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
		      holder.text3.setWidth(setwidth);
		      holder.text3.setHeight(setheight);
		      holder.text4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
		      holder.text4.setWidth(setwidth);
		      holder.text4.setHeight(setheight);
		      holder.text5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text5.setWidth(setwidth);
		      holder.text5.setHeight(setheight);
		      holder.text6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text6.setWidth(setwidth);
		      holder.text6.setHeight(setheight);
		      holder.text7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text7.setWidth(setwidth);
		      holder.text7.setHeight(setheight);
		      holder.text8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text8.setWidth(setwidth);
		      holder.text8.setHeight(setheight);
		      holder.text9.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.text9.setWidth(setwidth);
		      holder.text9.setHeight(setheight);
		      holder.texta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		      holder.texta.setWidth(setwidth);
		      holder.texta.setHeight(setheight);
			  holder.ShowTextStockCode(i,holder.text1, Color.WHITE);
			  //T2
			  holder.ShowTextStockValue(globals.buy[i],i,holder.text2);
			  //T3
			  holder.ShowTextStockValue(globals.deal[i],i,holder.text3);
			  //T4
			  holder.ShowTextStockValue(globals.high[i],i,holder.text4);
			  //T6
			   holder.ShowTextStockName(i,holder.text6, 0xffffa500);
			   //T7
			   holder.ShowTextStockValue(globals.sell[i],i,holder.text7);

			   //T8
			   holder.ShowTextUpdn(globals.deal[i],i,holder.text8);
			   //T9
			   holder.ShowTextStockValue(globals.low[i],i,holder.text9);
			  // ShowT picks what the fifth and tenth cells show: change and volume (0), current
			  // volume and buy/sell difference (1), or open and previous close (2).
			  switch(globals.ShowT) {
			   case 0:
				   //T5
				   holder.ShowStockPersion(i,holder.text5);
				   //Ta
				   holder.ShowStockVol(i,holder.texta);
				   break;
			   case 1:
				   //T5
				   holder.ShowStockVolC(globals.nowvol[i],holder.text5,Color.CYAN);
				   int v1=globals.buyvol[i];
				   int v2=globals.sellvol[i];
				   // Example: buyvol 300 and sellvol 120 give 180 in red; the reverse gives 180 in
				   // green; equal volumes give 0 in white.
				   int vv=Math.abs(v1-v2);
				   if (v1>v2){
					   //Ta
					   holder.ShowStockVolC(vv,holder.texta,Color.RED);
				   }else
					   if (v1<v2){
						   //Ta
						   holder.ShowStockVolC(vv,holder.texta,Color.GREEN);
					   }else{
						   //Ta
						   holder.ShowStockVolC(vv,holder.texta,Color.WHITE);
					   } 
				   break;
			   case 2:
				   //T5
				   holder.ShowTextStockValue(globals.open[i],i,holder.text5);
				   //Ta
				   holder.ShowTextStockValue(globals.yes[i],i,holder.texta);
				   break;
			   }
			   return convertView;
		}
		
		/**
		 * Holds the ten cells of one row; the display calls used in getView are inherited from
		 * ShowText.
		 */
		static class ViewHolder extends ShowText{
			TextView text1;
			TextView text2;
			TextView text3;
			TextView text4;
			TextView text5;
			TextView text6;
			TextView text7;
			TextView text8;
			TextView text9;
			TextView texta;
		}
	}	
}
