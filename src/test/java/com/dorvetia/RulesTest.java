/*
 * Checks the rules the screens rest on against inputs built by hand: ShowText's number formats and
 * colours, the rows that List2 and List1's dialog leave in the shared lists, the byte layout
 * quoteClient decodes and the order in which it sends lines, and the bars both chart views build
 * in onDraw. Most cases write straight into globals row 3000 and the rows after it, which the
 * server's table does not fill, then read back globals or the text of a view. The frame test binds
 * its own socket and plays the server itself: a kind byte and a count, then a body of
 * little-endian ints.
 */
package com.dorvetia;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: number formats, list filters, frame decoding and bar building. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final int ID = 3000, KD = 20261216;	// a row the stand-in never sends; its date.

	private static String show(TextView t) {
		return t.getText().toString();
	}

	@Test
	public void showTextFormatsAndColours() {
		ShowText st = new ShowText();
		TextView t = new TextView(RuntimeEnvironment.getApplication());
		// Values are in hundredths: 15501 shows as "155.01" and 9990 as "99.90", while 99990 and
		// 10000 keep one decimal and 100000 none.
		int[] v = {100000, 123456, 99990, 10000, 15501, 9990};
		String[] want = {" 1000", "1234.56", "999.9", "100.0", "155.01", "99.90"};
		for (int i = 0; i < v.length; i++) {
			st.ShowStockValue(v[i], t, Color.YELLOW);
			assertEquals("value " + v[i], want[i], show(t));
		}
		assertEquals(Color.YELLOW, t.getCurrentTextColor());
		// Up to 999999 a volume shows as it is. From 1000000 it is divided by 1000 and marked K,
		// from 1000000000 divided by 1000000 and marked M, right-aligned in six places; 0 shows
		// six spaces.
		int[] vols = {999999, 1000000, 999999999, 1000000000, 0};
		String[] vs = {"999999", " 1000K", "999999K", " 1000M", "      "};
		for (int i = 0; i < vols.length; i++) {
			st.ShowStockVolC(vols[i], t, Color.CYAN);
			assertEquals("vol " + vols[i], vs[i], show(t));
		}
		// The percent is the gap between deal and yes over yes: 10500 against 10000 gives 5.00% in
		// red, and 9750 gives 2.50% in green with no sign. A zero deal shows blanks.
		globals.yes[ID] = 10000; globals.up[ID] = 11000; globals.dn[ID] = 9000;
		globals.deal[ID] = 10500;
		st.ShowStockPersion(ID, t);
		assertEquals("5.00%", show(t));
		assertEquals(Color.RED, t.getCurrentTextColor());
		globals.deal[ID] = 9750;
		st.ShowStockPersion(ID, t);
		assertEquals("2.50%", show(t));
		assertEquals(Color.GREEN, t.getCurrentTextColor());
		globals.deal[ID] = 0;
		st.ShowStockPersion(ID, t);
		assertEquals("    ", show(t));
		// value, text colour, background: limits fill the background, and it is cleared after.
		int[][] cases = {{11000, Color.WHITE, Color.RED}, {10500, Color.RED, 0},
				{9000, Color.BLACK, Color.GREEN}, {9500, Color.GREEN, 0}};
		// At up, 11000, the text is white on red, and at dn, 9000, black on green. Values between
		// the limits get only a text colour and a background of colour 0, so a limit background
		// from the call before does not stay.
		for (int[] c : cases) {
			st.ShowTextStockValue(c[0], ID, t);
			assertEquals("text " + c[0], c[1], t.getCurrentTextColor());
			assertEquals("back " + c[0], c[2], ((ColorDrawable) t.getBackground()).getColor());
		}
		assertEquals("95.00", show(t));
		// A zero value blanks the cell and turns the text white.
		st.ShowTextStockValue(0, ID, t);
		assertEquals("   ", show(t));
		assertEquals(Color.WHITE, t.getCurrentTextColor());
	}

	/**
	 * Starts List2 with a search text S1 and a byte B1, and returns the stockList its onCreate
	 * built.
	 */
	private static Object list2(String s1, int b1) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), List2.class);
		in.putExtra("S1", s1);
		in.putExtra("B1", (byte) b1);
		Robolectric.buildActivity(List2.class, in).setup();
		return globals.stockList;
	}

	@Test
	public void watchlistDialogMovesSortsAndCyclesColumnPairs() throws Exception {
		topstockd5 main = StubServer.startApp();
		globals.selList.clear();
		// selList holds T2881, T2330 and T1101 in that order.
		globals.selList.addAll(Arrays.asList(8, 6, 2));
		globals.ShowT = 0;
		JobsTest.clickGrid(main, 0);
		List1 l = JobsTest.next(main, List1.class);
		JobsTest.tap(l, 0);
		JobsTest.pickItem(11);		// takes 2881 out
		JobsTest.tap(l, 1);
		JobsTest.pickItem(11);		// puts it at row 1
		assertEquals(Arrays.asList(6, 8, 2), globals.selList);
		JobsTest.tap(l, 0);
		// Item 13 sorts selList by table index, lowest first.
		JobsTest.pickItem(13);
		assertEquals(Arrays.asList(2, 6, 8), globals.selList);
		for (int i = 0; i < 3; i++) {
			JobsTest.tap(l, 0);
			JobsTest.pickItem(14);
			String head = i == 0 ? "單量/買差" : i == 1 ? "開盤/昨收" : "幅度/總量";
			// The header changes on the screen's refresh, so each step waits for it; three steps
			// take TextView06 through three different labels.
			StubServer.waitFor(() -> JobsTest.text(l, R.id.TextView06).equals(head));
		}
	}

	@Test
	public void list2KeepsIndexOrAllStocksAndNeverThePlaceholder() throws Exception {
		StubServer.startApp();
		assertEquals(Arrays.asList(0), list2(" 02.大　　盤", -4));
		assertEquals(Arrays.asList(0, 2, 3, 4, 5, 7, 6, 8, 9, 1), list2(" 37.全部股票", -3));
		assertEquals(Arrays.asList(), list2("9999", -2));
	}

	private static byte[] ints(int... v) {
		ByteBuffer b = ByteBuffer.allocate(4 * v.length).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian ints match quoteClient.readInt, which reverses the bytes that
		// DataInputStream reads big-endian.
		for (int x : v) b.putInt(x);
		return b.array();
	}

	private static byte[] frame(char kind, int n, byte[] body) {
		// The kind byte and the count n make up the 5-byte head that readFrame reads before the
		// body.
		return ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) kind).putInt(n).put(body).array();
	}

	private static byte[] rec(String code, byte[] name, int cls, int type) {
		byte[] r = new byte[18];
		// Records are filled with spaces like the ones the client decodes: the code at offset 0,
		// the name at 8, the class at 16 and the type at 17.
		Arrays.fill(r, (byte) 32);
		System.arraycopy(code.getBytes(US_ASCII), 0, r, 0, code.length());
		System.arraycopy(name, 0, r, 8, name.length);
		r[16] = (byte) cls;
		r[17] = (byte) type;
		return r;
	}

	@Test
	public void clientDecodesEachFrameKindAndSendsLinesInOrder() throws Exception {
		ServerSocket ss = new ServerSocket();
		Socket s = null;
		try {
			ss.setReuseAddress(true);
			// A loopback address of its own lets this socket take globals.Port, and setSoTimeout
			// makes accept give up after 10 s.
			ss.bind(new InetSocketAddress("127.0.0.3", globals.Port));
			ss.setSoTimeout(10000);
			globals.Ips = "127.0.0.3"; globals.IdPws = "ab12"; globals.Mac = "WIFI0042";
			// tkid and fkid both pick ID, so only frames for ID are kept. The counts start at 0
			// and the book is cleared so that dropped frames can be seen.
			globals.tkid = globals.fkid = ID;
			globals.tkin = globals.fkin = 0;
			globals.clrb5s5();
			globals.isconnect = false;
			globals.setClient();
			s = ss.accept();
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			// The login line is queued first on connect: "rI", IdPws, a comma, Mac and a newline
			// make 16 bytes.
			assertEquals("rIab12,WIFI0042\n", new String(in.readNBytes(16), US_ASCII));
			globals.serchList.clear();
			globals.serchList.addAll(Arrays.asList(5, 7));
			// bSendReq(8) sends serchList and bSendReqK adds fkid; the queue writes the three
			// lines in the order they were handed over.
			globals.bSendReq(8);
			globals.bSendReqK(8);
			globals.bSendReqS(1);
			String lines = "rQ5,7\nrK8,3000\nrL1\n";
			assertEquals(lines, new String(in.readNBytes(lines.length()), US_ASCII));

			// Four Big5 characters fill all eight name bytes; the S decoding keeps six of them, so
			// only three characters show.
			byte[] big5 = "台灣水泥".getBytes(Charset.forName("Big5")), steel = "中鋼".getBytes(Charset.forName("Big5"));
			// Class -128 and type -126 check that signed bytes are stored as they are.
			ByteBuffer sb = ByteBuffer.allocate(36).put(rec("1101", big5, 0, 1)).put(rec("TXF1", steel, -128, -126));
			int[] q = new int[28];
			// Two quote entries of 14 ints each, the id first: ID gets the values 1 to 13 and ID+1
			// gets 21 to 33.
			q[0] = ID; q[14] = ID + 1;
			for (int j = 1; j < 14; j++) { q[j] = j; q[14 + j] = 20 + j; }
			byte[] m = "主機OK".getBytes("UTF-8");
			out.write(frame('M', m.length, m));
			out.write(frame('S', 2, sb.array()));
			out.write(frame('Q', 2, ints(q)));
			// These B, K and F frames name ID-1, which is neither tkid nor fkid. They are read in
			// full but dropped, so the book stays clear, both counts stay 0 and the next frame
			// still lines up.
			out.write(frame('B', 10, ints(ID - 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20)));
			out.write(frame('K', 1, ints(ID - 1, 90000, 1, 2, 3, 4)));
			out.write(frame('F', 1, ints(ID - 1, 900, 1, 2, 3, 4, 5, 20261215)));
			out.write(frame('L', 1, ints(11)));
			out.flush();
			// A single thread decodes the frames in order, so once serchList holds the L frame's
			// 11, every earlier frame is in globals.
			StubServer.waitFor(() -> globals.serchList.equals(Arrays.asList(11)));
			assertEquals("主機OK", globals.clientSkt.getMessage());
			assertEquals("1101    ", globals.StockCodeS[0]);
			assertEquals("台灣水  ", globals.StockNameS[0]);
			assertArrayEquals(big5, globals.StockName[0]);
			assertEquals("TXF1    ", globals.StockCodeS[1]);
			assertEquals("中鋼    ", globals.StockNameS[1]);
			assertEquals(1, globals.TblType[0]);
			assertEquals(-128, globals.TblClass[1]);
			assertEquals(-126, globals.TblType[1]);
			int[][] qa = {globals.buy, globals.sell, globals.deal, globals.high, globals.low, globals.open, globals.yes,
					globals.vol, globals.up, globals.dn, globals.nowvol, globals.buyvol, globals.sellvol};
			for (int j = 0; j < 13; j++) {
				assertEquals("Q field " + j, j + 1, qa[j][ID]);
				assertEquals("Q field " + j, j + 21, qa[j][ID + 1]);
			}
			assertArrayEquals(new int[2], globals.b5s5[9]);
			assertEquals(0, globals.tkin);
			assertEquals(0, globals.fkin);

			// These frames name ID: ten price and volume pairs fill b5s5, two tick rows set tkin
			// to 2 and one daily row sets fkin to 1.
			out.write(frame('B', 10, ints(ID, 101, 1, 102, 2, 103, 3, 104, 4, 105, 5, 106, 6, 107, 7, 108, 8, 109, 9, 110, 10)));
			out.write(frame('K', 2, ints(ID, 90001, 10, 11, 12, 13, 90102, 20, 21, 22, 23)));
			out.write(frame('F', 1, ints(ID, 900, 31, 32, 33, 34, 35, 20261215)));
			out.write(frame('L', 2, ints(4, 9)));
			out.flush();
			StubServer.waitFor(() -> globals.serchList.equals(Arrays.asList(4, 9)));
			for (int i = 0; i < 10; i++) assertArrayEquals(new int[] {101 + i, 1 + i}, globals.b5s5[i]);
			assertEquals(2, globals.tkin);
			assertArrayEquals(new int[] {90001, 10, 11, 12, 13}, globals.tick[0]);
			assertArrayEquals(new int[] {90102, 20, 21, 22, 23}, globals.tick[1]);
			assertEquals(1, globals.fkin);
			assertArrayEquals(new int[] {900, 31, 32, 33, 34, 35, 20261215}, globals.fdat[0]);

			// The time 134547 splits into 13 h, 45 min and 47 s, and both TDate and KDate take the
			// date; the T frame's count is read but not used.
			out.write(frame('T', 3, ints(20250102, 134547, '1')));
			out.flush();
			long end = System.currentTimeMillis() + 10000;	// the stand-in's own T may follow.
			while (!(globals.TDate == 20250102 && globals.KDate == 20250102 && globals.Hour == 13
					&& globals.Min == 45 && globals.Sec == 47 && globals.InTrade == '1')) {
				assertTrue("T frame not decoded", System.currentTimeMillis() < end);
				Thread.yield();
			}
		} finally {
			// Closing the sockets ends readFrame with an IOException, and run then clears
			// isconnect because clientSkt is still this client. The clock is put back to the
			// server's values and row 0's name, written here, is cleared.
			if (s != null) s.close();
			ss.close();
			StubServer.waitFor(() -> !globals.isconnect);
			globals.TDate = globals.KDate = KD;
			globals.Hour = 14; globals.Min = globals.Sec = 0; globals.InTrade = 0x32;
			globals.StockNameS[0] = null;
		}
	}

	// -- bar building: DONOWKL of both chart views, run by onDraw -- //

	private static int draw(Activity a, boolean old, int wtype) {
		return draw(a, old, wtype, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	private static int draw(Activity a, boolean old, int wtype, Canvas c) {
		// myViewo gets I1 30 and myView I1 0; wtype goes in as I2, the chart type.
		View v = old ? new myViewo(a, 30, wtype) : new myView(a, 0, wtype);
		globals.TDate = globals.KDate = KD;	// the stand-in's clock, set again in case its T differs.
		globals.InTrade = 0x32; globals.Hour = 14; globals.Min = globals.Sec = 0;
		// Drawing at 480 by 800 runs onDraw, which builds kdat and ktin again from fdat, tick and
		// today's quote.
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		v.draw(c);
		return globals.ktin;
	}

	private static void row(String tag, int i, int... want) {
		// Only the first seven columns, from the time label to the date, are compared.
		assertArrayEquals(tag + " row " + i, want, Arrays.copyOf(globals.kdat[i], 7));
	}

	/** Two history bars, the last dated last; today's quote merges into it or makes a third bar. */
	private static void period(Activity a, boolean old, int wtype, int last, boolean newBar) {
		// Today's quote, set in bars, is open 215, high 230, low 185, deal 225 and volume 40; a
		// new bar copies it as it is.
		globals.fkin = 2;
		globals.fdat[0] = new int[] {900, 100, 110, 90, 105, 1000, 20261001};
		globals.fdat[1] = new int[] {900, 200, 220, 180, 210, 500, last};
		String tag = (old ? "myViewo " : "myView ") + wtype + "/" + last;
		assertEquals(tag, newBar ? 3 : 2, draw(a, old, wtype));
		// Merged: open 200 stays, the high is the larger of 220 and 230, the low the smaller of
		// 180 and 185, the close is 225 and the volume 500 + 40 = 540, dated KD.
		if (newBar) {
			row(tag, 1, 900, 200, 220, 180, 210, 500, last);
			row(tag, 2, 900, 215, 230, 185, 225, 40, KD);
		} else
			row(tag, 1, 900, 200, 230, 180, 225, 540, KD);	// high widened, low kept.
	}

	private static void bars(boolean old) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		globals.tkid = globals.fkid = ID;
		globals.TblClass[ID] = 0;
		globals.StockCodeS[ID] = "3000    ";
		globals.StockNameS[ID] = "測試    ";
		globals.yes[ID] = 210; globals.open[ID] = 215; globals.high[ID] = 230; globals.low[ID] = 185;
		globals.deal[ID] = 225; globals.vol[ID] = 40;
		globals.up[ID] = 231; globals.dn[ID] = 189;
		// (a) five-minute bars from ticks 09:00..09:05.
		int[][] ticks = {{90005, 0, 0, 100, 1}, {90130, 0, 0, 105, 2}, {90200, 0, 0, 95, 3},
				{90459, 0, 0, 102, 4}, {90500, 0, 0, 101, 5}};
		// The deals 100, 105, 95 and 102 fall before 09:05 and make the bar labelled 905: open
		// 100, high 105, low 95, close 102 and volume 1+2+3+4 = 10. The 09:05:00 tick opens the
		// 910 bar.
		for (int i = 0; i < ticks.length; i++) globals.tick[i] = ticks[i].clone();
		globals.tkin = ticks.length;
		globals.fkin = 0;
		String tag = old ? "myViewo 5 min" : "myView 5 min";
		// 54 five-minute bars cover 270 minutes. A bar with no ticks, such as 915, repeats the
		// last deal with volume 0.
		assertEquals(tag, 54, draw(a, old, 1));
		row(tag, 0, 905, 100, 105, 95, 102, 10, KD);
		row(tag, 1, 910, 101, 101, 101, 101, 5, KD);
		row(tag, 2, 915, 101, 101, 101, 101, 0, KD);
		// The ticks are cleared so the period cases build from fdat alone.
		globals.tkin = 0;
		// (b) weekly: 12/14 is Monday of today's week, 12/11 the Friday before, 12/07 nine days back.
		period(a, old, 8, 20261214, false);
		period(a, old, 8, 20261211, true);
		period(a, old, 8, 20261207, true);
		// (c) monthly: same month merges, the month before starts a new bar.
		period(a, old, 9, 20261211, false);
		period(a, old, 9, 20261130, true);
		// 8 days back in the same month still merges: the 7-day gap only counts for weeks.
		period(a, old, 9, 20261208, false);
	}

	@Test
	public void myViewBuildsMinuteWeekAndMonthBars() {
		bars(false);
	}

	@Test
	public void myViewoBuildsMinuteWeekAndMonthBars() {
		bars(true);
	}

	@Test
	public void myViewoPicksTheSessionAndLabelsVolumeAveragesInThousands() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		globals.tkid = globals.fkid = ID;
		globals.StockCode[ID] = "X127    ".getBytes(US_ASCII);
		globals.StockCodeS[ID] = "X127    ";
		globals.StockNameS[ID] = "測試    ";
		globals.tkin = globals.fkin = 0;
		// Class 0x80, second byte '1': codes up to x25 trade to 13:50, x27 only to 13:45.
		globals.TblClass[ID] = (byte) 0x80;
		try {
			// 300 one-minute bars make a five-hour session.
			assertEquals(300, draw(a, true, 0));
		} finally {
			globals.StockCode[ID] = new byte[8];	// out of List2's table again.
			globals.TblClass[ID] = 0;
		}
		globals.deal[ID] = 0;	// no deal today: the daily bars are the history alone.
		globals.fkin = 20;
		// All twenty rows have volume 3000000, so any average of them is 3000000, shown in
		// thousands as " 3000K"; "30000K" would mean the value was scaled ten times too high.
		for (int i = 0; i < 20; i++) globals.fdat[i] = new int[] {900, 100, 110, 90, 105, 3000000, 20261101 + i};
		final List<String> texts = new ArrayList<String>();
		// The Canvas subclass records each string drawn instead of drawing it.
		draw(a, true, 7, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				texts.add(s);
			}
		});
		assertTrue(texts.toString(), texts.contains(" 3000K"));
		assertFalse(texts.toString(), texts.contains("30000K"));
	}
}
