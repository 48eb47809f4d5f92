/*
 * Drives each user job through the real screens under Robolectric. Every test starts StubServer
 * and opens topstockd5, then taps grid cells, list rows and dialog items with the helpers below.
 * It checks the shared globals, the view texts and the intents each screen starts, and waits
 * through StubServer.waitFor for data that quoteClient's reader thread fills in. The helpers
 * follow the host's order of lifecycle calls and take each started intent with shadowOf. globals
 * keeps its state in static fields that outlive one test, so reset empties the lists the tests
 * read before each run.
 */
package com.dorvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, from topstockd5 against the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	// Rows of the stand-in's table (stubs/sample.txt).
	static final int INDEX = 0, FUTURE = 1, T1101 = 2, T1102 = 3, T2330 = 6, T2881 = 8;

	/**
	 * Entries an earlier test left in the static lists would show up in this one, so each test
	 * starts with empty watch and search lists and ShowT back at 0.
	 */
	@Before
	public void reset() throws Exception {
		StubServer.start();
		globals.selList.clear();
		globals.serchList.clear();
		globals.ShowT = 0;
	}

	/**
	 * Passes a null view with position and id both equal to item, which runs the grid's item
	 * listener the way a tap on that cell would.
	 */
	static void clickGrid(topstockd5 main, int item) {
		GridView g = (GridView) main.findViewById(R.id.gridview);
		g.performItemClick(null, item, item);
	}

	/** Starts the activity that from last started, as the host would. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		// getNextStartedActivity removes the latest intent started from from, so each call uses up
		// one start; the class check fails when a tap opened another screen than expected.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		// The new activity gets the very intent that was started, so extras such as I1, I2 or S1
		// reach its onCreate; setup then runs it through create, start and resume.
		return Robolectric.buildActivity(c, in).setup();
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		return open(from, c).get();
	}

	/** Closes the screen as the host does; after that its refresh thread posts nothing more. */
	static void close(ActivityController<?> c, Object owner) throws Exception {
		// The handler is read before destroy. owner is the activity, or for the charts the view,
		// whose own class declares mHandler, since getDeclaredField does not see inherited fields.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(owner);
		c.pause().stop().destroy();
		// The first wait and idle let the refresh thread notice the close and drain what it posted
		// before. The looper is not idled after the 1.3 s wait, so a thread still running would
		// leave a what-0 message queued and fail the check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1300);
		assertFalse(h.hasMessages(0));
	}

	/** Flings the list to its end and lets it come to rest. */
	static void fling(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.ListView01);
		l.fling(20000);
		// Idling three seconds of looper time runs the scroll to its end. The two checks show that
		// the list reached its last row and really scrolled, which needs more rows than fit on the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(l.getCount() - 1, l.getLastVisiblePosition());
		assertTrue(l.getFirstVisiblePosition() > 0);
	}

	/** Goes to another screen and back: the list asks again for the rows last on it. */
	static void leaveAndReturn(ActivityController<?> c) {
		// Without create this runs only the return path, as coming back from another screen does.
		c.pause().stop().restart().resume();
	}

	/** The list was told of the change to its rows, so it lays out what the adapter holds. */
	static void assertListed(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.ListView01);
		// ListView.getCount keeps the count from its last change notice or layout, so it matches
		// the adapter only if the screen told the list after changing its rows.
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View row(Activity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.ListView01);
		// With no recycled view the adapter builds a fresh row for pos, whether or not that row is
		// on screen.
		return l.getAdapter().getView(pos, null, l);
	}

	static void tap(Activity a, int pos) {
		((ListView) a.findViewById(R.id.ListView01)).performItemClick(null, pos, pos);
	}

	static void longPress(Activity a, int pos) {
		// The listener is called directly with a null view, since no laid-out row exists to press.
		ListView l = (ListView) a.findViewById(R.id.ListView01);
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
	}

	static void pickItem(int which) {
		// which is the index, counted from 0, of an item in the latest list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs what the button handler posted to the main looper, such as a
		// finish or a newly started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the chart out on a phone-sized screen and draws it once. */
	static View draw(Activity chart) {
		// Child 0 of the content frame is the chart view that setContentView installed.
		View v = ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
		// Measuring and laying out at exactly 480 by 800 px fixes the sizes that job9's touch
		// points rely on; draw then runs onDraw, which fills ktin and kdat.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return v;
	}

	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int field(View v, String name) throws Exception {
		java.lang.reflect.Field f = v.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(v);
	}

	@Test
	public void job1StartAndConnect() throws Exception {
		// Both are cleared, so the wait below can only pass once this launch has connected and
		// filled the table again.
		globals.isconnect = false;
		Arrays.fill(globals.StockNameS, null);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The stored password is read at launch; the wait then needs the client's latest message
		// to contain it.
		app.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("PASSWORD", "DEMO01").commit();
		ActivityController<topstockd5> c = StubServer.launch("127.0.0.1");
		topstockd5 main = c.get();
		assertEquals("股票資料請求中..", ShadowToast.getTextOfLatestToast());
		StubServer.waitFor(() -> globals.StockNameS[11] != null && globals.clientSkt.getMessage().contains("DEMO01"));
		// Codes and names are six Big5 bytes plus two spaces, as the S frame decoding builds them:
		// three Chinese characters fill the six bytes.
		assertEquals("台股指  ", globals.StockNameS[INDEX]);
		assertEquals("2330    ", globals.StockCodeS[T2330]);
		assertEquals("台積電  ", globals.StockNameS[T2330]);
		GridView g = (GridView) main.findViewById(R.id.gridview);
		// Thirteen cells; the last one, at 12, is the quit cell that job12 uses.
		assertEquals(13, g.getAdapter().getCount());
		View item = g.getAdapter().getView(12, null, g);
		assertEquals("結束離開", text(item, R.id.ItemText));
		assertNotNull(((ImageView) item.findViewById(R.id.ItemImage)).getDrawable());
		// Home key: the screen may go dark while the app is away, and stays lit again on return.
		c.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void job2HostUnreachable() throws Exception {
		globals.isconnect = false;
		// The connect to this address fails, so quoteClient sets the message that begins the
		// dialog title and sets noserver to 1.
		topstockd5 main = StubServer.launch("127.0.0.2").get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("主機無法連線 [程式結束]", shadowOf(d).getTitle().toString());
		confirm();
		// Confirming that dialog ends the app.
		assertTrue(main.isFinishing());
	}

	@Test
	public void job3WatchlistQuotes() throws Exception {
		topstockd5 main = StubServer.startApp();
		// Twelve rows make the list taller than the screen, which fling needs; T2330 heads it and
		// T1101 is second.
		globals.selList.addAll(Arrays.asList(T2330, T1101, 0, 1, 3, 4, 5, 7, 8, 9, 10, 11));
		// Zeroing the deal lets the wait tell a quote that arrived after the list opened from an
		// old one.
		globals.deal[T2330] = 0;
		clickGrid(main, 0);
		ActivityController<List1> c = open(main, List1.class);
		List1 l = c.get();
		// TextView08 shows the server clock that the T frame sets.
		StubServer.waitFor(() -> globals.deal[T2330] > 0 && text(l, R.id.TextView08).equals("14:00:00"));
		assertEquals("26/12/16", text(l, R.id.TextView01));
		assertEquals("2330    ", text(row(l, 0), R.id.TextView01));
		assertEquals(" 1050", text(row(l, 0), R.id.TextView03));
		// Prices are kept in hundredths, as ShowStockValue formats them: 3255 shows as 32.55.
		assertEquals("32.55", text(row(l, 1), R.id.TextView03));
		tap(l, 1);
		// Item 7 of the row dialog opens the daily chart in Lineo with I1 50 and I2 7, and sets
		// fkid to the tapped row's table index.
		pickItem(7);
		Intent in = shadowOf(l).getNextStartedActivity();
		assertEquals(Lineo.class.getName(), in.getComponent().getClassName());
		assertEquals(50, in.getExtras().getInt("I1"));
		assertEquals(7, in.getExtras().getInt("I2"));
		assertEquals(T1101, globals.fkid);
		tap(l, 0);
		// Item 12 takes the tapped row out of selList and keeps the others in order.
		pickItem(12);
		assertEquals(Arrays.asList(T1101, 0, 1, 3, 4, 5, 7, 8, 9, 10, 11), globals.selList);
		assertListed(l);
		// Scrolled to the end, a row deleted: back from another screen, it asks for what is left.
		fling(l);
		tap(l, 0);
		pickItem(12);
		leaveAndReturn(c);
		close(c, l);
	}

	@Test
	public void job4SectorList() throws Exception {
		topstockd5 main = StubServer.startApp();
		clickGrid(main, 1);
		// Menu1 item 3 opens List2 for one sector, whose list holds just the two rows of that
		// sector.
		Menu1 m = next(main, Menu1.class);
		tap(m, 3);
		ActivityController<List2> c = open(m, List2.class);
		List2 l = c.get();
		assertEquals(" 04.水泥工業", text(l, R.id.TextView07));
		assertEquals(Arrays.asList(T1101, T1102), globals.stockList);
		// A zero deal lets the wait see a quote that came after the list asked for it.
		globals.deal[T1101] = 0;
		StubServer.waitFor(() -> globals.deal[T1101] > 0);
		assertEquals("32.55", text(row(l, 0), R.id.TextView03));
		close(c, l);
	}

	@Test
	public void job5FindByCodeOrName() throws Exception {
		topstockd5 main = StubServer.startApp();
		clickGrid(main, 1);
		Menu1 m = next(main, Menu1.class);
		tap(m, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.EditTextI1)).setText(" 台 ");
		// Confirming starts List2 with the typed text; the rows found are not in table-index
		// order, since FUTURE comes last.
		confirm();
		next(m, List2.class);
		assertEquals(Arrays.asList(INDEX, T1101, T2330, FUTURE), globals.stockList);
		tap(m, 0);
		// A second dialog, confirmed with nothing typed, still starts the list and passes an empty
		// S1.
		confirm();
		assertEquals("", shadowOf(m).getNextStartedActivity().getExtras().getString("S1"));
	}

	@Test
	public void job6AddToWatchlist() throws Exception {
		topstockd5 main = StubServer.startApp();
		clickGrid(main, 1);
		Menu1 m = next(main, Menu1.class);
		tap(m, 3);
		List2 l = next(m, List2.class);
		tap(l, 0);
		// Confirming adds the tapped row to selList. Adding the same row again keeps one entry and
		// shows a toast with its code and name.
		confirm();
		assertEquals(Arrays.asList(T1101), globals.selList);
		tap(l, 0);
		confirm();
		assertEquals(Arrays.asList(T1101), globals.selList);
		assertEquals("1101    台泥     自選股已有設定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job7ThreeLineCharts() throws Exception {
		topstockd5 main = StubServer.startApp();
		globals.selList.addAll(Arrays.asList(T2330, FUTURE, 0, 2, 3, 4, 5, 7, 8, 9, 10, 11));
		clickGrid(main, 2);
		ActivityController<List3> c = open(main, List3.class);
		List3 l = c.get();
		tap(l, 0);
		// Row 0 holds T2330, so its line chart opens with I2 7, while row 1, the FUTURE row, opens
		// with I2 0.
		Line daily = next(l, Line.class);
		assertEquals(7, daily.getIntent().getExtras().getInt("I2"));
		StubServer.waitFor(() -> globals.fkin > 0);
		draw(daily);
		// ktin counts the history rows plus one bar built from today's quote, which carries the
		// server's KD date in column 6.
		assertEquals(globals.fkin + 1, globals.ktin);
		assertEquals(20261216, globals.kdat[globals.ktin - 1][6]);
		tap(l, 1);
		assertEquals(0, next(l, Line.class).getIntent().getExtras().getInt("I2"));
		longPress(l, 1);
		// Item 3 of the long-press dialog takes the row out of selList.
		pickItem(3);
		assertEquals(Arrays.asList(T2330, 0, 2, 3, 4, 5, 7, 8, 9, 10, 11), globals.selList);
		assertListed(l);
		// Scrolled to the end, a row deleted: back from another screen, it asks for what is left.
		fling(l);
		longPress(l, 0);
		pickItem(3);
		leaveAndReturn(c);
		close(c, l);
	}

	@Test
	public void job8Screens() throws Exception {
		topstockd5 main = StubServer.startApp();
		globals.deal[T2881] = 0;
		clickGrid(main, 3);
		ActivityController<List3s> c = open(main, List3s.class);
		List3s l = c.get();
		StubServer.waitFor(() -> globals.deal[T2881] > 0);
		// serchList comes from the server's L frame, which replaces the whole list.
		assertEquals(Arrays.asList(T2330, T2881, T1101), globals.serchList);
		assertEquals("2881    ", text(row(l, 1), R.id.TextView01));
		tap(l, 0);
		assertEquals(7, next(l, Line.class).getIntent().getExtras().getInt("I2"));
		longPress(l, 0);
		// Item 1 adds the row to selList; the repeat leaves the list as it was and shows a toast
		// instead.
		pickItem(1);
		assertEquals(Arrays.asList(T2330), globals.selList);
		longPress(l, 0);
		pickItem(1);
		assertEquals(Arrays.asList(T2330), globals.selList);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 自選股已有設定"));
		close(c, l);
	}

	@Test
	public void job9Charts() throws Exception {
		topstockd5 main = StubServer.startApp();
		// FUTURE comes first, so row 0 of List3 opens the minute chart.
		globals.selList.addAll(Arrays.asList(FUTURE, T2330));
		clickGrid(main, 2);
		List3 l3 = next(main, List3.class);
		tap(l3, 0);
		ActivityController<Line> cm = open(l3, Line.class);
		Line minute = cm.get();
		// The 14 ticks and the top bid both arrive on the reader thread, so the draw below must
		// wait for them.
		StubServer.waitFor(() -> globals.tkin == 14 && globals.b5s5[0][0] == 2352600);
		View mv = draw(minute);
		// TXF1 trades 08:45-13:45: one bar a minute; 09:00 is the 16th.
		assertEquals(300, globals.ktin);
		// With one bar a minute from 08:45, 5 hours give 300 bars. Each bar is labelled with its
		// closing minute, so index 15 is 901.
		assertEquals(901, globals.kdat[15][0]);
		// Column 4 holds that minute's close and column 5 its volume, summed from its ticks.
		assertEquals(2352100, globals.kdat[15][4]);
		assertEquals(114, globals.kdat[15][5]);

		clickGrid(main, 0);
		List1 l1 = next(main, List1.class);
		tap(l1, 1);
		pickItem(7);
		ActivityController<Lineo> cd = open(l1, Lineo.class);
		Lineo daily = cd.get();
		// 45 daily history rows, and drawing adds today's bar, making 46.
		StubServer.waitFor(() -> globals.fkin == 45);
		View v = draw(daily);
		assertEquals(46, globals.ktin);
		// The key row lies under the panels: keys 放大 縮小 一 五 八 取消 左移 右移.
		int keys = 8, y = 790, w = 480 / keys;
		int bars = field(v, "windowBars");
		touch(v, w / 2, y);
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The first key narrows the window of bars; the redraw applies it before windowBars is
		// read again.
		assertTrue(field(v, "windowBars") < bars);
		touch(v, w * 2 + w / 2, y);
		// Key 2 moves the view by one step and key 5 sets the offset back to 0.
		assertEquals(1, field(v, "moveOffset"));
		touch(v, w * 5 + w / 2, y);
		assertEquals(0, field(v, "moveOffset"));
		// A touch inside the chart at x 10 picks a bar, which makes showIndex positive.
		touch(v, 10, 200);
		assertTrue(field(v, "showIndex") > 0);
		// The charts keep their handlers on the views, so close gets the views as owners.
		close(cm, mv);
		close(cd, v);
	}

	@Test
	public void job10WebPages() throws Exception {
		topstockd5 main = StubServer.startApp();
		clickGrid(main, 8);
		webview1 w = next(main, webview1.class);
		WebView web = (WebView) w.findViewById(R.id.webView1);
		// Grid item 8 loads a fixed page into the WebView.
		assertEquals("http://www.stock-app.example/phone/about.php", shadowOf(web).getLastLoadedUrl());
		clickGrid(main, 10);
		w = next(main, webview1.class);
		web = (WebView) w.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));	// the member login.
	}

	@Test
	public void job11AccountSetup() throws Exception {
		topstockd5 main = StubServer.startApp();
		clickGrid(main, 11);
		ActivityController<Setup1> cs = open(main, Setup1.class);
		Setup1 s = cs.get();
		// TextView04 shows the login state and TextView05 the server clock.
		assertTrue(text(s, R.id.TextView04).startsWith("登入成功"));
		StubServer.waitFor(() -> text(s, R.id.TextView05).equals("14:00:00"));
		((EditText) s.findViewById(R.id.EditText02)).setText("  ab12 ");
		// Button01 trims and upper-cases the text, stores it as PASSWORD in the info preferences
		// and finishes: "  ab12 " becomes "AB12".
		s.findViewById(R.id.Button01).performClick();
		assertTrue(s.isFinishing());
		close(cs, s);
		android.content.SharedPreferences info = s.getSharedPreferences("info", Context.MODE_PRIVATE);
		assertEquals("AB12", info.getString("PASSWORD", null));
		clickGrid(main, 11);
		Setup1 c = next(main, Setup1.class);
		((EditText) c.findViewById(R.id.EditText02)).setText("ZZ");
		// Button02 finishes without saving, so the stored value stays AB12.
		c.findViewById(R.id.Button02).performClick();
		assertTrue(c.isFinishing());
		assertEquals("AB12", info.getString("PASSWORD", null));
	}

	@Test
	public void job12QuitKeepsLists() throws Exception {
		topstockd5 main = StubServer.startApp();
		globals.selList.addAll(Arrays.asList(T2330, T1101));
		clickGrid(main, 12);
		// Quitting writes the table to TBL.DAT as 18 bytes for each of the 4000 rows, 72000 bytes
		// in all, the size of one S record per row.
		confirm();
		assertTrue(main.isFinishing());
		assertEquals(globals.MaxStockNum * 18, new File(main.getFilesDir(), "TBL.DAT").length());
		globals.selList.clear();
		globals.StockCodeS[T2330] = null;
		ShadowToast.reset();
		// After the lists and one code are cleared, a new launch restores the watchlist and the
		// table from files and shows none of the request toast that job1 sees.
		StubServer.launch("127.0.0.1");
		assertEquals(Arrays.asList(T2330, T1101), globals.selList);
		assertEquals("2330    ", globals.StockCodeS[T2330]);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
