/*
 * Starts the app: it loads the stock table and watch list from private files into the shared
 * globals, waits up to 15 seconds for the server connection and shows a 13-item menu grid. Each
 * menu tap opens the matching screen. On exit, whether by the menu item or the back key, the
 * globals are written back to the same files in the same formats. The read in onCreate and the
 * write in the exit handlers must keep the 18-byte stock record and 4-byte little-endian int
 * layouts in step, or the next launch will misread the files.
 */
package com.dorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class topstockd5 extends Activity
	{
	protected static final String contentText = null;
	private PowerManager mPowerManager;
	/**
	 * The screen-bright wake lock is acquired in onCreate and onResume and released in onPause and
	 * the exit handlers, so the screen stays on only while this activity is in front.
	 */
	private PowerManager.WakeLock mWakeLock;
/**
 * Menu icons, matched by index with ITEM; the grid loop runs over this array's length, so ITEM
 * must have an entry for each icon.
 */
private Integer[] mThumbIds = 
  {
      R.drawable.dd1, R.drawable.dd21,R.drawable.dd22, R.drawable.dd16,
      R.drawable.dd17, R.drawable.dd18,R.drawable.dd19, R.drawable.dd205,
      R.drawable.dd10, R.drawable.dd7,R.drawable.dd201, R.drawable.dd5,
      R.drawable.dd6
  };
/**
 * Labels by grid position; the position numbers in the click switch depend on this order.
 */
private String[] ITEM = {"自選報價","類股選擇","股神三線","股神紅五星","股神紅六星","股神綠五星","股神綠六星",
			"股神解盤",	"範例顧問","會員專區","系統諮詢","設定帳號","結束離開"};
  
/**
 * Rebuilds a little-endian int from the first four bytes; for example {0x01,0x02,0x00,0x00} gives
 * 0x0201 = 513. Java masks an int shift distance to five bits, so the final shift by 32 returns s
 * unchanged. This is the inverse of the byte split done when SET.DAT is written.
 */
public static int byteToInt(byte[] b) {
	    int s0 = b[0] & 0xff;// 最低位
	    int s1 = b[1] & 0xff;
	    int s2 = b[2] & 0xff;
	    int s3 = b[3] & 0xff;
	    s3 <<= 24;
	    s2 <<= 16;
	    s1 <<= 8;
	    int s = s0 | s1 | s2 |s3;
	    return ( s <<32 ) >>32;
	}
	
 @SuppressWarnings("deprecation")
	public String getLocalMacAddress() 
	{
		  TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	      String WifiMac = tm.getDeviceId();
	      if(WifiMac==null) 
	      {
	        WifiManager wifi = (WifiManager) this.getSystemService( Context.WIFI_SERVICE );
	        WifiInfo info = wifi.getConnectionInfo();
	        WifiMac= info.getMacAddress();
	        if(WifiMac==null)
	        {
	            if(globals.Mac.indexOf("WIFI")>=0)
 	  	    			WifiMac=globals.Mac;
             else
              {
        	      	// Math.random()*9889 is below 9889, so the modulo changes nothing and the tag
        	      	// ranges from WIFI0000 to WIFI9888.
        	      	int rands=(int)(Math.random()*9889) % 10000;
        	      	WifiMac=String.format("WIFI%04d", rands);	
              }
	        } else
	        	{
	        	    	WifiMac=WifiMac.replaceAll(":", "").substring(4);
	        		if(WifiMac.equals("00000000"))
	        		{
	        			if(globals.Mac.indexOf("WIFI")>=0)
	        	  	    			WifiMac=globals.Mac;
	                    else
	                     {
	               	      	int rands=(int)(Math.random()*9889) % 10000;
	               	      	WifiMac=String.format("WIFI%04d", rands);
	                     }	
	        		}
	        	}
	      } else
	    	  {
	    	  
	   		int l=WifiMac.length();
	     		// IDs shorter than 8 characters are kept whole, because the start index is clamped
	     		// to 0.
	     		l=l>8?l-8:0;
	     	    String Mac1=WifiMac.substring(l);
	     	    if(Mac1.equals("00000000"))
	     	    {
	   			if(globals.Mac.indexOf("WIFI")>=0)
	   	  	    			WifiMac=globals.Mac;
	               else
	                {
	          	      	int rands=(int)(Math.random()*9889) % 10000;
	          	      	WifiMac=String.format("WIFI%04d", rands);
	                }	
	     	    }
	     	    else
	     	    	WifiMac=Mac1;
	      }
	      // Upper-casing makes the hex letters in a MAC-derived tag match regardless of how the
	      // platform reports them.
	      return WifiMac.toUpperCase();	
	}
 	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
        mWakeLock.acquire();
        SharedPreferences user=getSharedPreferences("info",MODE_PRIVATE);
        int nofile=0;
        globals.Ips=user.getString("IPNAME","203.0.113.10");
        globals.IdPws=user.getString("PASSWORD","XXXX");
        globals.Mac=user.getString("MAC","00000000");
        // This replaces the value just read from preferences, so the stored MAC only matters as
        // the "WIFI" fallback inside getLocalMacAddress.
        globals.Mac=this.getLocalMacAddress();
        globals.RDate=user.getInt("RDATE", 0);
        long stkstarttime=System.currentTimeMillis();
       // Starts the connection before the files are read, so the 15-second wait below also covers
       // the file-loading time.
       if(!globals.isconnect)  globals.setClient();
       try {
    	  int i=0;
    	  FileInputStream fis = openFileInput("TBL.DAT");
    	  // Each TBL.DAT record is 18 bytes: 8 code bytes, 8 name bytes, a class byte and a type
    	  // byte. Records fill the global arrays from index 0 in file order.
    	  byte[] input=new byte[18];
    	  while ((fis.read(input)) != -1)
    	    {
    		  for (int j=0;j<8;j++) globals.StockCode[i][j]=input[j];
    		  for (int j=0;j<8;j++) globals.StockName[i][j]=input[j+8];
    		  globals.TblClass[i]=input[16];
    		  globals.TblType[i]=input[17];
			  // Only the first 6 code bytes are decoded, padded with two spaces to 8 bytes, and
			  // read as BIG5; the name is handled the same way below.
			  byte[] codebyte={globals.StockCode[i][0],globals.StockCode[i][1],globals.StockCode[i][2],
					  globals.StockCode[i][3],globals.StockCode[i][4],globals.StockCode[i][5],32,32};
			  String strc = EncodingUtils.getString(codebyte, "BIG5");
			  globals.StockCodeS[i]=strc;
			  byte[] namebyte=new byte[8];
			  namebyte[0]=globals.StockName[i][0]; namebyte[1]=globals.StockName[i][1]; namebyte[2]=globals.StockName[i][2]; namebyte[3]=globals.StockName[i][3];
			  namebyte[4]=globals.StockName[i][4]; namebyte[5]=globals.StockName[i][5]; namebyte[6]=32; namebyte[7]=32;
			  String strn = EncodingUtils.getString(namebyte, "BIG5");
			  globals.StockNameS[i]=strn;
			  i++;
    	    }
    	  fis.close();
    	  fis = openFileInput("SET.DAT");
    	  byte[] Ib=new byte[4];
    	  // SET.DAT holds the watch list as 4-byte little-endian ints, appended to selList in file
    	  // order.
    	  while ((fis.read(Ib)) != -1)
  	    {
  		  int val=byteToInt(Ib);
  		  globals.selList.add(val);
  	    }
    	  fis.close();
    	} 
    	catch (FileNotFoundException e) {
    		// A missing or unreadable file is not fatal; nofile triggers a table request to the
    		// server at the end of onCreate.
    		nofile=1;
			e.printStackTrace();
		} 
    	catch (IOException e) {
    		nofile=1;
			e.printStackTrace();
		}
      int exitflag=0;
       // Busy-waits on the UI thread. It is skipped when noserver is 0, stops once isconnect is
       // set, and sets exitflag when noserver becomes 1 or 15000 ms have passed since
       // stkstarttime.
       while(!globals.isconnect&&globals.noserver!=0)
       {
    	  long secs=(System.currentTimeMillis()-stkstarttime);
    	  if(globals.noserver==1 || secs>=15000)
    		  {exitflag=1; break;}
       }
       GridView gridview = (GridView) findViewById(R.id.gridview);
       	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
       	for(int i=0;i<mThumbIds.length;i++)
       	{
       		HashMap<String, Object> map = new HashMap<String, Object>();
       		map.put("ItemImage", mThumbIds[i]);
       		map.put("ItemText", ITEM[i]);
       		lstImageItem.add(map);
       	}
       	SimpleAdapter saImageItems = new SimpleAdapter(this, 
       													lstImageItem,
       													R.layout.item, 
       													new String[] {"ItemImage","ItemText"},
       													new int[] {R.id.ItemImage,R.id.ItemText});
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			public void onItemClick(AdapterView<?> parent, View v,int position, long id)
			{
			    		Intent in = new Intent();
			    		Bundle bData=new Bundle();
			    		// Positions 2 to 6 pass the position and label as I1/S1. Positions 3 to 6
			    		// also clear the search list and send request type position-3, which is 0
			    		// to 3, before the list opens. Positions 7 to 10 pass only I1, which
			    		// webview1 uses to pick a page.
			    		switch(position)
			    		{
			    			case 11:
			    				 in.setClass(topstockd5.this,Setup1.class);
			    				 startActivity(in);	break;
			    			case 0:
			    				 in.setClass(topstockd5.this,List1.class);
			    				 startActivity(in); break;
			    			case 1:
							 	 in.setClass(topstockd5.this,Menu1.class);
						 		 startActivity(in);  break;
			    			case 2:
			    				in.setClass(topstockd5.this,List3.class);
					    		bData.putInt("I1", position);
					    		bData.putString("S1", ITEM[position]);
					    		in.putExtras(bData);
			    			    startActivity(in); break;
			    			case 3:
			    			case 4:
			    			case 5:
			    			case 6:
			    				globals.serchList.clear();
			    				globals.bSendReqS(position-3);
			    			    bData.putInt("I1", position);
					    		bData.putString("S1", ITEM[position]);
			    				in.setClass(topstockd5.this,List3s.class);
			    				in.putExtras(bData);
			    				 startActivity(in);  break;
			    			case 10:
			    			case 9:
			    			case 8:
			    			case 7:
			    				in.setClass(topstockd5.this,webview1.class);
						    	bData.putInt("I1", position);
						    	in.putExtras(bData);
			    				startActivity(in); break;	    			    			
			    			case 12:
									new AlertDialog.Builder(topstockd5.this)
							         .setIcon(R.drawable.dd0)
							         .setTitle("程式結束")
							         .setMessage(R.string.quit_desc)
							         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									// Do nothing
								}
							})
							         .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int whichButton) {
									// Saves RDATE first, then rewrites both files in the layouts
									// onCreate reads. MaxStockNum records are written whatever
									// count was loaded. Each selList int is split low byte first,
									// so byteToInt restores it, and the byte cast keeps only the
									// low 8 bits of the sign-extended top shift.
									int c=0;
									byte[] Ib=new byte[4];
									SharedPreferences user=getSharedPreferences("info",MODE_PRIVATE);
									SharedPreferences.Editor editor=user.edit();
									editor.putInt("RDATE", globals.RDate);
									editor.commit();
									try {
										FileOutputStream fos = openFileOutput("TBL.DAT", MODE_PRIVATE);
										for(c=0;c<globals.MaxStockNum;c++)
												{
												 fos.write(globals.StockCode[c],0,globals.StockCode[c].length);
												 fos.write(globals.StockName[c],0,globals.StockName[c].length);
												 fos.write(globals.TblClass[c]);
												 fos.write(globals.TblType[c]);
												}
										fos.close();
										fos = openFileOutput("SET.DAT", MODE_PRIVATE);
										for(c=0;c<globals.selList.size();c++)
											{
											  int iv=globals.selList.get(c);
											  Ib[0]=(byte)((iv)&0xff);
											  Ib[1]=(byte)((iv&0xff00)>>8);
											  Ib[2]=(byte)((iv&0xff0000)>>16);
											  Ib[3]=(byte)((iv&0xff000000)>>24);
											  fos.write(Ib,0,Ib.length);
											}
										fos.close();
									  } 
				    				catch (FileNotFoundException e) {
										e.printStackTrace();
										} 
				    				catch (IOException e) {
										e.printStackTrace();
										}
									mWakeLock.release();
									finish();
								}
							})
							         .show();
			    				break;
			    		}
			}	  
		});
		
	    // The connection-failure dialog only offers to quit; choosing cancel leaves the menu
	    // usable without a server.
	    if(exitflag==1)
		{
            new AlertDialog.Builder(this)
		         .setIcon(R.drawable.dd0)
		         .setTitle(R.string.prompt)
		         .setMessage(R.string.quit_desc)
		         .setTitle("主機無法連線 [程式結束]")
		         .setMessage("請確認手機網路是否連接?")
		         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		})
		         .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				mWakeLock.release();
				finish();
			}
		})
		         .show();
		}
	    if(nofile==1)
		   { 
	    		// Asks the server to resend the stock table when TBL.DAT or SET.DAT could not be
	    		// read.
	    		globals.clientSkt.dataOutput("rS8");
	    		Toast.makeText(this, "股票資料請求中..", Toast.LENGTH_LONG).show();
		   }
    	}

    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
            boolean retVal = false;
            // The back key is consumed by returning true, so the activity is not finished by
            // default handling. It closes only through the confirm button, after the same save as
            // the exit menu item.
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
            	new AlertDialog.Builder(topstockd5.this)
		         .setIcon(R.drawable.dd0)
		         .setTitle(R.string.prompt)
		         .setMessage(R.string.quit_desc)
		         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		})
		         .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				int c=0;
				byte[] Ib=new byte[4];
				SharedPreferences user=getSharedPreferences("info",MODE_PRIVATE);
				SharedPreferences.Editor editor=user.edit();
				editor.putInt("RDATE", globals.RDate);
				editor.commit();
				try {
					FileOutputStream fos = openFileOutput("TBL.DAT", MODE_PRIVATE);
					for(c=0;c<globals.MaxStockNum;c++)
							{
							 fos.write(globals.StockCode[c],0,globals.StockCode[c].length);
							 fos.write(globals.StockName[c],0,globals.StockName[c].length);
							 fos.write(globals.TblClass[c]);
							 fos.write(globals.TblType[c]);
							}
					fos.close();
					fos = openFileOutput("SET.DAT", MODE_PRIVATE);
					for(c=0;c<globals.selList.size();c++)
						{
						  int iv=globals.selList.get(c);
						  Ib[0]=(byte)((iv)&0xff);
						  Ib[1]=(byte)((iv&0xff00)>>8);
						  Ib[2]=(byte)((iv&0xff0000)>>16);
						  Ib[3]=(byte)((iv&0xff000000)>>24);
						  fos.write(Ib,0,Ib.length);
						}
					fos.close();
				  } 
				catch (FileNotFoundException e) {
					e.printStackTrace();
					} 
				catch (IOException e) {
					e.printStackTrace();
					}
				mWakeLock.release();
				finish();
			}
		})
		         .show();
				retVal = true;
            }
            else
            {
                    retVal = super.onKeyDown(keyCode, event);
            }
            return retVal;
    }

protected void onPause() 
	{
		super.onPause();
		if (mWakeLock.isHeld()) mWakeLock.release();
	}

protected void onResume() 
	{
		super.onResume();
		if (!mWakeLock.isHeld()) mWakeLock.acquire();
	}

protected void onDestroy() 
	{
		super.onDestroy();
		// Ends the whole process, so the static globals start fresh on the next launch instead of
		// surviving in a cached process.
		System.exit(0);
	}
    
	
	
	
	
	
}
