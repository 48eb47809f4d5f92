/*
 * Builds a filtered, code-sorted list of stock indices from the shared arrays in globals and shows
 * it in a ListView under a header row sized to the screen. onCreate reads S1 and B1 from the
 * intent extras, rebuilds globals.stockList, calls globals.bSendReq(1), sizes the header and
 * attaches listAdapter, which draws each index from globals through the ShowText helpers. A
 * one-second Timer posts UPDATE_TEXT to a Handler on the UI thread, which refreshes the date, time
 * and rows unless the list is scrolling. When scrolling stops, the visible indices go into
 * globals.scrollList before bSendReq(2). Tapping a row and confirming adds its index to
 * globals.selList unless globals.CheckSelfCodeIsIn already reports it.
 */
package com.dorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class List2 extends Activity {

	/**
	 * These sizes are static so the static listAdapter can read the values onCreate computes; the
	 * initial numbers only hold until onCreate overwrites them from the display metrics.
	 */
	private static int setwidth=80;
	private static int setheight=40;
	private static int setfsize=15;
	private static int getwidth=240;
	private static int getheight=320;
	private TextView Txt1,Txt2,Txt3,Txt4,Txt5,Txt6,Txt7,Txt8;
	/**
	 * True while the list is being dragged or flung; the timer task reads it to skip UI refreshes
	 * during a scroll.
	 */
	private boolean mBusy;
	private Handler mHandler;
	private Timer mTimer;           // 計時器
	private TimerTask mTimerTask;   // 計時器工作   
	protected static final int UPDATE_TEXT = 0;
	/**
	 * Position of the last tapped row, kept in a field so the dialog's confirm callback can read
	 * it after onItemClick returns.
	 */
	private int pos;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    	    	        
             
       // 取得傳進來的值
		Bundle bData = this.getIntent().getExtras();
		// getExtras is used without a null check, so the starting intent must carry a bundle
		// holding S1 and B1.
		final String S1 = bData.getString("S1");
		final byte B1 = bData.getByte("B1");
		// globals.stockList is shared state that the adapter holds by reference, so it is rebuilt
		// in place here rather than replaced.
		globals.stockList.clear();
		for(int i=0;i<globals.MaxStockNum;i++){
		  // Keeps only slots whose first code byte is in 0x30..0x39 or 0x41..0x5a, and drops those
		  // whose first byte is 0x39 while the fifth is 0x58.
		  if((globals.StockCode[i][0]>=0x30&&globals.StockCode[i][0]<=0x5a)&&((globals.StockCode[i][0]<=0x39||globals.StockCode[i][0]>=0x41)&&(globals.StockCode[i][0]!=0x39||globals.StockCode[i][4]!=0x58))){
		  	// B1 picks the filter: -2 keeps codes or names containing S1, -3 drops codes whose
		  	// first byte is 0x37, -4 keeps names containing a fixed text, and any other value
		  	// keeps slots whose TblType equals B1.
		  	if((B1!=-2||globals.StockCodeS[i].indexOf(S1)>=0||globals.StockNameS[i].indexOf(S1)>=0)
		  	   &&(B1!=-3||globals.StockCode[i][0]!=0x37)
		  	   &&(B1!=-4||globals.StockNameS[i].indexOf("\u53f0\u80a1\u6307")>=0)
		  	   &&(B1==-4||B1==-3||B1==-2||globals.TblType[i]==B1)){
		  	 globals.stockList.add(i);
		  	}
		  }
		 }
		 //StockList Sort
	     if(globals.stockList.size()>1){
           // Sorts indices by their code string, so rows appear in lexicographic code order
           // regardless of slot order in the arrays.
           Collections.sort(globals.stockList,new Comparator<Integer>(){
             @Override
             public int compare(Integer arg0, Integer arg1) {
               String sA=globals.StockCodeS[arg0];
               String sB=globals.StockCodeS[arg1];
               return sA.compareTo(sB);
             }
           });
	     }
	     
        // Sent after stockList is filled, so the request can see the new selection.
        globals.bSendReq(1);  //send request
        
        setContentView(R.layout.list2);        
        
        // The display size is stored both in globals and in the static fields used by listAdapter
        // for layout choice and sizing.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        globals.width=dm.widthPixels;
        getwidth=dm.widthPixels;
        globals.height=dm.heightPixels;
        getheight=dm.heightPixels;        
        float getdensity=dm.density; 
        
        // Each of the three date, title and time header cells gets a third of the screen width,
        // e.g. 800/3 = 266 pixels.
        final int x1=getwidth/3;
        // Landscape uses ten columns of width, portrait five; e.g. width 480 gives setwidth 96.
        if((getwidth>getheight)){
          setwidth=getwidth/10;
        }
        else{
          setwidth=getwidth/5;
        }            

        // Font size in dip is a quarter of the column width in dip, and row height is 1.4 times
        // the font in pixels; at width 480, density 1.5: setfsize = (int)(96/1.5/4) = 16,
        // setheight = (int)(16*1.5*7/5) = 33.
        setfsize=(int)(setwidth/getdensity/4.0);
        setheight=(int)(setfsize*getdensity*7.0/5.0);
                        
        Txt1 = (TextView)findViewById(R.id.TextView01);
	    Txt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt1.setWidth(x1);
	    Txt1.setHeight(setheight);
	    Txt1.setTextColor(Color.WHITE);
	    Txt1.setText("  ");
	    
	    Txt7 = (TextView)findViewById(R.id.TextView07);
	    Txt7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt7.setWidth(x1);
	    Txt7.setHeight(setheight);
	    Txt7.setTextColor(Color.rgb(255, 165, 0));
	    Txt7.setText(S1);
	    
	    Txt8 = (TextView)findViewById(R.id.TextView08);
	    Txt8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	    Txt8.setWidth(x1);
	    Txt8.setHeight(setheight);
	    Txt8.setTextColor(Color.WHITE);
	    Txt8.setText("  ");
	    
	    // Landscape header cells span two columns, matching the wider list11 row layout the
	    // adapter inflates in this orientation.
	    if((getwidth>getheight)){
	      Txt2 = (TextView)findViewById(R.id.TextView02);
	      Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	      Txt2.setWidth(setwidth*2);
	      Txt2.setHeight(setheight);
	      Txt2.setTextColor(Color.YELLOW);
	      Txt2.setText("\u80a1\u865f_\u80a1\u540d");
	    
	      Txt3 = (TextView)findViewById(R.id.TextView03);
	      Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	      Txt3.setWidth(setwidth*2);
	      Txt3.setHeight(setheight);
	      Txt3.setTextColor(Color.YELLOW);
	      Txt3.setText("\u8cb7\u9032_\u8ce3\u51fa");
	    
	      Txt4 = (TextView)findViewById(R.id.TextView04);
	      Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	      Txt4.setWidth(setwidth*2);
	      Txt4.setHeight(setheight);
	      Txt4.setTextColor(Color.YELLOW);
	      Txt4.setText("\u6210\u4ea4_\u6f32\u8dcc");
	    
	      Txt5 = (TextView)findViewById(R.id.TextView05);
	      Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	      Txt5.setWidth(setwidth*2);
	      Txt5.setHeight(setheight);
	      Txt5.setTextColor(Color.YELLOW);
	      Txt5.setText("\u6700\u9ad8_\u6700\u4f4e");
	    
	      Txt6 = (TextView)findViewById(R.id.TextView06);
	      Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
	      Txt6.setWidth(setwidth*2);
	      Txt6.setHeight(setheight);
	      Txt6.setTextColor(Color.YELLOW);
	      Txt6.setText("\u5e45\u5ea6_\u7e3d\u91cf");
	    }
	    else{
		  // Portrait header cells take one column each, with a font 3 dip smaller than the rows so
		  // the labels fit.
		  Txt2 = (TextView)findViewById(R.id.TextView02);
		  Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		  Txt2.setWidth(setwidth);
		  Txt2.setHeight(setheight);
		  Txt2.setTextColor(Color.YELLOW);
		  Txt2.setText("\u80a1\u865f_\u80a1\u540d"
		  	     );
		
		  Txt3 = (TextView)findViewById(R.id.TextView03);
		  Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		  Txt3.setWidth(setwidth);
		  Txt3.setHeight(setheight);
		  Txt3.setTextColor(Color.YELLOW);
		  Txt3.setText("\u8cb7\u9032_\u8ce3\u51fa"
		  	     );
		
		  Txt4 = (TextView)findViewById(R.id.TextView04);
		  Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		  Txt4.setWidth(setwidth);
		  Txt4.setHeight(setheight);
		  Txt4.setTextColor(Color.YELLOW);
		  Txt4.setText("\u6210\u4ea4_\u6f32\u8dcc");

		  Txt5 = (TextView)findViewById(R.id.TextView05);
		  Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		  Txt5.setWidth(setwidth);
		  Txt5.setHeight(setheight);
		  Txt5.setTextColor(Color.YELLOW);
		  Txt5.setText("\u6700\u9ad8_\u6700\u4f4e"
		  	     );

		  Txt6 = (TextView)findViewById(R.id.TextView06);
		  Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
		  Txt6.setWidth(setwidth);
		  Txt6.setHeight(setheight);
		  Txt6.setTextColor(Color.YELLOW);
		  Txt6.setText("\u5e45\u5ea6_\u7e3d\u91cf"
		  	     );
	    }
						
		 ListView list = (ListView) findViewById(R.id.ListView01);
		 // The adapter is given globals.stockList itself, so a notifyDataSetChanged call reflects
		 // any later changes to that list.
		 final listAdapter adpter = new listAdapter(this, R.layout.list, globals.stockList);
		 list.setAdapter(adpter);
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	          // The position indexes globals.stockList, whose entries are slot indices into the
	          // globals arrays.
	          pos=position;
	         	  new AlertDialog.Builder(List2.this)
	    	             .setIcon(R.drawable.dd0)
	    	             .setTitle(R.string.select)
	    	             .setMessage(globals.StockCodeS[globals.stockList.get(pos)]+globals.StockNameS[globals.stockList.get(pos)])
	    	             .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
	    		         @Override
	         	         public void onClick(DialogInterface dialog, int which){
	    		           
	                       }
	                    })
	                    .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener(){
	    		         @Override
	         	         public void onClick(DialogInterface dialog,int whichButton) {
	         	           final String sr;
	         	           // The index is read again from stockList when confirm is pressed, not
	         	           // when the dialog opened.
	         	           int id=globals.stockList.get(pos);
	         	        
	         	           // Duplicates are refused with a toast naming the stock; otherwise the
	         	           // slot index is appended to selList.
	         	           if(globals.CheckSelfCodeIsIn(id)){
	         	              sr=globals.StockCodeS[id]+globals.StockNameS[id]+" \u81ea\u9078\u80a1\u5df2\u6709\u8a2d\u5b9a";         		   
	      	                  Toast.makeText(List2.this, sr, Toast.LENGTH_LONG).show();
	         	           }
	         	           else{       	    
	         	            globals.selList.add(id);
	         	           }
	                
	                      }
	                    })
	                    .show();
	
			        }
		 });
         list.setOnScrollListener(new OnScrollListener(){
          @Override
          public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        	  
          }
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
           
        	  switch (scrollState) {
               // Once scrolling stops, only the rows currently on screen are collected, so the
               // following request covers just the visible stocks.
               case OnScrollListener.SCROLL_STATE_IDLE:
              	 mBusy = false;
                 // 只向伺服器要求目前畫面上看得到的股票
                 globals.scrollList.clear();
                 // Child count and first visible position give the adapter positions on screen,
                 // e.g. first 12 with 8 children gives positions 12..19.
                 int count=view.getChildCount();
                 int position=view.getFirstVisiblePosition();
                 for(int i=position;i<position+count;i++){
                   globals.scrollList.add(globals.stockList.get(i));
                 }
                 // Sent after scrollList is fully rebuilt, so the request sees the complete
                 // visible set.
                 globals.bSendReq(2);                               
                 break;
              // Both touch scrolling and flinging set mBusy, pausing the timer-driven redraws
              // until the list is idle.
              case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                 mBusy = true;
                 break;
              case OnScrollListener.SCROLL_STATE_FLING:
                 mBusy = true;
                 break;
              default:
                 break;
              }
          }
         }); 
		
		mBusy = false;
		mTimer=new Timer(); 
		
        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				switch (msg.what) {
					case UPDATE_TEXT:
				    /**
				     * 更新文字
				     */
				    Txt1.setText(String.format("%02d/%02d/%02d",(globals.TDate/10000)%100,(globals.TDate/100)%100,globals.TDate%100));
				    // The time fields come from globals, so this shows whatever time globals last
				    // recorded.
				    Txt8.setText(String.format("%02d:%02d:%02d", globals.Hour,globals.Min,globals.Sec));
				    
				    // Redraws the visible rows from the current globals price arrays.
				    adpter.notifyDataSetChanged();
				    
				    	break;
					default:
						break;
				}
			}
		};
		
        // Runs on the Timer's own thread, so it only posts a message instead of changing views
        // directly.
        mTimerTask=new TimerTask(){
			public void run () {
			 if(!mBusy)
			 {
 				mHandler.sendEmptyMessage(UPDATE_TEXT);// 送出更新訊息
				}
			}
		};
				
	    // The first tick comes after one second, then one every second until the timer is
	    // cancelled.
	    mTimer.schedule(mTimerTask, 1000, 1000);        
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further update messages are posted after the activity is
        // destroyed.
        mTimer.cancel();
    }
    
    
    /**
     * Static so it holds no reference to the activity; it shares layout sizes through the static
     * fields set in onCreate.
     */
    public static class listAdapter extends ArrayAdapter<Integer> {
		private LayoutInflater mInflater; // 讀取layout介面使用
		private List<Integer> m_int;
		/**
		 * Keeps the same list reference passed in, so count and items follow changes to that list.
		 */
		public listAdapter(Context context, int textViewResourceId,List<Integer> objects) {
		  super(context, textViewResourceId, objects);
		  mInflater = LayoutInflater.from(context); // 取得所listen的context
		  m_int=objects;
		}

		@Override
		public int getCount(){
		  return m_int.size();
		}
		
		@Override
		public Integer getItem(int position) {
		  return m_int.get(position);
		}

		@Override
		public long getItemId(int position) {
		  // The id is just the row position, not the stock slot index.
		  return position;
		}
		
		/**
		 * Caches the ten text views of a row so recycled rows skip findViewById; the display
		 * helpers come from ShowText.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  // 取得目前所要顯示的項目物件
		  ViewHolder holder;

		  // A new row is inflated only when no recycled view is offered; the layout follows
		  // orientation, list11 for landscape and list21 for portrait.
		  if (convertView == null) {
		    // 讀取layout介面
			if((getwidth>getheight))
		      convertView = mInflater.inflate(R.layout.list11, null);
			else
			  convertView = mInflater.inflate(R.layout.list21, null);
	
		      // 建立 ViewHolder, 並且設定每個物件顯示的內容
		      holder = new ViewHolder();
		      holder.text1 = (TextView) convertView.findViewById(R.id.TextView01);
		      holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
		      holder.text3 = (TextView) convertView.findViewById(R.id.TextView03);
		      holder.text4 = (TextView) convertView.findViewById(R.id.TextView04);
		      holder.text5 = (TextView) convertView.findViewById(R.id.TextView05);       
		      holder.text6 = (TextView) convertView.findViewById(R.id.TextView06);
		      holder.text7 = (TextView) convertView.findViewById(R.id.TextView07);
		      holder.text8 = (TextView) convertView.findViewById(R.id.TextView08);
		      holder.text9 = (TextView) convertView.findViewById(R.id.TextView09);
		      holder.texta = (TextView) convertView.findViewById(R.id.TextView10);
  
		      // The holder is stored as the tag so a recycled convertView can hand it back in the
		      // else branch.
		      convertView.setTag(holder);
		} 
		else {
		  // 取得holder
		  holder = (ViewHolder) convertView.getTag();
		}	


		// Converts the row position to the slot index used by all the globals arrays below.
		final int i=m_int.get(position);
		// Alternates row backgrounds: even positions black, odd ones dark blue.
		if((position%2)==0){
		  convertView.setBackgroundColor(Color.BLACK);
		}
		else{
		  convertView.setBackgroundColor(Color.argb(255, 25, 25, 112));
		}
				
        // Sizes are reapplied on every call, since a recycled row may have been sized before the
        // static values changed.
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
 
	  /**
	   * 第一列: 股號, 買進, 成交, 最高, 幅度
	   */
	  holder.ShowTextStockCode(i,holder.text1,Color.WHITE);
	  // Each row shows two lines of five cells; the first line gets code, buy, deal, high and the
	  // ShowStockPersion value.
	  holder.ShowTextStockValue(globals.buy[i],i,holder.text2);

	  holder.ShowTextStockValue(globals.deal[i],i,holder.text3);

	  holder.ShowTextStockValue(globals.high[i],i,holder.text4);
	
	  holder.ShowStockPersion(i,holder.text5);
	
	  /**
	   * 第二列: 股名, 賣出, 漲跌, 最低, 總量
	   */
	  holder.ShowTextStockName(i,holder.text6,Color.rgb(255, 165, 0));
	
	  holder.ShowTextStockValue(globals.sell[i],i,holder.text7);

	  // The up/down cell is computed from the deal price of the same slot.
	  holder.ShowTextUpdn(globals.deal[i],i,holder.text8);
	
	  holder.ShowTextStockValue(globals.low[i],i,holder.text9);
	
	  holder.ShowStockVol(i,holder.texta);
      
	  // The same view is returned whether new or recycled, now filled for this position.
	  return convertView;
	}
    }
}
