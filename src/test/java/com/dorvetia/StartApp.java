package com.dorvetia;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in quote server on 127.0.0.1 with the machine's clock, and the
 * app from topstockd5 pointed at it; prints what the main screen and the link status show.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start(null);
		topstockd5 main = StubServer.startApp();
		GridView g = (GridView) main.findViewById(R.id.gridview);
		StringBuilder s = new StringBuilder("main screen:");
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View item = g.getAdapter().getView(i, null, g);
			s.append(' ').append(((TextView) item.findViewById(R.id.ItemText)).getText());
		}
		System.out.println(s);
		StubServer.waitFor(() -> globals.TDate > 0);
		System.out.println("link: " + globals.clientSkt.getMessage() + String.format(" %d %02d:%02d:%02d",
				globals.TDate, globals.Hour, globals.Min, globals.Sec));
		int n = 0;
		while (globals.StockCodeS[n] != null && globals.StockCodeS[n].trim().length() > 0) n++;
		System.out.print("stock table: " + n + " rows:");
		for (int i = 0; i < n; i++) System.out.print(" " + globals.StockCodeS[i].trim() + globals.StockNameS[i].trim());
		System.out.println();
	}
}
