package com.dorvetia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Line extends Activity {
	/** Shows the chart that the caller's extras I1 and I2 choose. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bData = this.getIntent().getExtras();
		setContentView(new myView(this, bData.getInt("I1"), bData.getInt("I2")));
	}
}
