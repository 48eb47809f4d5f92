/*
 * Shows a scrolling table of the stock entries listed in globals.selList, where each entry is an
 * index into the parallel arrays held by globals, and keeps the table refreshed. onCreate sizes
 * the header and row cells from the display, fills in the headers, binds the static iconAdapter to
 * selList, and wires long-click, click and scroll listeners. A Timer posts a message every second
 * to a Handler on the main thread, which redraws the clock and rows unless a scroll is in
 * progress. Scrolling and restarting both rebuild globals.scrollList from the visible range before
 * requesting data, and clicks open Line for the chosen entry.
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

public class List3 extends Activity {
	/**
	 * Cell size and font size for the header and rows; onCreate overwrites the defaults, and
	 * because they are static the static iconAdapter can read them.
	 */
	private static int setwidth = 80;
	private static int setheight = 40;
	private static int setfsize = 15;
	private String S1;
    private int pos;
    private int app;
	/**
	 * Last measured display size in pixels; getView compares the two to pick the landscape or
	 * portrait row layout.
	 */
	private static int getwidth = 240;
	private static int getheight = 320;	    
	private TextView Txt1;
	private TextView Txt2;
	private TextView Txt3;
	private TextView Txt4;
	private TextView Txt5;
	private TextView Txt6;
	private TextView Txt7;
	private TextView Txt8;  
   /**
    * Counts move selections from the dialog: 0 means nothing is held, and 1 means moveid has been
    * taken out of selList and waits to be put back.
    */
   private int move=0;
   private Integer moveid;
     protected static final int UPDATE_TEXT = 0;  
	 /**
	  * True while the list is dragged or flung; the timer task skips its refresh then, and the
	  * idle scroll state clears it.
	  */
	 private boolean mBusy;
	 private Timer mTimer;
	 private Handler mHandler;   
	 private TimerTask mTimerTask;  
	 /**
	  * Static, so the visible range survives into onRestart; onCreate resets first to 0.
	  */
	 private static int first=0,count=0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bData = this.getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null otherwise and this
        // line throws. I1 is passed on to Line, and S1 is shown in Txt7.
        app = bData.getInt("I1");
        S1 = bData.getString("S1");      
          setContentView(R.layout.list2);
	      final DisplayMetrics dm = new DisplayMetrics();
    	    getWindowManager().getDefaultDisplay().getMetrics(dm);
    	    globals.width=dm.widthPixels; getwidth=dm.widthPixels;
          globals.height =dm.heightPixels; getheight=dm.heightPixels;
          float getdensity =dm.density;
          int x1;
    	    // The header side cells each take a third of the screen width.
    	    x1=getwidth/3;
    	    // Landscape fits ten cells across and portrait fits five. For example, 480x800 at
    	    // density 1.5 gives setwidth 96, setfsize (int)(96/1.5/4)=16 and setheight
    	    // (int)(16*1.5*7/5)=33, while 800x480 gives 80, 13 and 27.
    	    if(getwidth>getheight) 
    	      setwidth=getwidth/10;
          else 
    	      setwidth=getwidth/5; 
    	    // The font size is applied in dip, so dividing by density turns the pixel cell width
    	    // into dip before taking a quarter. setheight turns it back into pixels at 7/5 of the
    	    // font size.
    	    setfsize=(int)(setwidth/getdensity/4.0);   
    	    setheight=(int)(setfsize*getdensity*7.0/5.0);
          Txt1 = (TextView)findViewById(R.id.TextView01);
          Txt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
          Txt1.setWidth(x1); 
          Txt1.setHeight(setheight);
          Txt1.setTextColor(0xffffffff);
          Txt1.setText("  ");
          Txt7 = (TextView)findViewById(R.id.TextView07);
          Txt7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
          Txt7.setWidth(x1); 
          Txt7.setHeight(setheight);
          Txt7.setTextColor(0xffffa500);
          Txt7.setText(S1);
          Txt8 = (TextView)findViewById(R.id.TextView08);
          Txt8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
          Txt8.setWidth(x1); 
          Txt8.setHeight(setheight);
          Txt8.setTextColor(0xffffffff);
          Txt8.setText("  ");
          // Landscape headers get two cells of width each; portrait headers get one cell and a
          // font three dip smaller.
          if(getwidth>getheight)
          {
           Txt2 = (TextView)findViewById(R.id.TextView02);
           Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
           Txt2.setWidth(setwidth*2); 
           Txt2.setHeight(setheight);
           Txt2.setTextColor(0xffffff00);
           Txt2.setText("股號_股名");
           Txt3 = (TextView)findViewById(R.id.TextView03);
           Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
           Txt3.setWidth(setwidth*2); 
           Txt3.setHeight(setheight);
           Txt3.setTextColor(0xffffff00);
           Txt3.setText("買進_賣出");
           Txt4 = (TextView)findViewById(R.id.TextView04);
           Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
           Txt4.setWidth(setwidth*2); 
           Txt4.setHeight(setheight);
           Txt4.setTextColor(0xffffff00);
           Txt4.setText("成交_漲跌 ");
           Txt5 = (TextView)findViewById(R.id.TextView05);
           Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
           Txt5.setWidth(setwidth*2); 
           Txt5.setHeight(setheight);
           Txt5.setTextColor(0xffffff00);
           Txt5.setText("最高_最低");
           Txt6 = (TextView)findViewById(R.id.TextView06);
           Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize); 
           Txt6.setWidth(setwidth*2); 
           Txt6.setHeight(setheight);
           Txt6.setTextColor(0xffffff00);
           Txt6.setText("幅度_總量"); 
         }
         else		           
         {
           Txt2 = (TextView)findViewById(R.id.TextView02);
           Txt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(setfsize-3));
           Txt2.setWidth(setwidth); 
           Txt2.setHeight(setheight);
           Txt2.setTextColor(0xffffff00);
           Txt2.setText("股號_股名");
           Txt3 = (TextView)findViewById(R.id.TextView03);
           Txt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(setfsize-3)); 
           Txt3.setWidth(setwidth); 
           Txt3.setHeight(setheight);
           Txt3.setTextColor(0xffffff00);
           Txt3.setText("買進_賣出");
           Txt4 = (TextView)findViewById(R.id.TextView04);
           Txt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3); 
           Txt4.setWidth(setwidth); 
           Txt4.setHeight(setheight);
           Txt4.setTextColor(0xffffff00);
           Txt4.setText("成交_漲跌");
           Txt5 = (TextView)findViewById(R.id.TextView05);
           Txt5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3); 
           Txt5.setWidth(setwidth); 
           Txt5.setHeight(setheight);
           Txt5.setTextColor(0xffffff00);
           Txt5.setText("最高_最低");
           Txt6 = (TextView)findViewById(R.id.TextView06);
           Txt6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,setfsize-3); 
           Txt6.setWidth(setwidth); 
           Txt6.setHeight(setheight);
           Txt6.setTextColor(0xffffff00);
           Txt6.setText("幅度_總量"); 
        }  
//        Set ListView 
          ListView list = (ListView)findViewById(R.id.ListView01);
          // The adapter wraps globals.selList itself, so the dialog's remove, add and sort change
          // the rows directly; the dialog then tells the adapter.
          final iconAdapter adpter = new iconAdapter(this,globals.selList);
          // Resetting the static first makes onRestart send the full request until the list is
          // scrolled; bSendReq(0) is the same request onRestart sends in that case.
          first=0;
          globals.bSendReq(0);
           list.setAdapter(adpter);
	        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		      public boolean onItemLongClick(AdapterView<?> parent, View v,
				      final int position, long id) {
		        // List positions index selList directly, so the row's entry is selList.get(pos).
		        final int pos=position;
                AlertDialog.Builder m=new AlertDialog.Builder(List3.this).setTitle("點選"+globals.StockCodeS[globals.selList.get(pos)]+globals.StockNameS[globals.selList.get(pos)])
                           .setItems(R.array.list1_dialog, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
			                 Intent in = new Intent();
			                 Bundle bData = new Bundle();
                             switch(which)
                             {
                              case 0:
                                  // Opening from the dialog clears the same data as a plain click,
                                  // but it always requests and passes a Klen of 0, whatever the
                                  // entry's class.
                                  globals.fkid=globals.selList.get(pos);
                                  globals.tkid=globals.fkid;
                                  globals.clrtick();
                                  globals.clrb5s5();           
                                  globals.clrfdat();
                                  globals.bSendReqK(0);
  					              in.setClass(List3.this, Line.class);
  					              bData.putInt("I1", app);
  					              bData.putInt("I2", 0);
  					              in.putExtras(bData);
  					          	  startActivity(in);                          	  
                                 	break;
                              case 1:
   					              // Menu1 is started with no extras.
   					              in.setClass(List3.this, Menu1.class);
                                  startActivity(in);
                               break;
                              case 2: 
                                // first selection takes the item out, second selection puts it back at the chosen position
                                move++;
                                if(move==1) 
                                {
                                  moveid = globals.selList.get(pos);
                                  globals.selList.remove(pos);
                                }  
                                else if(move==2) 
                                {
                                   globals.selList.add(pos,moveid);
                                   move=0;
                                }  
                              break;
                             case 3:
                                  // This removes the entry only from selList; scrollList is
                                  // rebuilt at the next idle scroll or restart.
                                  globals.selList.remove(pos);
                             break;
                            case 4:
                              // A list of one entry is left as it is.
                              if(globals.selList.size()>1)
                              {
                                 // Orders entries by their code strings, compared character by
                                 // character, so "10" sorts before "9".
                                 Collections.sort( globals.selList, new  Comparator<Integer>()
                                 {
                                 @Override
                                 public int compare(Integer arg0, Integer arg1)
                                 {
                                     String sA = globals.StockCodeS[arg0]; 
                                     String sB = globals.StockCodeS[arg1];                                                                                                                 
                                     return sA.compareTo(sB);
                                  }
                                 });
                              }   
                             break;
                             }  
                             // Called after every choice, including those that leave the list
                             // unchanged, since the adapter reads selList directly.
                             adpter.notifyDataSetChanged();
			                 return;
		                  }
		                });
                       m.show();   		     
              return true;
            }
         });                      
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View v,
                  final int position, long id) {
			     Intent in = new Intent();
			     Bundle bData = new Bundle();
		         final int pos=position;
		         // fkid and tkid both name the clicked entry, and clrtick, clrb5s5 and clrfdat run
		         // before the new request is sent.
		         globals.fkid=globals.selList.get(pos);
                 globals.tkid=globals.fkid;
                 globals.clrtick();
                 globals.clrb5s5();           
                 globals.clrfdat();			         
                 int Klen=0;
                 // Klen is 0 only when this entry's TblClass value is -128 and element 4 of its
                 // StockName entry is not -85; any other entry gets 7. The same value goes to
                 // bSendReqK and to Line as I2.
                 if((globals.TblClass[globals.selList.get(pos)]==-128)&&(globals.StockName[globals.tkid][4]!=-85))
                 {
                    globals.bSendReqK(0);
                    Klen=0;
                 }
                 else 
                 {
                    Klen=7;
                    globals.bSendReqK(7);
                }
			    in.setClass(List3.this, Line.class);
			    bData.putInt("I1", app);
			    bData.putInt("I2", Klen);
                in.putExtras(bData);
			    startActivity(in);
             }
          });
          
          list.setOnScrollListener(new AbsListView.OnScrollListener() {
        	  
              public void onScrollStateChanged(AbsListView view, int scrollState) {
            	  switch(scrollState){
            	  case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            		  // request updates only for the rows now on screen
            		  globals.scrollList.clear();
            		  // getChildCount counts only the row views on screen, so first through
            		  // first+count-1 are the visible rows, including a partly shown one.
            		  first=view.getFirstVisiblePosition();
            		  count=view.getChildCount();
            		  for(int i=first;i<first+count;i++)
            		  {
                          globals.scrollList.add(globals.selList.get(i));
            		  }
            		  globals.bSendReq(2);
            		  // Clearing mBusy lets the timer task refresh again.
            		  mBusy=false;
            		  break;
            	  case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            		  // Touch scrolling and flinging both pause the timer refresh, so rows are not
            		  // redrawn while the list moves.
            		  mBusy=true;
            		  break;
            	  case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            		  mBusy=true;
            		  break;
            	  }   
              }
              public void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount) {

              }
          });  
          mBusy=false;
          mTimer=new Timer();
          // The Handler is created on the main thread, so handleMessage runs there and may touch
          // views; the Timer thread only sends messages.
          mHandler=new Handler()
          {
              public void handleMessage(Message msg){
                  switch(msg.what){
              case UPDATE_TEXT:
                   // The date value is split into three two-digit fields from its decimal digits,
                   // so a value ending in digits AABBCC shows AA/BB/CC.
                   Txt1.setText(String.format("%02d/%02d/%02d",
		                   (globals.TDate/10000)%100,(globals.TDate/100)%100,(globals.TDate)%100));
	               Txt8.setText(String.format("%02d:%02d:%02d",globals.Hour,globals.Min,globals.Sec));
                   // Redraws each visible row from the latest values in globals.
                   adpter.notifyDataSetChanged();
            	  break;
              }
              };
          };
          mTimerTask=new TimerTask() {
      
             public void run() {
                 // While scrolling, the message is skipped; that tick's refresh is dropped, not
                 // queued.
                 if(!mBusy)
                 {
                     mHandler.sendEmptyMessage(UPDATE_TEXT);
                 }    
             }
            
          };
          // The first run is one second after onCreate, then it runs once a second until onDestroy
          // cancels the timer.
          mTimer.schedule(mTimerTask, 1000, 1000);
    }   //onCreate           

      public void onDestroy()
     {
      super.onDestroy();
      // Stops the timer so no more messages reach the handler once the activity is gone.
      mTimer.cancel();
      }

      public void onRestart()
     {
      super.onRestart();
      // first is 0 both before any idle scroll and when the list rests at the top, and both cases
      // send the full request.
      if(first>0)
      {
      globals.scrollList.clear();
      // The loop is also bounded by selList.size(), since entries may have been removed after the
      // range was recorded.
      for(int i=first;i<first+count&&i<globals.selList.size();i++)
      {
      globals.scrollList.add(globals.selList.get(i));
      }
      globals.bSendReq(2);
     }
      else globals.bSendReq(0);
      }
     
      /**
       * Adapter over a list of entry indices. It keeps the caller's list reference rather than a
       * copy, so changes appear after notifyDataSetChanged.
       */
      public static class iconAdapter extends BaseAdapter 
      {
      private LayoutInflater mInflater;
      private List<Integer> m_int;

       public iconAdapter(Context context,List<Integer> ints) 
       {
         mInflater = LayoutInflater.from(context);
         m_int=ints;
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
            // Ids are row positions, not entry indices, so a row's id changes when entries move.
            return position;
        }
        
      /**
       * Caches the ten cells of one row view; ShowText supplies the methods that write values into
       * them.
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
   public View getView(int position, View convertView, ViewGroup parent) 
   {
        ViewHolder holder;
      if (convertView == null) 
      {
       // The layout is chosen only when a view is first inflated; recycled views keep the layout
       // they were built with.
       if(getwidth>getheight)
          convertView = mInflater.inflate(R.layout.list11, null);
       else
          convertView = mInflater.inflate(R.layout.list21, null);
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
       convertView.setTag(holder);
      }
      else 
      {
            holder = (ViewHolder) convertView.getTag();
      }
      // The entry index used for every globals array below.
      int ppos=m_int.get(position);
      // Even rows are black and odd rows dark blue by position, so a reorder or removal recolours
      // the rows below it.
      if((position % 2)==0)
      {
      convertView.setBackgroundColor(0xff000000);
      }
      else convertView.setBackgroundColor(Color.argb(255,25,25,112));
      // Sizes are set on every bind, so recycled views always match the current static sizes.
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
      // Each cell gets one value for entry ppos: text1 and text6 show the code and name in white
      // and orange. The other cells show buy, deal, high, sell, low, the up-down value from deal,
      // and the output of ShowStockPersion and ShowStockVol.
      holder.ShowTextStockCode(ppos,holder.text1,0xffffffff);
      holder.ShowTextStockValue(globals.buy[ppos], ppos,holder.text2);
      holder.ShowTextStockValue(globals.deal[ppos], ppos,holder.text3);
      holder.ShowTextStockValue(globals.high[ppos], ppos,holder.text4);
      holder.ShowStockPersion(ppos,holder.text5);
      holder.ShowTextStockName(ppos, holder.text6,0xffffA500);
      holder.ShowTextStockValue(globals.sell[ppos], ppos,holder.text7);
      holder.ShowTextUpdn(globals.deal[ppos], ppos,holder.text8);
      holder.ShowTextStockValue(globals.low[ppos], ppos,holder.text9);
      holder.ShowStockVol(ppos,holder.texta);

   return convertView;
      }
   	}
 }
