// A stand-in for the app's quote server, NOT the real one: written for the tests and the demo.
// It speaks the link that the app's client (globals) expects, and computes every answer from the data file it is given.
// Run: java stubs/QuoteServer.java stubs/sample.txt <port> [hhmmss]
// The optional hhmmss fixes the time sent in T frames (tests use it); otherwise the clock is used.

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.*;

public class QuoteServer {

    static class Stock {
        String code, name;
        byte cls, type;
        int yes;
        List<int[]> days = new ArrayList<>();   // yyyymmdd, open, high, low, close, volume
        List<int[]> ticks = new ArrayList<>();  // hhmmss, bid, ask, deal, volume
        int[] book = new int[20];               // 5 bids (price, volume), then 5 asks
    }

    static int sessionDate;
    static Integer fixedTime;                   // null: use the machine's clock
    static final List<Stock> stocks = new ArrayList<>();
    static final Map<String, Stock> byCode = new HashMap<>();
    static final int[][] screens = new int[4][];

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/QuoteServer.java <data file> <port> [hhmmss]");
            System.exit(2);
        }
        load(Paths.get(args[0]));
        if (args.length > 2) fixedTime = Integer.parseInt(args[2]);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[1])));
        System.out.println("QuoteServer listening on " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(new Client(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // ---- data file ----

    static void load(Path file) throws IOException {
        for (int i = 0; i < 4; i++) screens[i] = new int[0];
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            try {
                switch (f[0]) {
                    case "DATE" -> sessionDate = Integer.parseInt(f[1]);
                    case "STOCK" -> {
                        Stock s = new Stock();
                        s.code = f[1];
                        s.name = f[2];
                        s.cls = (byte) Integer.parseInt(f[3]);
                        s.type = (byte) Integer.parseInt(f[4]);
                        s.yes = Integer.parseInt(f[5]);
                        stocks.add(s);
                        byCode.put(s.code, s);
                    }
                    case "DAY" -> stock(f[1]).days.add(ints(f, 2, 6));
                    case "TICK" -> stock(f[1]).ticks.add(ints(f, 2, 5));
                    case "BOOK" -> stock(f[1]).book = ints(f, 2, 20);
                    case "SCREEN" -> screens[Integer.parseInt(f[1])] = ints(f, 2, f.length - 2);
                    default -> throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
        if (sessionDate == 0) throw new IOException(file + ": no DATE line");
    }

    static Stock stock(String code) {
        Stock s = byCode.get(code);
        if (s == null) throw new IllegalArgumentException("unknown stock " + code);
        return s;
    }

    static int[] ints(String[] f, int from, int count) {
        if (f.length != from + count) throw new IllegalArgumentException("expected " + count + " numbers");
        int[] r = new int[count];
        for (int i = 0; i < count; i++) r[i] = Integer.parseInt(f[from + i]);
        return r;
    }

    // ---- computed answers ----

    // id, buy, sell, deal, high, low, open, yes, vol, up, dn, nowvol, buyvol, sellvol
    static int[] quote(int id) {
        Stock s = stocks.get(id);
        int[] q = new int[14];
        q[0] = id;
        q[7] = s.yes;
        q[9] = s.yes * 110 / 100;
        q[10] = s.yes * 90 / 100;
        if (s.ticks.isEmpty()) return q;
        int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, vol = 0, buyVol = 0, sellVol = 0;
        for (int[] t : s.ticks) {
            high = Math.max(high, t[3]);
            low = Math.min(low, t[3]);
            vol += t[4];
            if (t[3] == t[2]) buyVol += t[4];        // dealt at the ask
            else if (t[3] == t[1]) sellVol += t[4];  // dealt at the bid
        }
        int[] last = s.ticks.get(s.ticks.size() - 1);
        q[1] = last[1];
        q[2] = last[2];
        q[3] = last[3];
        q[4] = high;
        q[5] = low;
        q[6] = s.ticks.get(0)[3];
        q[8] = vol;
        q[11] = last[4];
        q[12] = buyVol;
        q[13] = sellVol;
        return q;
    }

    // Daily rows before the session date, grouped by w: 7 daily, 8 ISO week, 9 calendar month.
    // Each bar: 900, open, high, low, close, volume, yyyymmdd (the group's last date).
    static List<int[]> bars(Stock s, int w) {
        List<int[]> out = new ArrayList<>();
        long lastKey = Long.MIN_VALUE;
        int n = 0;
        for (int[] d : s.days) {
            if (d[0] >= sessionDate) continue;
            long key = groupKey(d[0], w, n++);
            int[] bar = out.isEmpty() ? null : out.get(out.size() - 1);
            if (bar == null || key != lastKey) {
                out.add(new int[] {900, d[1], d[2], d[3], d[4], d[5], d[0]});
            } else {
                bar[2] = Math.max(bar[2], d[2]);
                bar[3] = Math.min(bar[3], d[3]);
                bar[4] = d[4];
                bar[5] += d[5];
                bar[6] = d[0];
            }
            lastKey = key;
        }
        return out;
    }

    static long groupKey(int yyyymmdd, int w, int index) {
        if (w == 9) return yyyymmdd / 100;
        if (w == 8) {
            LocalDate d = LocalDate.parse(Integer.toString(yyyymmdd), DateTimeFormatter.BASIC_ISO_DATE);
            return d.get(IsoFields.WEEK_BASED_YEAR) * 100L + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        }
        return index;  // daily: every row is its own bar
    }

    static int now() {
        if (fixedTime != null) return fixedTime;
        LocalTime t = LocalTime.now();
        return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
    }

    static int tradeState(int hhmmss) {
        if (hhmmss < 90000) return '0';
        if (hhmmss <= 133000) return '1';
        return '2';
    }

    // ---- frames: kind byte, little-endian int n, body ----

    static byte[] frame(char kind, int n, int[] ints, byte[] raw) {
        int len = 5 + (ints != null ? ints.length * 4 : 0) + (raw != null ? raw.length : 0);
        ByteBuffer b = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) kind).putInt(n);
        if (ints != null) for (int v : ints) b.putInt(v);
        if (raw != null) b.put(raw);
        return b.array();
    }

    static byte[] message(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        return frame('M', t.length, null, t);
    }

    static byte[] timeFrame() {
        int t = now();
        return frame('T', 3, new int[] {sessionDate, t, tradeState(t)}, null);
    }

    static byte[] table() {
        Charset big5 = Charset.forName("Big5");
        byte[] raw = new byte[stocks.size() * 18];
        Arrays.fill(raw, (byte) ' ');
        for (int i = 0; i < stocks.size(); i++) {
            Stock s = stocks.get(i);
            byte[] code = s.code.getBytes(StandardCharsets.US_ASCII);
            byte[] name = s.name.getBytes(big5);
            System.arraycopy(code, 0, raw, i * 18, Math.min(8, code.length));
            System.arraycopy(name, 0, raw, i * 18 + 8, Math.min(8, name.length));
            raw[i * 18 + 16] = s.cls;
            raw[i * 18 + 17] = s.type;
        }
        return frame('S', stocks.size(), null, raw);
    }

    static byte[] quotes(int[] ids) {
        int[] body = new int[ids.length * 14];
        for (int i = 0; i < ids.length; i++) System.arraycopy(quote(ids[i]), 0, body, i * 14, 14);
        return frame('Q', ids.length, body, null);
    }

    static byte[] bookFrame(int id) {
        int[] body = new int[21];
        body[0] = id;
        System.arraycopy(stocks.get(id).book, 0, body, 1, 20);
        return frame('B', 10, body, null);
    }

    static byte[] tickFrame(int id) {
        List<int[]> ticks = stocks.get(id).ticks;
        int[] body = new int[1 + ticks.size() * 5];
        body[0] = id;
        for (int i = 0; i < ticks.size(); i++) System.arraycopy(ticks.get(i), 0, body, 1 + i * 5, 5);
        return frame('K', ticks.size(), body, null);
    }

    static byte[] barFrame(int id, int w) {
        List<int[]> bars = bars(stocks.get(id), w);
        int[] body = new int[1 + bars.size() * 7];
        body[0] = id;
        for (int i = 0; i < bars.size(); i++) System.arraycopy(bars.get(i), 0, body, 1 + i * 7, 7);
        return frame('F', bars.size(), body, null);
    }

    // ---- one client: this thread reads requests, a timer thread sends T and Q every second ----

    static class Client implements Runnable {
        final Socket socket;
        OutputStream out;
        volatile int[] subscription = new int[0];

        Client(Socket socket) { this.socket = socket; }

        synchronized void send(byte[]... frames) throws IOException {
            for (byte[] f : frames) out.write(f);
            out.flush();
        }

        public void run() {
            try (socket) {
                out = new BufferedOutputStream(socket.getOutputStream());
                Thread ticker = new Thread(this::tick);
                ticker.setDaemon(true);
                ticker.start();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while ((line = in.readLine()) != null) handle(line.trim());
            } catch (IOException e) {
                // the client went away
            }
        }

        void tick() {
            try {
                while (!socket.isClosed()) {
                    Thread.sleep(1000);
                    int[] sub = subscription;
                    if (sub.length == 0) send(timeFrame());
                    else send(timeFrame(), quotes(sub));
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        }

        void handle(String line) throws IOException {
            if (line.length() < 2 || line.charAt(0) != 'r') return;
            String arg = line.substring(2);
            switch (line.charAt(1)) {
                case 'I' -> {
                    int comma = arg.indexOf(',');
                    String acct = (comma >= 0 ? arg.substring(0, comma) : arg).trim();
                    send(message("登入成功 " + acct));
                }
                case 'S' -> send(table());
                case 'Q' -> {
                    int[] ids = parseIds(arg);
                    subscription = ids;
                    send(quotes(ids));
                }
                case 'K' -> {
                    int[] a = parseIds(arg, true);
                    if (a.length != 2 || !validId(a[1])) return;
                    int w = a[0], id = a[1];
                    subscription = new int[] {id};
                    if (w >= 7 && w <= 9) send(quotes(subscription), bookFrame(id), tickFrame(id), barFrame(id, w));
                    else send(quotes(subscription), bookFrame(id), tickFrame(id));
                }
                case 'L' -> {
                    int n = parseInt(arg);
                    if (n >= 0 && n < 4) send(frame('L', screens[n].length, screens[n], null));
                }
                default -> { }  // unknown request: ignored
            }
        }
    }

    static boolean validId(int id) {
        return id >= 0 && id < stocks.size();
    }

    static int[] parseIds(String s) {
        return parseIds(s, false);
    }

    // Comma-separated ints; unless raw, ids outside the table (or unparsable) are dropped.
    static int[] parseIds(String s, boolean raw) {
        List<Integer> ids = new ArrayList<>();
        for (String part : s.split(",")) {
            int v = parseInt(part);
            if (raw ? part.trim().length() > 0 : validId(v)) ids.add(v);
        }
        int[] r = new int[ids.size()];
        for (int i = 0; i < r.length; i++) r[i] = ids.get(i);
        return r;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
