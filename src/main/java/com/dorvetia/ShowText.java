/*
 * Formatting helpers that write stock data from the shared globals arrays into TextViews. Prices
 * are integers scaled by 100, and GetDec picks how many decimals to show. Colours come from
 * comparing a value with globals.yes[id]: red when above, green when below, white when equal or
 * unknown.
 */
package com.dorvetia;

import android.graphics.Color;
import android.widget.TextView;

public class ShowText {
	public void ShowTextStockCode(int id, TextView show, int color) {
		show.setTextColor(color);
		show.setText(globals.StockCodeS[id]);
	}

	public void ShowTextStockName(int id, TextView show, int color) {
		show.setTextColor(color);
		// A name that begins with the first literal is shown as the fixed label instead.
		if (globals.StockNameS[id].indexOf("台股指") == 0)
			show.setText("大　盤");
		else
			show.setText(globals.StockNameS[id]);
	}

	/**
	 * Returns 0 decimals from 100000 up, 1 from 10000, and 2 below that; any value not ending in 0
	 * forces 2. For example, 123400 gives 0 ("1234"), 12340 gives 1 ("123.4") and 12345 gives 2
	 * ("123.45").
	 */
	public int GetDec(int value) {
		int rtn;
		if (value >= 100000)
			rtn = 0;
		else if (value >= 10000)
			rtn = 1;
		else
			rtn = 2;
		if ((value % 10) != 0)
			rtn = 2;
		return rtn;
	}

	public void ShowStockValue(int value, TextView show, int color) {
		show.setTextColor(color);
		int dec = GetDec(value);
		if (dec == 0)
			show.setText(String.format("%5d", value / 100));
		else if (dec == 1)
			show.setText(String.format("%5.1f", value / 100.));
		else
			show.setText(String.format("%5.2f", value / 100.));
	}

	/**
	 * Shows the absolute change from yes[id], with decimals chosen from value rather than the
	 * change; value 12340 against 12000 prints red "  3.4".
	 */
	public void ShowTextUpdn(int value, int id, TextView show) {
		int updn = value - globals.yes[id];
		if (globals.yes[id] == 0 || value == 0) {
			show.setTextColor(Color.WHITE);
			show.setText("   ");
		} else {
			if (updn > 0)
				show.setTextColor(Color.RED);
			else if (updn < 0) {
				show.setTextColor(Color.GREEN);
				updn = updn * -1;
			} else
				show.setTextColor(Color.WHITE);

			int dec = GetDec(value);
			if (dec == 0)
				show.setText(String.format("%5d", updn / 100));
			else if (dec == 1)
				show.setText(String.format("%5.1f", updn / 100.));
			else
				show.setText(String.format("%5.2f", updn / 100.));
		}
	}

	public void ShowTextStockValue(int value, int id, TextView show) {
		if (value > 0) {
			if (globals.yes[id] > 0) {
				if (value > globals.yes[id]) {
					// A price equal to up[id] or dn[id] gets a filled background; otherwise the
					// background is cleared.
					if (value == globals.up[id]) {
						show.setBackgroundColor(Color.RED);
						show.setTextColor(Color.WHITE);
					} else {
						show.setBackgroundColor(0);
						show.setTextColor(Color.RED);
					}
				} else if (value < globals.yes[id]) {
					if (value == globals.dn[id]) {
						show.setBackgroundColor(Color.GREEN);
						show.setTextColor(Color.BLACK);
					} else {
						show.setBackgroundColor(0);
						show.setTextColor(Color.GREEN);
					}
				} else {
					show.setBackgroundColor(0);
					show.setTextColor(Color.WHITE);
				}
			} else
				show.setTextColor(Color.WHITE);

			int dec = GetDec(value);
			if (dec == 0)
				show.setText(String.format("%5d", value / 100));
			else if (dec == 1)
				show.setText(String.format("%5.1f", value / 100.));
			else
				show.setText(String.format("%5.2f", value / 100.));
		} else {
			show.setTextColor(Color.WHITE);
			show.setText("   ");
		}
	}

	public void ShowStockVol(int id, TextView show) {
		show.setTextColor(Color.WHITE);
		show.setText(String.format("%6d", globals.vol[id]));
	}

	public void ShowStockVolC(int value, TextView show, int color) {
		show.setTextColor(color);
		if (value > 0) {
			// Below one million the count is printed as is; below one billion it is shown in
			// thousands, so 2500000 becomes " 2500K"; above that it is shown in millions.
			if (value < 1000000)
				show.setText(String.format("%6d", value));
			else if (value < 1000000000)
				show.setText(String.format("%5dK", value / 1000));
			else
				show.setText(String.format("%5dM", value / 1000000));
		} else
			show.setText("      ");
	}

	public void ShowStockPersion(int id, TextView show) {
		if (globals.deal[id] == 0 || globals.yes[id] == 0)
			show.setText("    ");
		else {
			// The change is computed in hundredths of a percent and then divided by 100, so deal
			// 10500 against yes 10000 gives 500 and prints "5.00%".
			float val = (globals.deal[id] - globals.yes[id]) * 10000.0F
					/ globals.yes[id];
			if (val > 0)
				show.setTextColor(Color.RED);
			else if (val < 0) {
				show.setTextColor(Color.GREEN);
				val = val * -1;
			} else
				show.setTextColor(Color.WHITE);
			char s = '%';
			show.setText(String.format("%4.2f%c", val / 100., s));
		}
	}
}
