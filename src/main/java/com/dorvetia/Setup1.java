/*
 * Account settings screen: it shows the stored account string and MAC, and on save writes them
 * with the stored IP name to the "info" preferences and closes. While open, a background thread
 * wakes every 750 ms and posts to mHandler, which refreshes the status message and a clock
 * coloured by globals.InTrade. The thread is started at the end of onCreate and interrupted in
 * onDestroy.
 */
package com.dorvetia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Setup1 extends Activity {
	private Button Btn1, Btn2;
	private TextView Txt1, Txt2, Txt3;
	private EditText Ext2, Ext3;
	private Thread timer;

	/**
	 * Every 750 ms it posts an empty message so mHandler refreshes the status text and clock; it
	 * ends when onDestroy interrupts it.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			while (true) {
				try {
					Thread.sleep(750);
				} catch (InterruptedException ie) {
					return;
				}
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}
	};

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Txt2.setText(globals.clientSkt.getMessage());
			// 0x30 gives white, 0x31 gives red, and any other value gives green.
			if (globals.InTrade == 0x30)
				Txt3.setTextColor(Color.WHITE);
			else if (globals.InTrade == 0x31)
				Txt3.setTextColor(Color.RED);
			else
				Txt3.setTextColor(Color.GREEN);
			Txt3.setText(String.format("%02d:%02d:%02d", globals.Hour,
					globals.Min, globals.Sec));
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);

		Txt1 = (TextView) findViewById(R.id.TextView01);
		Txt1.setTextColor(0xffffa500);
		Txt1.setText("設定帳號");

		Txt2 = (TextView) findViewById(R.id.TextView04);
		Txt2.setTextColor(Color.WHITE);
		Txt2.setText(globals.clientSkt.getMessage());

		Txt3 = (TextView) findViewById(R.id.TextView05);
		Txt3.setTextColor(Color.WHITE);
		Txt3.setText("          ");

		Ext2 = (EditText) findViewById(R.id.EditText02);
		Ext2.setText(globals.IdPws);

		Ext3 = (EditText) findViewById(R.id.EditText03);
		Ext3.setText(globals.Mac);

		Btn1 = (Button) findViewById(R.id.Button01);
		Btn1.setText("儲存");
		Btn2 = (Button) findViewById(R.id.Button02);
		Btn2.setText("取消");
		Btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed and upper-cased before it is stored, so " ab1 " is saved as
				// "AB1".
				globals.IdPws = Ext2.getText().toString().trim().toUpperCase();

				// 建立或開啟名稱為 info 的偏好設定檔
				SharedPreferences user = getSharedPreferences("info",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = user.edit();

				// 以 key/value 成對的方式儲存資料
				editor.putString("IPNAME", globals.Ips);
				editor.putString("PASSWORD", globals.IdPws);
				editor.putString("MAC", globals.Mac);

				// 將變更後的資料寫入磁碟中
				editor.commit();
				// commit writes synchronously, so the preferences are on disk before the screen
				// closes.
				finish();
			}
		});

		Btn2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Started only after Txt2 and Txt3 are assigned, because the handler uses both.
		timer = new Thread(mRunnable);
		timer.setPriority(Thread.MAX_PRIORITY);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt makes the pending sleep throw, so the loop returns and posts no more
		// updates to a destroyed screen.
		timer.interrupt();
	}

}
