package com.dorvetia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in quote server from stubs/ once, and the app from topstockd5 against it. */
class StubServer {
	/** The server's fixed clock for tests: after the session, so every minute bar is built. */
	static final String CLOCK = "140000";

	static void start() throws Exception {
		start(CLOCK);
	}

	/**
	 * Starts stubs/QuoteServer.java on 127.0.0.1:globals.Port unless it already runs there; a null
	 * clock follows the machine's.
	 */
	static synchronized void start(String clock) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", globals.Port), 500);
			return;
		} catch (Exception e) {
			// not running yet.
		}
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QuoteServer.java",
				"stubs/sample.txt", String.valueOf(globals.Port));
		if (clock != null) b.command().add(clock);
		final Process p = b.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = r.readLine()) != null && !line.contains("listening")) System.out.println(line);
		if (line == null) throw new IllegalStateException("quote server did not start");
	}

	/** Points prefs info/IPNAME at ip and starts topstockd5 as the host does. */
	static ActivityController<topstockd5> launch(String ip) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("IPNAME", ip).commit();
		return Robolectric.buildActivity(topstockd5.class).setup();
	}

	/** Starts the server and the app, and waits until the app holds the server's stock table. */
	static topstockd5 startApp() throws Exception {
		start();
		globals.StockNameS[0] = null;
		topstockd5 main = launch("127.0.0.1").get();
		waitFor(() -> globals.StockNameS[0] != null);
		return main;
	}

	/** Waits up to 10 s for what the client thread or the screens' timers deliver. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
