/*
 * Shows a fixed menu of stock categories and opens List2 with the chosen entry's label as S1 and
 * its byte code as B1. The menuAdapter draws one row per DATA1 label, and DATA2 holds the matching
 * byte at the same index. Row 0 instead shows an input dialog, and the text typed there is sent as
 * S1 together with DATA2[0].
 */
package com.dorvetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class Menu1 extends Activity
{
	/**
	 * Menu labels; DATA2 must keep the same length and order, since one position indexes both
	 * arrays.
	 */
	private final static String[] DATA1 = {" 01.股號股名", " 02.大　　盤", " 03.指　　數", " 04.水泥工業", " 05.食品工業", " 06.塑膠工業",
		" 07.紡織纖維", " 08.電機機械", " 09.電器電纜", " 10.化學工業", " 11.生技醫療業", " 12.玻璃陶瓷", " 13.造紙工業", 
		" 14.鋼鐵工業", " 15.橡膠工業", " 16.汽車工業", " 17.半導體業", " 18.電腦及週邊設備", " 19.光電業", " 20.通信網路業", 
		" 21.電子零組件業", " 22.電子通路業", " 23.資訊服務業", " 24.其他電子業", " 25.建材營造", " 26.航運業", 
		" 27.觀光事業", " 28.金融保險", " 29.貿易百貨", " 30.油電燃氣業", " 31.綜合", " 32.其　　他", 
	    " 33.管理股票", " 34.近月期貨", " 35.遠月期貨", " 36.期　　貨", " 37.全部股票"};	
	/**
	 * Byte codes paired by index with DATA1 and sent to List2 as B1.
	 */
	private final static byte[] DATA2 = { -2,-4,-113,1,2,3,4,5,6,33,34,8,9,16,17,18,36,37,38,39,40,
		41,48,49,20,21,22,23,24,35,25,32,-128,-126,-125,-127,-3};	
	private LayoutInflater lai1;
	private AlertDialog.Builder alb1;
	private TextView Txt1;
	private Button mBn1;
  		
	final Context ctx = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.menu1);
		
		Txt1 = (TextView) findViewById(R.id.TextView01);
		Txt1.setTextColor(0xFFFFA500);
		Txt1.setText("類股選擇");
		
		ListView list = (ListView) findViewById(R.id.ListView01);
		menuAdapter adpter = new menuAdapter(this );
		list.setAdapter(adpter );
		
		list.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Rows after the first pass their own label and code straight to List2.
				if(position>0)
				{
					Intent in = new Intent();
					in.setClass(Menu1.this, List2.class);
					Bundle bData = new Bundle();	
					bData.putString("S1",DATA1[position]);
					bData.putByte("B1",DATA2[position]);
					in.putExtras(bData);
					Menu1.this.startActivity(in);
				}
				else
				{
					showDialog(0);
				}
			}		
		});
	}
	
	/**
	 * Every dialog id gets the same input dialog. The activity builds it on the first showDialog
	 * and reuses that instance afterward.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		return BuildDialog1(this);
	}

	private Dialog BuildDialog1(Context context)
	{
		lai1 = LayoutInflater.from(context);
		final View View1 = lai1.inflate(R.layout.input, null);
		alb1 = new AlertDialog.Builder(context);		
		alb1.setTitle(R.string.inputs);
		alb1.setIcon(R.drawable.dd0);
		alb1.setView(View1);		
		
		alb1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EditText mUserText = (EditText) View1.findViewById(R.id.EditTextI1);
				String value = mUserText.getText().toString().trim();
				// The field is emptied because the same dialog is shown again next time and would
				// still hold this entry.
				mUserText.setText("");
	
				Intent in = new Intent();
				in.setClass(Menu1.this, List2.class);
				Bundle bData = new Bundle();	
				bData.putString("S1",value);
				// The typed text replaces a menu label as S1 and is paired with row 0's code.
				bData.putByte("B1",DATA2[0]);
				in.putExtras(bData);
				Menu1.this.startActivity(in);
			}
		});		
		// Cancel only closes the dialog.
		alb1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}	
		});
		return alb1.create();
	}	

	public static class menuAdapter extends BaseAdapter
	{
		static class ViewHolder
		{
			TextView Tx1;
		}

		private LayoutInflater mInflater;

		public menuAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		} 
		
	
		public int getCount() 
		{ 
			// Row count follows DATA1, so positions 0 to 36 are valid for both arrays.
			return DATA1.length; 
		} 
  
		public Object getItem(int position) 
		{
			return position; 
		}
  
		public long getItemId(int position) 
		{  
			return position; 
		} 
  
		/**
		 * Recycles rows through the holder kept in the view's tag and rewrites only the label.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			menuAdapter.ViewHolder holder;  
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.menu, null);
				holder = new menuAdapter.ViewHolder();
				holder.Tx1 = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			}
			else
			{
				holder = (menuAdapter.ViewHolder) convertView.getTag();
			}
			holder.Tx1.setText(DATA1[position]);
			return convertView;
		}  
	}
}
