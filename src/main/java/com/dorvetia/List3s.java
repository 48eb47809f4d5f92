/*
 * Shows a scrolling quote table for the stock ids in globals.serchList, with a header row and a
 * date and clock line that refresh once a second. onCreate reads the caller's I1 and S1 extras. It
 * sizes every cell from the screen metrics into static fields, which the static iconAdapter reads
 * when it builds rows, and it wires the tap, long-press and scroll listeners. A Timer thread posts
 * UPDATE_TEXT to a Handler each second, and the Handler rewrites the date and clock views and
 * redraws the rows unless a scroll is in progress. When scrolling stops, the ids of the visible
 * rows are copied into globals.scrollList and globals.bSendReq(2) is called, and onRestart repeats
 * this for the remembered window.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class List3s extends Activity 
{

	/**
	 * Message code that the timer task posts and the handler matches to refresh the header clock
	 * and the rows.
	 */
	protected static final int UPDATE_TEXT = 0;

	private TextView Txt1;
	private TextView Txt2;
	private TextView Txt3;
	private TextView Txt4;
	private TextView Txt5;
	private TextView Txt6;
	private TextView Txt7;
	private TextView Txt8;

	/**
	 * Value of the I1 extra, passed on unchanged as I1 to each Line screen opened from here.
	 */
	private int app;
	private String S1;
	/**
	 * Index of the first visible row and the number of visible rows at the last scroll stop. They
	 * are static so onRestart can rebuild globals.scrollList from the same window.
	 */
	private static int first;
	private static int count;
	/**
	 * True while the list is dragged or flung, and the timer skips its redraw message while it is
	 * set.
	 */
	private boolean mBusy;
	/**
	 * Cell width, height and font size. They are static so the static adapter can read them, and
	 * onCreate overwrites these defaults.
	 */
	static private int setwidth  = 80;
	static private int setheight = 40;
	static private int setfsize = 15;
	/**
	 * Screen pixel size from the last onCreate; the adapter compares the two to choose the
	 * landscape or portrait row layout.
	 */
	static private int getwidth  = 240;
	static private int getheight = 320;
	/**
	 * Size of globals.serchList seen so far; while it is 0 the timer task keeps polling the list.
	 */
	private static int size;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Requires the starting intent to carry an extras bundle holding I1 and S1.
		Bundle bData = this.getIntent().getExtras();
		app = bData.getInt("I1");
		S1 = bData.getString("S1");			
			
		setContentView(R.layout.list2);
	
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		globals.width=dm.widthPixels;
		getwidth=dm.widthPixels;
		globals.height=dm.heightPixels;
		getheight=dm.heightPixels;
		float getdensity =dm.density;
			
		// Each of the three top-line views takes a third of the screen width.
		int x1=getwidth/3;
		// Landscape fits ten cells across and portrait fits five. Example at 480x800 with density
		// 1.5: setwidth = 96, setfsize = (int)(96 / 1.5 / 4) = 16 dp, setheight = (int)(16 * 1.5 *
		// 7 / 5) = 33 px. At 800x480 with the same density the values are 80, 13 and 27.
		if(getwidth>getheight)
			setwidth=getwidth/10;
		else
			setwidth=getwidth/5;
		setfsize=(int)(setwidth/getdensity/4.0);
		setheight=(int)(setfsize*getdensity*7.0/5.0);
			
		Txt1 = (TextView) findViewById(R.id.TextView01);
		Txt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		Txt1.setWidth(x1);
		Txt1.setHeight(setheight);
		Txt1.setTextColor(Color.WHITE);
		Txt1.setText("  ");

		Txt7 = (TextView) findViewById(R.id.TextView07);
		Txt7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		Txt7.setWidth(x1);
		Txt7.setHeight(setheight);
		// Shows the caller's S1 label in orange between the date and the clock.
		Txt7.setTextColor(0xFFFFA500);
		Txt7.setText(S1);		

		Txt8 = (TextView) findViewById(R.id.TextView08);
		Txt8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
		Txt8.setWidth(x1);
		Txt8.setHeight(setheight);		
		Txt8.setTextColor(Color.WHITE);
		Txt8.setText("  ");
					
		// In landscape, five labels of two cell widths each span the same ten cell widths as a
		// data row.
		if(getwidth>getheight)
		{
			Txt2 = (TextView) findViewById(R.id.TextView02);
			Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
			Txt2.setWidth(setwidth*2);
			Txt2.setHeight(setheight);		
			Txt2.setTextColor(Color.YELLOW);
			Txt2.setText("股號_股名");
			
			Txt3 = (TextView) findViewById(R.id.TextView03);
			Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
			Txt3.setWidth(setwidth*2);
			Txt3.setHeight(setheight);		
			Txt3.setTextColor(Color.YELLOW);
			Txt3.setText("買進_賣出");
			
			Txt4 = (TextView) findViewById(R.id.TextView04);
			Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
			Txt4.setWidth(setwidth*2);
			Txt4.setHeight(setheight);		
			Txt4.setTextColor(Color.YELLOW);
			Txt4.setText("成交_漲跌");	

			Txt5 = (TextView) findViewById(R.id.TextView05);
			Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
			Txt5.setWidth(setwidth*2);
			Txt5.setHeight(setheight);		
			Txt5.setTextColor(Color.YELLOW);
			Txt5.setText("最高_最低");		
			
			Txt6 = (TextView) findViewById(R.id.TextView06);
			Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize);
			Txt6.setWidth(setwidth*2);
			Txt6.setHeight(setheight);		
			Txt6.setTextColor(Color.YELLOW);
			Txt6.setText("幅度_總量");				
		}
		else
		{
			// In portrait, each label is one cell wide with a font 3 dp smaller, so five labels
			// fill the width.
			Txt2 = (TextView) findViewById(R.id.TextView02);
			Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
			Txt2.setWidth(setwidth);
			Txt2.setHeight(setheight);		
			Txt2.setTextColor(Color.YELLOW);
			Txt2.setText("股號_股名");
			
			Txt3 = (TextView) findViewById(R.id.TextView03);
			Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
			Txt3.setWidth(setwidth);
			Txt3.setHeight(setheight);		
			Txt3.setTextColor(Color.YELLOW);
			Txt3.setText("買進_賣出");
			
			Txt4 = (TextView) findViewById(R.id.TextView04);
			Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
			Txt4.setWidth(setwidth);
			Txt4.setHeight(setheight);		
			Txt4.setTextColor(Color.YELLOW);
			Txt4.setText("成交_漲跌");		
			
			Txt5 = (TextView) findViewById(R.id.TextView05);
			Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
			Txt5.setWidth(setwidth);
			Txt5.setHeight(setheight);		
			Txt5.setTextColor(Color.YELLOW);
			Txt5.setText("最高_最低");		
			
			Txt6 = (TextView) findViewById(R.id.TextView06);
			Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3);
			Txt6.setWidth(setwidth);
			Txt6.setHeight(setheight);		
			Txt6.setTextColor(Color.YELLOW);
			Txt6.setText("幅度_總量");			
		}
				
		// The adapter wraps globals.serchList itself, so later changes to that list appear on the
		// next notifyDataSetChanged.
		ListView list = (ListView) findViewById(R.id.ListView01);
		final iconAdapter adpter = new iconAdapter(this , globals.serchList);		
		first = 0;
		// If the list is already filled, bSendReq(8) is called here. Otherwise the timer task
		// makes that call once the list becomes non-empty.
		size = globals.serchList.size();
		if (size>0)			globals.bSendReq(8);
		list.setAdapter(adpter );
		
		list.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			// A long press opens a two-item menu titled with the row's stock code and name.
			public boolean onItemLongClick(AdapterView<?> parent,View v,final int position, long id)
			{
				new AlertDialog.Builder(List3s.this)
				.setTitle("點選"+globals.StockCodeS[globals.serchList.get(position)]+globals.StockNameS[globals.serchList.get(position)])
				.setItems(R.array.list3s_dialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(); 
						Bundle bData = new Bundle();
						switch (which)
						{
						
							// Item 0 points fkid and tkid at the row's id, clears the tick, b5s5
							// and fdat data, calls bSendReqK(0) and opens Line with I2 = 0.
							case 0:							
								globals.fkid = globals.serchList.get(position);
								globals.tkid = globals.fkid;
								globals.clrtick();
								globals.clrb5s5();
								globals.clrfdat();
								globals.bSendReqK(0);
								in.setClass(List3s.this, Line.class);
								bData.putInt("I1",app);
								bData.putInt("I2",0);
								in.putExtras(bData);
								List3s.this.startActivity(in);									
								break;
							// Item 1 adds the id to globals.selList unless CheckSelfCodeIsIn
							// reports it already there, in which case a toast names the stock.
							case  1:
								int id=globals.serchList.get(position);
								if(globals.CheckSelfCodeIsIn(id))
								{
									String sr = globals.StockCodeS[id]+globals.StockNameS[id]+" 自選股已有設定";
									Toast.makeText(List3s.this, sr, Toast.LENGTH_LONG).show();
								}
								else
								{
									globals.selList.add(id);
								}
								break;									
						}
					}
				}).show();			
				return true;			
			}
		});			
				
		list.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				int mode;
				Intent in = new Intent(); 
				Bundle bData = new Bundle();
				globals.fkid = globals.serchList.get(position);
				globals.tkid = globals.fkid;
				globals.clrtick();					
				globals.clrb5s5();			
				globals.clrfdat();
				// After the same reset as long-press item 0, mode is 0 only when TblClass for the
				// id is -128 and byte 4 of its StockName is not -85. Every other row uses 7, and
				// the same mode goes to bSendReqK and to Line as I2.
				if((globals.TblClass[globals.tkid]==-128) && (globals.StockName[globals.tkid][4]!=-85))
					mode=0;
				else
					mode=7;
					
				globals.bSendReqK(mode);
				in.setClass(List3s.this, Line.class);
				bData.putInt("I1",app);
				bData.putInt("I2",mode);
				in.putExtras(bData);
				List3s.this.startActivity(in);
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch (scrollState)
				{
					// When the list settles, the visible window is saved in first and count and
					// its ids replace globals.scrollList before bSendReq(2). For example, rows 12
					// to 19 on screen give first = 12, count = 8 and eight ids.
					case OnScrollListener.SCROLL_STATE_IDLE:
						globals.scrollList.clear();
						first=view.getFirstVisiblePosition();
					    count=view.getChildCount();	    					
						for (int i=first;i< first + count ; i++)
							globals.scrollList.add(globals.serchList.get(i));
						globals.bSendReq(2);
						mBusy = false;
						break;
					// Dragging or flinging sets mBusy, so the timer stops redrawing until the next
					// idle state.
					case OnScrollListener.SCROLL_STATE_FLING:
						mBusy = true;
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mBusy = true;
						break;
				}
			}
		});
		
		mBusy = false;
		mTimer = new Timer();	
		// The Handler is created on the UI thread, so handleMessage runs there and may touch
		// views, while the timer thread only sends messages.
		mHandler = new Handler()
		{ 
			public void handleMessage(Message msg) 
			{ 
				switch (msg.what)
				{ 
					case UPDATE_TEXT:
						// Splits the packed TDate into three two-digit fields; for example 1234567
						// gives 23, 45 and 67, shown as 23/45/67.
						Txt1.setText(String.format("%02d/%02d/%02d", (globals.TDate/10000)%100,(globals.TDate/100)%100,globals.TDate%100));
						Txt8.setText(String.format("%02d:%02d:%02d",globals.Hour,globals.Min,globals.Sec));
						adpter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
		// Runs on the Timer's background thread every second after a one-second delay.
		mTimerTask = new TimerTask() 
		{ 
			public void run() 
			{ 
				// Covers a list that was empty at onCreate: the first tick that sees entries
				// stores the size and calls bSendReq(8) once.
				if (size==0)
				{
					int size1=globals.serchList.size();
					if (size1>0) 
					{
							size=size1;
							globals.bSendReq(8);			
					}
				}
				// Skipping while mBusy is set keeps rows from being rebuilt mid-scroll.
				if(!mBusy)	mHandler.sendEmptyMessage(UPDATE_TEXT); 
			}
		}; 
		mTimer.schedule(mTimerTask,1000, 1000); 
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the timer thread so no further messages reach the handler after the activity is
		// gone.
		mTimer.cancel();
	}

	/**
	 * Uses the static first and count saved at the last scroll stop. If the list was left at the
	 * top, it calls bSendReq(8) as onCreate does.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		// re-request the rows that were visible when the list was left scrolled
		if (first>0)
		{
			globals.scrollList.clear();
			for (int i=first;i< first + count ; i++)
				globals.scrollList.add(globals.serchList.get(i));
			globals.bSendReq(2);
		}
		else
			globals.bSendReq(8);
	}

	/**
	 * Adapter whose items are stock ids from the given list; getItemId returns the position, and
	 * each row is drawn from globals arrays indexed by the id.
	 */
	public static class iconAdapter extends BaseAdapter
	{

		/**
		 * Holds the ten cell views of one row, and the ShowText base supplies the methods that
		 * fill them.
		 */
		static class ViewHolder extends ShowText 
		{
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
    
		private LayoutInflater mInflater;   
		private List<Integer> m_int; 

		public iconAdapter(Context context, List<Integer> ints) 
		{   
			mInflater = LayoutInflater.from(context); 
			m_int = ints; 
		} 

		public int getCount() 
		{ 
			return m_int.size(); 
		}   
  
		public Object getItem(int position) 
		{   
			return m_int.get(position); 
		}   
  
		public long getItemId(int position) 
		{   
			return position;    
		}   

		public View getView(int position, View convertView, ViewGroup parent) 
		{ 
			iconAdapter.ViewHolder holder; 
			final int i ;
			// A new row view is inflated from the landscape or portrait layout by the screen shape
			// recorded in onCreate. Recycled views reuse the holder stored in their tag.
			if (convertView == null) 
			{ 
				if(getwidth>getheight)
				convertView = mInflater.inflate(R.layout.list11, null);
				else
				convertView = mInflater.inflate(R.layout.list21, null);

				holder = new iconAdapter.ViewHolder(); 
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
				convertView.setTag(holder); 
			}
			else 
			{ 
				holder = (iconAdapter.ViewHolder) convertView.getTag(); 
			}   
			// i is the stock id, not the position, and every globals array below is indexed by it.
			i=m_int.get(position);
			// Even positions are black and odd ones dark blue, which stripes the rows.
			if(position%2==0)
				convertView.setBackgroundColor(Color.BLACK);
			else
				convertView.setBackgroundColor(Color.argb(255, 25, 25,112));	
				
			// Sizes are reapplied on every bind because a recycled view keeps whatever was set on
			// it last.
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

				
			// Fills all ten cells by id i: price cells come from the buy, deal, high, sell and low
			// arrays via ShowTextStockValue, and the rest from the other ShowText methods.
			holder.ShowTextStockCode(i,holder.text1,Color.WHITE);
			holder.ShowTextStockValue(globals.buy[i],i,holder.text2);
			holder.ShowTextStockValue(globals.deal[i],i,holder.text3);
			holder.ShowTextStockValue(globals.high[i],i,holder.text4);
			holder.ShowStockPersion(i,holder.text5);
			holder.ShowTextStockName(i,holder.text6,0xFFFFA500);
			holder.ShowTextStockValue(globals.sell[i],i,holder.text7);
			holder.ShowTextUpdn(globals.deal[i],i,holder.text8);
			holder.ShowTextStockValue(globals.low[i],i,holder.text9);
			holder.ShowStockVol(i,holder.texta);												
			return convertView; 
		}  
	} 	
}
