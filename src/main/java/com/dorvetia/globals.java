package com.dorvetia;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.util.EncodingUtils;

/**
 * State shared by all screens: the stock table, one quote per table row, the lists of rows, the
 * chart data and the link to the quote server that fills them.
 */
public class globals {
	public static final int MaxStockNum = 4000;	// rows of the stock table.
	public static final int MaxKNum = 2000;		// rows of fdat and kdat.
	public static final int MaxTickNum = 5000;	// ticks of one day.
	public static final int Port = 6800;		// quote server port.

	// -- stock table -- //
	public static byte[][] StockCode = new byte[MaxStockNum][8];
	public static byte[][] StockName = new byte[MaxStockNum][8];
	public static byte[] TblClass = new byte[MaxStockNum];
	public static byte[] TblType = new byte[MaxStockNum];
	public static String[] StockCodeS = new String[MaxStockNum];
	public static String[] StockNameS = new String[MaxStockNum];
	public static String[] StockName1 = new String[MaxStockNum];

	// -- quotes, one per table row -- //
	public static int[] buy = new int[MaxStockNum];
	public static int[] sell = new int[MaxStockNum];
	public static int[] deal = new int[MaxStockNum];
	public static int[] high = new int[MaxStockNum];
	public static int[] low = new int[MaxStockNum];
	public static int[] open = new int[MaxStockNum];
	public static int[] yes = new int[MaxStockNum];
	public static int[] vol = new int[MaxStockNum];
	public static int[] up = new int[MaxStockNum];
	public static int[] dn = new int[MaxStockNum];
	public static int[] nowvol = new int[MaxStockNum];
	public static int[] buyvol = new int[MaxStockNum];
	public static int[] sellvol = new int[MaxStockNum];

	// -- lists of table rows -- //
	public static List<Integer> selList = new ArrayList<Integer>();
	public static List<Integer> stockList = new ArrayList<Integer>();
	public static List<Integer> scrollList = new ArrayList<Integer>();
	public static List<Integer> serchList = new ArrayList<Integer>();

	// -- chart data -- //
	public static int[][] tick = new int[MaxTickNum][5];	// hhmmss, buy, sell, deal, volume.
	public static int tkin, tkid;
	public static int[][] b5s5 = new int[10][2];			// 5 bids then 5 asks: price, volume.
	public static int[][] fdat = new int[MaxKNum][7];		// 900, open, high, low, close, volume, date.
	public static int fkin, fkid;
	public static int[][] kdat = new int[MaxKNum][23];
	public static int ktin;
	public static int[] bias1 = new int[MaxKNum];
	public static int[] bias2 = new int[MaxKNum];
	public static int[] macddif = new int[MaxKNum];
	public static int[] macddea = new int[MaxKNum];
	public static int macdup, macddn, Value268;
	public static int show = 3;								// bars that a bias mark spans.

	// -- clock and view -- //
	public static int TDate, KDate, Hour, Min, Sec, InTrade, ShowT, width, height;

	// -- settings -- //
	public static String Ips = "", IdPws = "", Mac = "";
	public static int RDate;

	// -- link -- //
	public static volatile boolean isconnect = false;
	public static volatile int noserver = 0;				// 0 none, 1 unreachable, 2 connecting.
	public static quoteClient clientSkt;

	public static void clrtick() {
		tkin = 0;
	}

	public static void clrb5s5() {
		for (int i = 0; i < 10; i++) b5s5[i][0] = b5s5[i][1] = 0;
	}

	public static void clrfdat() {
		fkin = 0;
	}

	public static boolean CheckSelfCodeIsIn(int id) {
		return selList.contains(id);
	}

	public static void setClient() {
		noserver = 2;
		clientSkt = new quoteClient();
		Thread t = new Thread(clientSkt);
		t.setDaemon(true);
		t.start();
	}

	// n 0: selList, 1: stockList, 2: scrollList, 8: serchList.
	public static void bSendReq(int n) {
		List<Integer> l = n == 0 ? selList : n == 1 ? stockList : n == 2 ? scrollList : serchList;
		StringBuilder s = new StringBuilder("rQ");
		for (int i = 0; i < l.size(); i++) {
			if (i > 0) s.append(',');
			s.append(l.get(i));
		}
		clientSkt.dataOutput(s.toString());
	}

	// w is the chart type 0..9 for the stock fkid.
	public static void bSendReqK(int w) {
		clientSkt.dataOutput("rK" + w + "," + fkid);
	}

	// n 0..3, the screens of the main grid.
	public static void bSendReqS(int n) {
		clientSkt.dataOutput("rL" + n);
	}

	/**
	 * One thread connects, logs in and reads the server's frames into the arrays above; a second
	 * one writes the request lines in the order they were handed over.
	 */
	public static class quoteClient implements Runnable {
		private volatile String message = "主機連線中..";
		private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		private DataInputStream in;

		public String getMessage() {
			return message;
		}

		public void dataOutput(String s) {
			queue.offer(s);
		}

		public void run() {
			final Socket skt = new Socket();
			try {
				skt.connect(new InetSocketAddress(Ips, Port), 10000);
				in = new DataInputStream(new BufferedInputStream(skt.getInputStream()));
				queue.offer("rI" + IdPws + "," + Mac);
			} catch (IOException e) {
				message = "主機無法連線";
				noserver = 1;
				return;
			}
			Thread w = new Thread(new Runnable() {
				public void run() {
					try {
						OutputStream out = skt.getOutputStream();
						while (true) {
							out.write((queue.take() + "\n").getBytes("US-ASCII"));
							out.flush();
						}
					} catch (Exception e) {
						// the socket closed: the reader ends too.
					}
				}
			});
			w.setDaemon(true);
			w.start();
			message = "主機連線成功";
			isconnect = true;
			try {
				while (true) readFrame();
			} catch (IOException e) {
				// the socket closed.
			}
			try {
				skt.close();
			} catch (IOException e) {
			}
			message = "主機連線中斷";
			if (clientSkt == this) isconnect = false;
		}

		private int readInt() throws IOException {
			return Integer.reverseBytes(in.readInt());
		}

		private void readFrame() throws IOException {
			int kind = in.readUnsignedByte();
			int n = readInt();
			int i, j, id;
			switch (kind) {
			case 'M':
				byte[] b = new byte[n];
				in.readFully(b);
				message = new String(b, "UTF-8");
				break;
			case 'T':
				TDate = KDate = readInt();
				int t = readInt();
				Hour = t / 10000;
				Min = t / 100 % 100;
				Sec = t % 100;
				InTrade = readInt();
				break;
			case 'S':
				byte[] r = new byte[18];
				for (i = 0; i < n; i++) {
					in.readFully(r);
					if (i >= MaxStockNum) continue;
					System.arraycopy(r, 0, StockCode[i], 0, 8);
					System.arraycopy(r, 8, StockName[i], 0, 8);
					TblClass[i] = r[16];
					TblType[i] = r[17];
					// like topstockd5.onCreate: six bytes of each, then two spaces.
					byte[] c = {r[0], r[1], r[2], r[3], r[4], r[5], 32, 32};
					StockCodeS[i] = EncodingUtils.getString(c, "BIG5");
					byte[] m = {r[8], r[9], r[10], r[11], r[12], r[13], 32, 32};
					StockNameS[i] = EncodingUtils.getString(m, "BIG5");
				}
				break;
			case 'Q':
				int[] q = new int[13];
				for (i = 0; i < n; i++) {
					id = readInt();
					for (j = 0; j < 13; j++) q[j] = readInt();
					if (id < 0 || id >= MaxStockNum) continue;
					buy[id] = q[0]; sell[id] = q[1]; deal[id] = q[2]; high[id] = q[3]; low[id] = q[4];
					open[id] = q[5]; yes[id] = q[6]; vol[id] = q[7]; up[id] = q[8]; dn[id] = q[9];
					nowvol[id] = q[10]; buyvol[id] = q[11]; sellvol[id] = q[12];
				}
				break;
			case 'B':
				id = readInt();
				int[][] p = new int[n][2];
				for (i = 0; i < n; i++) {
					p[i][0] = readInt();
					p[i][1] = readInt();
				}
				if (id == tkid) for (i = 0; i < n && i < 10; i++) b5s5[i] = p[i];
				break;
			case 'K':
				tkin = readRows(tick, n, 5, readInt() == tkid, tkin);
				break;
			case 'F':
				fkin = readRows(fdat, n, 7, readInt() == fkid, fkin);
				break;
			case 'L':
				List<Integer> l = new ArrayList<Integer>();
				for (i = 0; i < n; i++) l.add(readInt());
				serchList.clear();
				serchList.addAll(l);
				break;
			default:
				throw new IOException("unknown frame " + kind);
			}
		}

		// Reads n rows of w ints; keeps them in a when mine, and returns the new row count.
		private int readRows(int[][] a, int n, int w, boolean mine, int count) throws IOException {
			for (int i = 0; i < n; i++)
				for (int j = 0; j < w; j++) {
					int v = readInt();
					if (mine && i < a.length) a[i][j] = v;
				}
			return mine ? Math.min(n, a.length) : count;
		}
	}
}
