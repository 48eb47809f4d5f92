/*
 * Draws a stock chart from shared arrays reached through globals. In minute mode (WTYPE 0) it
 * shows a close-price line over a volume panel, with the order book, recent trades and a key row
 * beneath when there is room; in the other modes it shows candlesticks over three stacked
 * indicator panels. Each onDraw recomputes the layout from the view size, rebuilds the bar rows in
 * globals.kdat through DONOWKL unless the user has scrolled or selected a bar, and then calls each
 * panel method twice: type 0 computes the panel's value range and BASE scale and draws its frame,
 * and type 1 plots the data. Because the panel methods share panelBounds, BASE and the layout
 * fields, the type 0 call must come first, and the indicator panels must be computed before panel
 * 0, whose trend state reads their results. A background thread asks for a redraw once a second
 * through mHandler, and onTouchEvent changes the scroll offset MOVE, the selection SHOW and the
 * zoom DDAY before invalidating.
 */
package com.dorvetia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the layout of the current frame (pixel positions, scales and per-panel value ranges) in
 * fields so that every drawing helper sees the same geometry. The chart rows themselves live in
 * globals, which this view both reads and rewrites while it draws.
 */
public class myView extends View {

    /**
     * Copied from globals.tkid at the start of each onDraw and used as the index into the
     * per-stock arrays such as StockCodeS, yes and deal.
     */
    private int stockId;                                                    // stock id to draw.
    /**
     * Refreshed from getWidth and getHeight on every draw; onTouchEvent uses the values left by
     * the last draw to map touches to keys and bars.
     */
    private int viewWidth, viewHeight;                                    // view Width & height.
    /**
     * fontSize starts as a fifth of the shorter view side and is then reduced to a quarter of
     * fontWidth, so it ends as the text size. fontWidth is the column width used to space text
     * fields across the view.
     */
    private int fontHeight, fontWidth, fontSize;                        // font highth & size
    /**
     * y position above which the chart must end if eight text rows (order book plus trade list)
     * are to fit below it.
     */
    private int gridTop;                                            // trade key top position.
    /**
     * Height of the chart area. It is shorter than viewHeight only in minute mode when the lists
     * below have room; onDraw and onTouchEvent test that condition to decide whether the lists and
     * the lowered key row exist.
     */
    private int panelHeight;
    /**
     * Written only by DRAW02bias; it holds the y of that panel's zero line, halfway down its inner
     * band.
     */
    private int midy;                                                    // middle of y axis.
    /**
     * Index 0 is the left edge of the plot (1 px) and index 1 its right edge, which leaves three
     * font widths at the right for the mode label and the spinner.
     */
    private int[] xPositions = new int[4];
    /**
     * Index 0 is the panel top below the two header text rows, 3 is the bottom of the last panel
     * above the date axis, and 4 is the key-row baseline. Indexes 1 and 2 are intermediate panel
     * boundaries set from panelStep.
     */
    private int[] yPositions = new int[5];

    /**
     * barStep is the pixel width of one bar slot, so bar l covers barStep*l to barStep*(l+1) from
     * the left edge. panelStep is the height unit from which the panel heights are built.
     */
    private float barStep, panelStep;                                    // x bar step & panel step.
    /**
     * For panel w: [0] is the top y, [1] the bottom y, [2] the largest value and [3] the smallest
     * value shown. The type 0 pass of each panel method fills [2] and [3].
     */
    private int[][] panelBounds = new int[4][4];
    /**
     * Value units per pixel for each panel. Every plotter maps a value v to y = zeroLine - v /
     * BASE[w], where zeroLine already includes the panel minimum, so that the minimum lands on the
     * inner bottom line.
     */
    private float[] BASE = new float[4];                                // y axis base value.

    /**
     * WTYPE selects the bar period: it indexes windowSizes and timeLabels, 0 is the minute line, 1
     * to 6 are the multi-minute periods, and 7, 8 and 9 are the day, week and month bars. WIN is
     * the number of stacked panels: 2 in minute mode, 4 otherwise.
     */
    private int WTYPE, WIN, WMODE;                                        // Window data.
    /**
     * Zoom factor. onDraw derives the bar count as WDAY = ((viewWidth - 6) / (viewWidth /
     * viewDays)) / DDAY, which is about 240 / DDAY. For a 480 px wide view: 474 / 2.0 = 237, and
     * 237 / 9 gives 26 bars.
     */
    private int DDAY = 9;                                                // column date size.
    /**
     * Half the candle or volume body width is barStep / 2.25. With a bar slot of 15.5 px the
     * half-width is 6, so the body spans 12 px and leaves a gap between neighbouring bars.
     */
    private float barWidthDivisor = 2.25f;                                // bar width divisor.

    /**
     * Number of bar slots across the plot. In bar modes onDraw derives it from DDAY; in minute
     * mode DONOWKL sets it to the session length in minutes, so that one slot is one minute.
     */
    private int WDAY;                                                        // max line number on view.
    private float viewDays = 240.0f;                                    // divisor of the view width for the number of lines.

    /**
     * How many bars the view has been scrolled back from the newest row. The key handlers keep it
     * between 0 and globals.ktin.
     */
    private int MOVE = 0;                                                // day offset to move view.
    /**
     * Selected bar, counted back from the right end of the visible window: 1 is the last visible
     * bar and 0 means no selection. A tap in the chart sets it, and every key press clears it.
     */
    private int SHOW = 0;                                                // offset solid flag.

    /**
     * Rows are picked by kt in DONOWKL, which produces only 0, 1 or 2. Values are minutes after
     * midnight, the same unit DONOWKL gets from a tick's hhmmss (hours * 60 + minutes). Row 0 runs
     * from 540 (09:00) to 810 (13:30), and its last entry, 270, is the session length 810 - 540
     * that becomes WDAY in minute mode.
     */
    private int[][] tradeMinutes =                                        // trade time minutes. 0 start ,1 end ,2 2nd end ,3 3rd end, 4 max time.
            {{540, 810, 810, 810, 270}, {525, 825, 825, 825, 300}, {525, 830, 830, 830, 305}, {525, 830, 885, 1375, 795}, {360, 1440, 1440, 1800, 1440}, {525, 825, 825, 825, 300}};

    /**
     * Indexed by WTYPE and passed to DONOWKL as the number of one-minute bars merged into one row;
     * 15 for WTYPE 3 means quarter-hour bars. The day, week and month path in DONOWKL does not
     * read this value.
     */
    private int[] windowSizes = {1, 5, 10, 15, 20, 30, 60, 1440, 1440, 1440};        // data compress for windows types.
    /**
     * One label per order-book level, indexed by the level number 0 to 4 in CDText5C.
     */
    private String[] buyLabels = {"\u8cb7\u4e00\u8ce3", "\u8cb7\u4e8c\u8ce3", "\u8cb7\u4e09\u8ce3", "\u8cb7\u56db\u8ce3", "\u8cb7\u4e94\u8ce3"};
    /**
     * Indexed by WTYPE; CDDLine draws the label for the current mode at the right end of the date
     * axis.
     */
    private String[] timeLabels = {"\u8d70\u52e2", "\u4e94\u5206", "10\u5206", "15\u5206", "20\u5206", "30\u5206", "60\u5206", "\u65e5\u7dda", "\u9031\u7dda", "\u6708\u7dda"};
    /**
     * Number of key buttons across the bottom row. The touch handler divides the view width by it
     * to find the pressed key, so CDKey and onTouchEvent must use the same value.
     */
    private int KEYN = 7;                                                // key function number.
    /**
     * Key labels, indexed by button position. In minute mode CDKey draws the first three buttons
     * without text.
     */
    private String[] KEY = {"\u3000\u3000", "\u653e\u5927", "\u7e2e\u5c0f ", " \u4e00 ", " \u4e94 ", " \u516b ", "\u53d6\u6d88", "\u5de6\u79fb", "\u53f3\u79fb", "    "};
    // color buffer.
    private int[] colors = {0xffffffff, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffdddd00, 0xffdd00dd, 0xff00dddd, 0xffdddddd, 0xff00ffff, 0xffff00ff, 0xffffff00, 0xff00ffff, 0x80ff0000, 0x8000ff00, 0x800000ff};

    /**
     * A single Paint shared by every helper. Each helper sets colour, style, typeface and text
     * size before drawing, and helpers that widen the stroke set it back to 0 (hairline)
     * afterwards, so later calls are not affected.
     */
    Paint paint = new Paint();

    // threads for timer.
    private Thread timer;
    /**
     * Timer body: it sleeps one second, then posts a message; an interrupt during the sleep ends
     * the loop.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Requests a redraw every second until onDetachedFromWindow interrupts the thread.
            while (true) {
                try {
                    Thread.sleep(1000);                        // every 1 second.
                } catch (InterruptedException ie) {
                    // Returning here ends the thread; onDetachedFromWindow triggers this path
                    // through interrupt.
                    return;
                }
                // Invalidation is routed through mHandler so that it runs on the Looper thread
                // that created the Handler rather than on this timer thread.
                mHandler.sendMessage(mHandler.obtainMessage());    // send signal to invalidate .
            }
        }
    };

    // Handler for timer and invalidate().
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick causes a full onDraw, which rebuilds the rows from globals, so new prices
            // and the rotating indicator appear within a second.
            invalidate();
        }
    };

    /**
     * wtype fixes the layout for the life of the view: 0 gives 7 keys and 2 panels (price and
     * volume), anything else gives 9 keys and 4 panels. wmode is only stored.
     */
    public myView(Context context, int wmode, int wtype) {
        super(context);

        // save to global variables.
        WMODE = wmode;
        WTYPE = wtype;
        if (WTYPE == 0) {
            KEYN = 7;
            WIN = 2;
        } else {
            KEYN = 9;
            WIN = 4;
        }

        // timer thread to refresh the view every second.
        timer = new Thread(mRunnable);
        // The thread starts in the constructor and keeps running until onDetachedFromWindow
        // interrupts it, so a view that is never detached keeps its timer alive.
        timer.setPriority(Thread.MAX_PRIORITY);
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting wakes the sleeping timer thread, which then returns from run.
        timer.interrupt();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // cStart is the first kdat row drawn and cEnd is how many rows are drawn from there; every
        // panel method receives both as cs and ce.
        int cStart = 0, cEnd = 0;
        super.onDraw(canvas);

        // 1) -- calculate time and sizes -- //
        stockId = globals.tkid;                            // Stock ID.
        viewWidth = getWidth();                            // X viewWidth.
        viewHeight = getHeight();                        // Y viewWidth.
        // Logs the viewDays divisor on every frame.
        Log.v("first", String.valueOf(viewDays));
        // Example with ktin 100, WDAY 26: MOVE 30 exceeds the window, so cStart = 70 and rows 70
        // to 95 are shown; MOVE 10 does not, so cStart = 74 and the window still ends at the
        // newest row, with only the marker moved back.
        if ((MOVE > 0) || (SHOW > 0)) {                    // 有移動或是顯示選取時，不重新計算資料.
            cStart = globals.ktin;
            // Bar modes recompute WDAY because the zoom keys may have changed DDAY. Minute mode
            // keeps the session length that the last DONOWKL call set.
            if (WTYPE > 0) WDAY = (int) (((float) (viewWidth - 6) / (viewWidth / viewDays)) / (float) DDAY);
            if (cStart > WDAY) {
                cEnd = WDAY;
                if (MOVE > cEnd) cStart = cStart - MOVE;                // 如果(移動日 > 可顯示日)則(起始值=所有日-移動日).
                else                cStart = cStart - cEnd;                            // 如果(移動日 < 可顯示日)則(起始值=所有日-可顯示日).
            } else {
                // When there are no more rows than slots, all rows are drawn starting from row 0,
                // and the bars fill only the left part of the plot.
                cEnd = cStart;
                cStart = 0;
            }
        } else {                                                // (移動=0 && 顯示=0)
            // data view days.
            WDAY = (int) (((float) (viewWidth - 6) / (viewWidth / viewDays)) / (float) DDAY);
            // Rebuilds globals.kdat and returns the row count. In minute mode it also overwrites
            // WDAY with the session length, so the test below compares against minutes, not zoom
            // slots.
            cStart = DONOWKL(stockId, windowSizes[WTYPE]);            // if(WTYPE==0) This values is for minutes.
            // Saved so that scrolled or selected redraws and the key handlers work from the same
            // row count without rebuilding.
            globals.ktin = cStart;
            // Example: 100 rows and 26 slots give cStart 74 and cEnd 26, so the newest 26 rows are
            // shown.
            if (cStart > WDAY) {
                cEnd = WDAY;
                cStart = cStart - cEnd;
            } else {
                cEnd = cStart;
                cStart = 0;
            }
        }
        // The shorter side of the view sets every text and key size, so the sizes do not change
        // between portrait and landscape.
        if (viewWidth > viewHeight) {
            panelHeight = viewHeight;
        } else {
            panelHeight = viewWidth;
        }
        // Example for a 480 x 800 view: panelHeight 480 gives fontWidth 96, fontHeight 96 / 4 + 4
        // = 28 and a final fontSize of 24.
        fontSize = panelHeight / 5;                        // font panel height.
        fontWidth = fontSize;                            // font panel width.
        fontHeight = fontWidth / 4 + 4;                    // key symbol height.
        fontSize = fontWidth / 4;                        // Y drawing font size.

        // Eight text rows (5 order-book rows plus 3 trade rows) and one pixel are reserved below.
        // With fontSize 24 and height 800, gridTop = 800 - 192 - 1 = 607.
        gridTop = viewHeight - fontSize * 8 - 1;        // top of trade keyboard.

        // 2) -- do drawing layout -- //
        if (gridTop < panelHeight) {
            // When eight rows do not fit under a chart of the shorter-side height (for example 800
            // x 480 landscape: gridTop 287 is below 480), the chart takes the whole height,
            // panelHeight equals viewHeight, and the lists are skipped later.
            panelHeight = viewHeight;
        } else {
            if (WTYPE == 0) {
                // Portrait minute mode: the chart ends at gridTop (607 in the 480 x 800 example)
                // and the lists and keys go below it.
                panelHeight = gridTop;
            } else {
                panelHeight = viewHeight;
            }
        }

        xPositions[0] = 1;                                                // left of drawing.
        xPositions[1] = viewWidth - fontSize * 3;                        // right of drawing.
        // Example: with width 480 the right edge is 480 - 72 = 408, and with 26 slots barStep =
        // (408 - 1 - 4) / 26 = 15.5 px.
        barStep = (float) (xPositions[1] - xPositions[0] - 4) / (float) WDAY;  // initial x bar step. some days of data to draw.

        // Two header text rows (code, name, prices and date) plus a 4 px margin.
        yPositions[0] = fontSize + fontSize + 4;                        // panel top.
        // Leaves two text rows under the panels for the date labels and the key row.
        yPositions[3] = panelHeight - fontSize * 2 - 8;                    // panel bottom.
        yPositions[4] = panelHeight - fontSize - 1 - 8;                    // key bottom.
        if (WTYPE == 0) {
            // normal data to draw.(In case of  pannel mode is 0 ) .
            panelStep = (float) (yPositions[3] - yPositions[0]) / 3.0f; // initial y value step.
            yPositions[1] = (int) panelStep + yPositions[0];                // price & trade center pannel.
            yPositions[2] = (int) panelStep + yPositions[1];                // volume pannel.
        } else {
            // windows are divide by it's ratio in this case .
            panelStep = (float) (yPositions[3] - yPositions[0]) / (float) (WIN + 2);    // initial y value panel step.
            yPositions[1] = (int) panelStep * 3 + yPositions[0];                // price & trade center pannel.
            yPositions[2] = (int) panelStep + yPositions[1];                // volume pannel.
        }
        // recalculate for 4 panels to draw.
        for (int i = 0; i < WIN; i++) {
            if (WTYPE == 0) {
                if (i == 0) {
                    panelBounds[i][0] = yPositions[0];
                    panelBounds[i][1] = (int) panelStep + (int) panelStep + panelBounds[i][0];
                } else {
                    panelBounds[i][0] = panelBounds[i - 1][1];
                    panelBounds[i][1] = (int) panelStep + panelBounds[i][0];
                }
            } else {
                if (i == 0) {
                    panelBounds[i][0] = yPositions[0];
                    panelBounds[i][1] = (int) (panelStep * 3.0) + panelBounds[i][0];
                } else {
                    panelBounds[i][0] = panelBounds[i - 1][1];
                    panelBounds[i][1] = (int) (panelStep) + panelBounds[i][0];
                }
            }
        }

        // -- do drawing -- //
        paint.setAntiAlias(true);
        CDTextC(paint, canvas, stockId, fontSize, 0, fontSize);				    // stock code .
        CDTextS(paint, canvas, stockId, fontSize, fontWidth * 1, fontSize);		// stock name.
        // The header reads kdat[headerRow], so it is drawn only when there is at least one row.
        if (globals.ktin > 0) {
            // Picks the row the header describes. Example with cStart 74 and cEnd 26: SHOW 3 gives
            // row 97, SHOW 40 (past the window) gives the last visible row 99, and with no
            // selection MOVE 5 gives row 95.
            int headerRow = 0;
            if (SHOW > 0) {                                                // 有顯示被選的就用被選的值.
                if (SHOW > cEnd) {
                    headerRow = cStart + cEnd - 1;
                } else {
                    headerRow = cStart + cEnd - SHOW;
                }
            } else if (MOVE > 0) {                                           // 沒有被選但有移動就用移動的值.
                headerRow = globals.ktin - MOVE;
            } else {                                                         // 沒有被選也沒有移動就用最後的值.
                headerRow = globals.ktin - 1;
            }
            CDTextDD(paint, canvas, headerRow, fontSize, 0, fontSize * 2);               // Date of data.
            // The close is coloured against the same row's open: red when higher, green when
            // lower, white when equal.
            if (globals.kdat[headerRow][4] > globals.kdat[headerRow][1]) {
                CDTextPCT(paint, canvas, colors[1], 3, globals.kdat[headerRow][4], fontSize, fontWidth * 2, fontSize);    // current price.
            } else if (globals.kdat[headerRow][4] < globals.kdat[headerRow][1]) {
                CDTextPCT(paint, canvas, colors[2], 3, globals.kdat[headerRow][4], fontSize, fontWidth * 2, fontSize);    // current price.
            } else {
                CDTextPCT(paint, canvas, colors[0], 3, globals.kdat[headerRow][4], fontSize, fontWidth * 2, fontSize);    // current price.
            }
            // Open, high and low follow in fixed slots; the title index passed to CDTextPCT picks
            // the label text.
            CDTextPCT(paint, canvas, colors[0], 0, globals.kdat[headerRow][1], fontSize, fontWidth * 2, fontSize * 2);    // open price.
            CDTextPCT(paint, canvas, colors[1], 1, globals.kdat[headerRow][2], fontSize, fontWidth * 3 + fontWidth / 2, fontSize); // high price.
            CDTextPCT(paint, canvas, colors[2], 2, globals.kdat[headerRow][3], fontSize, fontWidth * 3 + fontWidth / 2, fontSize * 2); // low price.
        }
        // The date axis sits under panel WIN - 1, so it relies on panelBounds having been laid out
        // above.
        CDDLine(paint, canvas, stockId, WIN, cStart, cEnd, WTYPE);  // Date reference lines.
        // Panels are computed from the bottom up (3, 2, 1, then 0) because DRAW01's type 0 pass
        // reads kdat columns 11, 15 and 19, which DRAW04, DRAW05 and DRAW06 write as column w * 4
        // + 7 for w = 1, 2 and 3.
        if (WTYPE > 0) {
            DRAW06(paint, canvas, stockId, 3, cStart, cEnd, 0);        // pannel 3 data.
            DRAW06(paint, canvas, stockId, 3, cStart, cEnd, 1);        // pannel 3 line.
        }
        if (WTYPE > 0) {
            DRAW05(paint, canvas, stockId, 2, cStart, cEnd, 0);        // DMI pannel data.
            DRAW05(paint, canvas, stockId, 2, cStart, cEnd, 1);        // DMI pannel line.
        }
        // Minute mode uses only two panels: volume in panel 1 and the close line in panel 0.
        if (WTYPE == 0) {
            DRAW0V(paint, canvas, stockId, 1, cStart, cEnd, 0);		// volume data pannel.
            DRAW0V(paint, canvas, stockId, 1, cStart, cEnd, 1);		// volume pannel lines.
        } else {
            DRAW04(paint, canvas, stockId, 1, cStart, cEnd, 0);		// trend data pannel.
            DRAW04(paint, canvas, stockId, 1, cStart, cEnd, 1);		// trend pannel lines.
        }
        if (WTYPE == 0) {
            DRAW00(paint, canvas, stockId, 0, cStart, cEnd, 0);		// price & trade data pannel.
            DRAW00(paint, canvas, stockId, 0, cStart, cEnd, 1);		// price & trade lines.
        } else {
            DRAW01(paint, canvas, stockId, 0, cStart, cEnd, 0); 	// k-bar pannel data.
            DRAW01(paint, canvas, stockId, 0, cStart, cEnd, 1); 	// k-bar pannel lines.
        }
        // draw level5 & trade panels.
        if ((panelHeight < viewHeight) && (WTYPE == 0)) {
            // Five order-book rows start at the key baseline, and the trade rows follow from text
            // row 6.
            DOLIST5(paint, canvas, stockId, 0, yPositions[4], 5);			// level 5 pannel.
            DOLISTT(paint, canvas, stockId, 0, yPositions[4], 3);			// trades time list pannel.
            // trade-keys.
            CDKey(paint, canvas, stockId, KEYN, viewWidth, yPositions[4] + fontSize * 8);
        } else {
            CDKey(paint, canvas, stockId, KEYN, viewWidth, yPositions[4]);
        }
    }

    /**
     * Acts only on ACTION_UP and relies on the layout fields from the last onDraw; the coordinates
     * are truncated to whole pixels first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = (int) event.getX();
        float y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                // Touches below the last panel are treated as key presses.
                if (y > yPositions[3]) {        // key row.
                    // With the order book and tick list drawn, the keys lie eight text rows lower.
                    if ((panelHeight < viewHeight) && (WTYPE == 0) && (y <= yPositions[3] + fontSize * 8)) break;
                    // The key index is x divided by the integer slot width. Example: width 480
                    // with 9 keys gives slots of 53 px, so x = 200 gives key 3; a touch in the
                    // last 3 px gives 9 and falls to default.
                    switch ((int) (x / (viewWidth / KEYN))) {
                        case 0:
                            if (WTYPE < 0) {
                                MOVE = 0;
                                SHOW = 0;
                                invalidate();
                            }
                            break;
                        // Larger DDAY means fewer and wider bars. Steps of 2 cycle 9, 11, 13, 15,
                        // then wrap to 3; at width 480, DDAY 11 gives 237 / 11 = 21 bars instead
                        // of 26. Ignored in minute mode, where the slot count is the session
                        // length.
                        case 1:
                            if (WTYPE != 0) {
                                DDAY = DDAY + 2;
                                if (DDAY > 15) DDAY = 3;
                                SHOW = 0;
                                invalidate();
                            }
                            break;
                        case 2:
                            if (WTYPE != 0) {
                                // Reverse of the key above: 3 - 2 = 1 is below 3, so it wraps to
                                // 15.
                                DDAY = DDAY - 2;
                                if (DDAY < 3) DDAY = 15;
                                SHOW = 0;
                                invalidate();
                            }
                            break;
                        case 3:
                            // Steps back one bar. Capping at ktin keeps ktin - MOVE at row 0 or
                            // later when the header and the marker look up a row.
                            MOVE++;
                            if (MOVE > globals.ktin) MOVE = globals.ktin;
                            SHOW = 0;
                            invalidate();
                            break;
                        case 4:
                            // Same as the one-bar step, but five bars at a time, with the same
                            // cap.
                            MOVE = MOVE + 5;
                            if (MOVE > globals.ktin) MOVE = globals.ktin;
                            SHOW = 0;
                            invalidate();
                            break;
                        case 5:
                            // Eight bars at a time, with the same cap.
                            MOVE = MOVE + 8;
                            if (MOVE > globals.ktin) MOVE = globals.ktin;
                            SHOW = 0;
                            invalidate();
                            break;
                        case 6:
                            // Returns to the newest data and drops the selection, so the next
                            // onDraw rebuilds rows through DONOWKL again.
                            MOVE = 0;
                            SHOW = 0;
                            invalidate();
                            break;
                        case 7:
                            // Moving by fewer than WDAY only moves the marker (see onDraw), so the
                            // first press jumps to WDAY + 1 to start shifting the window. Example:
                            // WDAY 26, ktin 100 gives MOVE 27, so the window starts at row 73;
                            // each later press shifts one more row. With ktin at most WDAY, MOVE
                            // becomes ktin.
                            if (MOVE >= WDAY) {
                                MOVE++;
                                if (MOVE > globals.ktin) MOVE = globals.ktin;
                            } else {
                                if (globals.ktin > WDAY) MOVE = WDAY + 1;
                                else                    MOVE = globals.ktin;
                            }
                            SHOW = 0;
                            invalidate();
                            break;
                        case 8:
                            // Steps forward one bar but stops at 1; key 6 is the only way back to
                            // 0.
                            if (MOVE > 1) MOVE--;
                            SHOW = 0;
                            invalidate();
                            break;
                        default:
                            break;
                    }
                } else if (y > yPositions[0]) {
                    // select the touched bar.
                    int xv = (int) (x / barStep);
                    // Taps to the right of the last slot select the last bar.
                    if (xv >= WDAY) {
                        SHOW = 1;
                    } else {
                        if (globals.ktin > WDAY) SHOW = WDAY - xv;
                        else {
                            // With a partial window, slots at or past ktin hold no bar, so the
                            // last row is selected instead.
                            if (xv >= globals.ktin) SHOW = 1;
                            else                   SHOW = globals.ktin - xv;
                        }
                    }
                    invalidate();
                }
                break;

            default:
                break;
        }
        // Returning true for every event, including ACTION_DOWN, is what makes the framework
        // deliver the later ACTION_UP to this view.
        return true;
    }

    //=================================== component of pannel 4 =================================================
    private void DRAW0V(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        // Volume panel for minute mode. Type 0 finds the largest and smallest volume (column 5)
        // over the visible rows, sets BASE[w] and draws the frame and the range labels; type 1
        // draws the bars and the cross marker. With no visible rows, panelBounds[w][2] and [3]
        // keep their values from an earlier draw.
        if (type == 0) {
            // make volume pannel range.
            for (int l = 0; l < ce; l++) {
                int k = l + cs;
                if (l == 0) {
                    panelBounds[w][2] = globals.kdat[k][5];
                    panelBounds[w][3] = globals.kdat[k][5];
                } else {
                    // 取最大值.
                    if (panelBounds[w][2] < globals.kdat[k][5]) panelBounds[w][2] = globals.kdat[k][5];
                    // 取最小值.
                    if (panelBounds[w][3] > globals.kdat[k][5]) panelBounds[w][3] = globals.kdat[k][5];
                }
            }
            // The inner band is the panel height minus a text row at the top and bottom and 4 px.
            // Example: range 1000 to 5000 in a 166 px panel gives 4000 / (166 - 48 - 4) = 35.1
            // volume units per pixel.
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            // panel middle & top & bottom line.
            p.setColor(colors[15]);
            p.setStyle(Style.FILL);
            // Grid lines at the inner band edges, inset one text row, mark where the minimum and
            // maximum fall.
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            // panel top bottom line.
            p.setColor(colors[0]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
            ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
            // max high & low text.
            CDTextVI(p, ca, panelBounds[w][2], fontSize, 0, panelBounds[w][0] + fontSize - 2);
            CDTextVI(p, ca, panelBounds[w][3], fontSize, 0, panelBounds[w][1] - 2);
        } else {    // DataLine & Bars .
            CDBLine(p, ca, id, w, cs, ce);
            // The vertical marker appears only when scrolled or selected, matching the header row
            // choice in onDraw.
            if ((MOVE > 0) || (SHOW > 0)) {
                CDXLine(p, ca, MOVE, w, cs, ce);
            }
        }
    }

    // -- time & Date lines -- //
    private void CDDLine(final Paint p, final Canvas ca, int id, final int w, final int cs, final int ce, final int wtype) {
        // Draws the date axis under panel w - 1 (w is the panel count): vertical grid lines
        // through every panel, a tick and a label under chosen bars, the mode label and a rotating
        // indicator. xa holds the x where the last label ended, so labels never overlap.
        int x1, x2, xa = 0, xb, xc, xd;
        int l, k, m, n, v;
        int y1, y2;
        String s = null;
        //
        y1 = panelBounds[w - 1][1];		                        // bottom of the last panel.
        y2 = y1 + fontSize;
        xc = xPositions[0] + 2;                                    // left .
        xd = xPositions[1];                                        // right .
        p.setColor(colors[0]);
        p.setStyle(Style.FILL);
        ca.drawLine(xPositions[0], y2, viewWidth - 1, y2, p);        // middle line.
        for (l = 0; l < ce; l++) {
            k = l + cs;
            // Same slot geometry as the bar plotters, so grid lines pass through the bar centres.
            x1 = (int) (barStep * l) + xc + 2;                    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;                // right .
            m = (x1 + x2) / 2;                                        // center position.
            xb = m + fontWidth;
            // A bar gets a grid line only when its centre lies past the end of the previous label.
            // Example: with barStep 15.5 and fontWidth 96, roughly every seventh bar is marked.
            if (m > xa) {                                                    // mark only if distance over width of time text.
                for (n = 0; n < w; n++) {
                    p.setColor(colors[15]);
                    p.setStyle(Style.FILL);
                    ca.drawLine(m, panelBounds[n][0] + fontSize, m, panelBounds[n][1] - fontSize, p);    // grid line.
                }
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(m, y1, m, y2, p);                        // target- line
                // The label is skipped if it would run into the right margin reserved for the mode
                // label.
                if (xb <= xd) {
                    // For minute and multi-minute bars the label is the day of month (date mod
                    // 100) times 10000 plus the four-digit time, printed as six digits; for day,
                    // week and month bars it is the date, of which CDTextDI keeps the last six
                    // digits.
                    if (wtype < 7) {
                        v = globals.kdat[k][6] % 100 * 10000 + globals.kdat[k][0] % 10000;
                    } else {
                        v = globals.kdat[k][6];
                    }
                    CDTextDI(p, ca, v, fontSize, m + 2, y2 - 2);
                }
                // The label starts at m + 2 and is taken to be fontWidth wide, so the next mark
                // must lie past m + fontWidth.
                xa = m + fontWidth;
            }
        }
        p.setTextSize(fontSize);
        p.setColor(colors[4]);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(timeLabels[wtype], xPositions[1], y2 - 3, p);        // time labels.

        // Steps through four stroke characters, one per second of globals.Sec, so the
        // once-a-second redraw shows visible motion.
        switch (globals.Sec % 4) {
            case 0:
                s = "＼";
                break;
            case 1:
                s = "｜";
                break;
            case 2:
                s = "／";
                break;
            case 3:
                s = "－";
                break;
        }

        p.setTextSize(fontSize);
        p.setColor(0xffff00ff);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(s, xPositions[1] + fontSize + fontSize, y2 - 3, p);    // 更新時間指標.
    }

    // -- X mark line -- //
    private void CDXLine(final Paint p, final Canvas ca, final int m, final int w, final int cs, final int ce) {
        // Draws a vertical marker across panel w's inner band: pink at the selected bar when SHOW
        // is set, otherwise yellow at the bar m = MOVE rows back from the right end. Example with
        // ce 26: SHOW 1 gives slot 25 (the last), and MOVE 30 (past the window) gives slot 0.
        int x1, x2, x3, l;
        //
        int wx = xPositions[0] + 2;            // left .
        if (SHOW > 0) {                       // 由最後往前算回去。
            if (SHOW > ce) l = ce - 1;
            else          l = ce - SHOW;
            p.setColor(0xffffbbff);                            // 粉紅色的
        } else {
            if (m > ce) l = 0;
            else          l = ce - m;
            p.setColor(0xffffff00);                            // 黃色的
        }
        x1 = (int) (barStep * (l)) + wx + 2;        // lft .
        x2 = (int) (barStep * (l + 1)) + wx - 1;    // right .
        x3 = (x1 + x2) / 2;
        p.setStyle(Style.FILL);
        // A 1.618 px stroke makes the marker stand out; width 0 restores the hairline the other
        // helpers expect.
        p.setStrokeWidth(1.618F);
        ca.drawLine(x3, panelBounds[w][0] + fontSize, x3, panelBounds[w][1] - fontSize, p);
        p.setStrokeWidth(0.0F);		// resume default 1 pixel.
    }

    // -- X Y mark line -- //
    private void CDXYLine(final Paint p, final Canvas ca, final int m, final int w, final int cs, final int ce) {
        // Like CDXLine, but it also draws a horizontal line at the close of the marked row. v is
        // the kdat row and l is its slot within the window; with no visible rows nothing is drawn.
        int x1, x2, x3, l;
        int yc, vc, v;
        //
        if (ce != 0) {
            int wx = xPositions[0] + 2;            // left .
            int wy = panelBounds[w][1] - fontSize - 2;
            // Shifting by min / BASE places the panel minimum on the inner bottom line. Example:
            // bottom 500, minimum 1000, BASE 10 gives a zero line of 600, so a value of 1000 maps
            // to y = 600 - 100 = 500.
            wy = wy + (int) (panelBounds[w][3] / BASE[w]);
            if (SHOW > 0) {
                v = cs + ce - SHOW;
                if (SHOW > ce) l = ce - 1;
                else          l = ce - SHOW;
                p.setColor(0xffffbbff);                            // 粉紅色的
            } else {
                // With no selection the row is the scrolled one, or the newest row when MOVE is 0.
                if (MOVE > 0) v = globals.ktin - MOVE;
                else            v = globals.ktin - 1;
                if (m > ce) l = 0;
                else          l = ce - m;
                p.setColor(0xffffff00);                            // 黃色的
            }
            x1 = (int) (barStep * (l)) + wx + 2;        // lft .
            x2 = (int) (barStep * (l + 1)) + wx - 1;    // right .
            x3 = (x1 + x2) / 2;
            vc = globals.kdat[v][4];
            yc = wy - (int) (vc / BASE[w]);                // calculation y's.
            p.setStyle(Style.FILL);
            p.setStrokeWidth(1.618F);
            ca.drawLine(x3, panelBounds[w][0] + fontSize, x3, panelBounds[w][1] - fontSize, p);    // x line .
            // The horizontal line spans only the plot width, not the right margin.
            ca.drawLine(xPositions[0], yc, xPositions[1], yc, p);                            // y line .
            p.setStrokeWidth(0.0F);		// resume default 1 pixel.
        }
    }

    // -- trade-keys -- //
    private void CDKey(final Paint p, final Canvas ca, int id, final int w, final int width, final int y) {
        // Draws w rounded key buttons along y. Each button sits in a slot of width w2 = width / w
        // and is inset by w3 on both sides, so its width stays close to w1 = width / (w + 1).
        // Example: width 480 with 9 keys gives w1 48, w2 53 and w3 2, so button i runs from 53i +
        // 4 to 53i + 53.
        int i, w1, w2, w3;
        //
        w1 = width / (w + 1);
        w2 = width / w;
        w3 = (w2 - w1) / 2;
        RectF r2;
        r2 = new RectF();
        for (i = 0; i < w; i++) {
            p.setColor(0xffcccccc);        // light gray .
            p.setStyle(Style.FILL_AND_STROKE);
            r2.left = w2 * i + w3 + 2;
            r2.top = y + 5;
            r2.right = (i + 1) * w2 - w3 + 2;
            r2.bottom = fontSize + y + 5;
            ca.drawRoundRect(r2, fontSize / 4, fontSize / 4, p);// rounded size=fontSize/4.
            // In minute mode the first three buttons are drawn without labels; the touch handler
            // also ignores keys 1 and 2 there.
            if ((((WTYPE == 0) && (i > 2))) || (WTYPE > 0)) {
                p.setTextSize(fontSize);
                p.setColor(0xff000000);
                p.setTypeface(Typeface.MONOSPACE);
                // The label is centred by taking a quarter of fontWidth off the slot centre.
                ca.drawText(KEY[i], (i + 1) * w2 - w2 / 2 - fontWidth / 4 + 2, fontSize + y + 1, p);
            }
        }
    }

    // -- DataList -- //
    private void CDTextDI(final Paint p, final Canvas ca, final int v, final int i, final int x, final int y) {
        // Prints v as six zero-padded digits. mod 1000000 drops leading digits, so an eight-digit
        // date keeps only its last six.
        p.setTextSize(i);
        p.setColor(colors[0]);
        p.setTypeface(Typeface.MONOSPACE);
        String s = String.format("%06d", v % 1000000);
        ca.drawText(s, x, y, p);
    }

    /**
     * Header date for row m. Day, week and month bars (WTYPE above 6) show only the eight-digit
     * date, padded with spaces to the same width; other modes append the four-digit time from
     * column 0.
     */
    private void CDTextDD(final Paint p, final Canvas ca, final int m, final int i, final int x, final int y) {
        p.setTextSize(i);
        p.setColor(0xffff00ff);
        p.setTypeface(Typeface.MONOSPACE);
        String s;
        if (WTYPE > 6) {
            s = String.format("%08d     ", globals.kdat[m][6]);            // date only.
        } else {
            s = String.format("%08d %04d", globals.kdat[m][6], globals.kdat[m][0] % 10000);
        }
        ca.drawText(s, x, y, p);
    }

    // -- level 5 list -- //
    private void DOLIST5(final Paint p, final Canvas ca, final int id, final int x, final int y, final int l) {
        // Draws l order-book rows. Rows 0 to 4 of globals.b5s5 are read as buy levels and rows 5
        // to 9 as sell levels, each as [price, volume], with the level label between the two
        // sides, one text row per level below y.
        int kk;
        // in this panel ,will be draw 5 lines.
        for (kk = 0; kk < l; kk++) {
            CDTextPI(p, ca, stockId, globals.b5s5[kk][0], fontSize, x, y + (kk + 1) * fontSize);                    // buy price
            CDTextVI(p, ca, globals.b5s5[kk][1], fontSize, x + fontWidth, y + (kk + 1) * fontSize);                // buy Vol
            CDText5C(p, ca, kk, fontSize, fontWidth * 2 + x + 4, y + (kk + 1) * fontSize);                        // buy-sell mark 買賣方
            CDTextPI(p, ca, stockId, globals.b5s5[kk + 5][0], fontSize, x + fontWidth * 3, y + (kk + 1) * fontSize);    // sell price
            CDTextVI(p, ca, globals.b5s5[kk + 5][1], fontSize, x + fontWidth * 4, y + (kk + 1) * fontSize);                // sell Vol
        }
    }

    private void CDText5C(final Paint p, final Canvas ca, final int kk, final int i, final int x, final int y) {
        // The level label is red when buy volume exceeds sell volume at that level, green when it
        // is smaller, and white when equal.
        p.setTextSize(i);
        if (globals.b5s5[kk][1] > globals.b5s5[kk + 5][1]) {
            p.setColor(colors[1]);
        } else if (globals.b5s5[kk][1] < globals.b5s5[kk + 5][1]) {
            p.setColor(colors[2]);
        } else {
            p.setColor(colors[0]);
        }
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(buyLabels[kk], x, y, p);			// 買一賣一...買五賣五
    }

    // -- lastest datas list -- //
    private void DOLISTK(final Paint p, final Canvas ca, final int id, final int x, final int y, final int l) {
        // Lists the newest l kdat rows (or all of them if there are fewer) at a fixed 12 px size
        // and fixed x offsets: date, open, high, low, close and volume. Rows whose low is 0 are
        // skipped.
        if (globals.ktin > 0) {
            int ii = globals.ktin;
            int kk, cc = 0, nn;
            if (ii > l) {
                // cc is the first row shown. Example: 100 rows with l = 8 gives rows 92 to 99.
                cc = ii - l;
                nn = l;
            } else {
                nn = ii;
            }
            for (kk = 0; kk < nn; kk++) {
                if (globals.kdat[kk + cc][3] != 0) {
                    CDTextVI(p, ca, globals.kdat[kk + cc][6], 12, x + 0, y + (kk + 1) * 12);
                    CDTextPI(p, ca, stockId, globals.kdat[kk + cc][1], 12, x + 80, y + (kk + 1) * 12);
                    CDTextPI(p, ca, stockId, globals.kdat[kk + cc][2], 12, x + 128, y + (kk + 1) * 12);
                    CDTextPI(p, ca, stockId, globals.kdat[kk + cc][3], 12, x + 176, y + (kk + 1) * 12);
                    CDTextPI(p, ca, stockId, globals.kdat[kk + cc][4], 12, x + 224, y + (kk + 1) * 12);
                    CDTextVI(p, ca, globals.kdat[kk + cc][5], 12, x + 272, y + (kk + 1) * 12);
                }
            }
        }
    }

    // -- Favorite list -- //
    private void DOLISTF(final Paint p, final Canvas ca, final int id, final int x, final int y, final int l) {
        // Same layout as DOLISTK for the newest l rows of globals.fdat, without skipping any row.
        if (globals.fkin > 0) {
            int kk, ii = globals.fkin, cc = 0, nn;
            if (ii > l) {
                cc = ii - l;
                nn = l;
            } else {
                nn = ii;
            }
            for (kk = 0; kk < nn; kk++) {
                CDTextVI(p, ca, globals.fdat[kk + cc][0], 12, x + 0, y + (kk + 1) * 12);
                CDTextPI(p, ca, stockId, globals.fdat[kk + cc][1], 12, x + 80, y + (kk + 1) * 12);
                CDTextPI(p, ca, stockId, globals.fdat[kk + cc][2], 12, x + 128, y + (kk + 1) * 12);
                CDTextPI(p, ca, stockId, globals.fdat[kk + cc][3], 12, x + 176, y + (kk + 1) * 12);
                CDTextPI(p, ca, stockId, globals.fdat[kk + cc][4], 12, x + 224, y + (kk + 1) * 12);
                CDTextVI(p, ca, globals.fdat[kk + cc][5], 12, x + 272, y + (kk + 1) * 12);
            }
        }
    }

    // -- trades time list pannel -- //
    private void DOLISTT(final Paint p, final Canvas ca, int id, final int x, final int y, final int l) {
        // Lists the newest l trades from globals.tick. The rows start at text row 6 below y, right
        // after the five order-book rows, and columns are one fontWidth apart: time, two price
        // columns, trade price, volume.
        int kk, ii, cc = 0, nn;
        ii = globals.tkin;
        if (ii > 0) {
            if (ii > l) {
                cc = ii - l;
                nn = l;
            } else {
                nn = ii;
            }
            for (kk = 0; kk < nn; kk++) {
                // Entries with no price are left as gaps rather than compacted.
                if (globals.tick[kk + cc][3] != 0) {                    // if price != 0.
                    CDTextVI(p, ca, globals.tick[kk + cc][0], fontSize, x + 0, y + (kk + 6) * fontSize);        // trade time
                    CDTextPI(p, ca, stockId, globals.tick[kk + cc][1], fontSize, x + fontWidth, y + (kk + 6) * fontSize);
                    CDTextPI(p, ca, stockId, globals.tick[kk + cc][2], fontSize, x + fontWidth * 2, y + (kk + 6) * fontSize);
                    CDTextPI(p, ca, stockId, globals.tick[kk + cc][3], fontSize, x + fontWidth * 3, y + (kk + 6) * fontSize);        // trade price
                    CDTextVI(p, ca, globals.tick[kk + cc][4], fontSize, x + fontWidth * 4, y + (kk + 6) * fontSize);            // trade Vol
                }
            }
        }
    }

    // =================================== component of pannel 3 =================================================
    private void DRAW02(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        // Volume panel with two moving averages. Type 0 stores the 5-row and 10-row volume
        // averages in columns w * 4 + 7 and w * 4 + 8 and takes the panel range from raw volume;
        // type 1 draws the volume bars and the two averages.
        int l, k;
        long vlong;
        int m, n, ix1, ix2;

        if (type == 0) {
            // volume ma 5 & 10.
            ix1 = 5;
            ix2 = 10;
            for (l = 0; l < ce; l++) {
                k = l + cs;
                // volume ma.5
                if (k < ix1) n = k + 1;
                else          n = ix1;
                if (n == ix1) {
                    vlong = 0;
                    for (m = k - n + 1; m <= k; m++) {
                        // The sum is kept in a long so that large volumes cannot overflow before
                        // the division.
                        vlong = vlong + globals.kdat[m][5];
                    }
                    globals.kdat[k][w * 4 + 7] = (int) (vlong / n);
                } else {
                    globals.kdat[k][w * 4 + 7] = 0;        // fill to zero.
                }
                if (k < ix2) n = k + 1;
                else          n = ix2;
                if (n == ix2) {
                    vlong = 0;
                    for (m = k - n + 1; m <= k; m++) {
                        vlong = vlong + globals.kdat[m][5];
                    }
                    globals.kdat[k][w * 4 + 8] = (int) (vlong / n);
                } else {
                    globals.kdat[k][w * 4 + 8] = 0;        // fill to zero.
                }
                // The range comes from raw volume only, so average points outside it are skipped
                // by CDLLineC.
                if (l == 0) {
                    panelBounds[w][2] = globals.kdat[k][5];
                    panelBounds[w][3] = globals.kdat[k][5];
                } else {
                    // 取最大值.
                    if (panelBounds[w][2] < globals.kdat[k][5]) panelBounds[w][2] = globals.kdat[k][5];
                    // 取最小值.
                    if (panelBounds[w][3] > globals.kdat[k][5]) panelBounds[w][3] = globals.kdat[k][5];
                }
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            // panel middle & top & bottom line.
            p.setColor(colors[15]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
            // panel top bottom line.
            p.setColor(colors[0]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
            ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
            // max high & low text.
            CDTextVI(p, ca, panelBounds[w][2], fontSize, 0, panelBounds[w][0] + fontSize - 2);
            CDTextVI(p, ca, panelBounds[w][3], fontSize, 0, panelBounds[w][1] - 2);
        } else {    // DataLine & Bars .
            CDBLine(p, ca, id, w, cs, ce);
            // Series 1 and 2 are the two averages and are drawn in colors 5 and 6.
            CDLLineC(p, ca, id, w, 1, cs, ce);
            CDLLineC(p, ca, id, w, 2, cs, ce);
        }
    }

    /**
     * Williams-style oscillator scaled from 0 to 10000. It walks rows 0 to cs + ce, because each
     * smoothed value depends on the previous row, and stores a fast line in column w * 4 + 7 and a
     * slower line in w * 4 + 8. It records crossing signals in globals.bias1 and the fast line in
     * globals.bias2. The look-back is 60 or 72 rows, depending on a comparison of class and name
     * bytes.
     */
    private void DRAW03(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k;
        long vlong1, vlong2, tmpl1, tmpl2, tmph1, tmph2;
        int m, n, ix1, ix2;
        int fg = 0;

        if (type == 0) {
            // period by window type.
            switch (WTYPE) {
                case 7:                                    // day-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                        ix2 = 60;
                    } else {
                        ix1 = 72;
                        ix2 = 72;
                    }
                    break;
                case 8:                                    // week-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                        ix2 = 60;
                    } else {
                        ix1 = 72;
                        ix2 = 72;
                    }
                    break;
                case 9:                                    // month-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                        ix2 = 60;
                    } else {
                        ix1 = 72;
                        ix2 = 72;
                    }
                    break;
                default:
                    ix1 = 72;
                    ix2 = 72;
                    break;
            }

            //------------------------------------ 威利指標 W,% R ----------------------------------------------
            k = cs + ce;
            for (l = 0; l < k; l++) {
                tmph1 = globals.kdat[l][2];
                tmpl1 = globals.kdat[l][3];
                tmph2 = globals.kdat[l][2];
                tmpl2 = globals.kdat[l][3];
                // Row 0 seeds every line at 5000, the middle of the scale, with no signal.
                if (l == 0) {                                                    // initial values.
                    globals.kdat[l][w * 4 + 7] = 5000;
                    globals.kdat[l][w * 4 + 8] = 5000;
                    globals.kdat[l][w * 4 + 9] = 5000;
                    globals.bias1[l] = 0;
                    globals.bias2[l] = 5000;
                } else {
                //--------------------------------------------------------------------------- WR 1 ---------------------------------------------------------------------------
                    if (l < ix1) {
                        n = l + 1;
                    } else {
                        n = ix1;
                    }
                    for (m = l - n + 1; m <= l; m++) {
                        if (tmph1 < globals.kdat[m][2]) tmph1 = globals.kdat[m][2];
                        // Lows of 0 are left out when the window minimum is taken.
                        if ((tmpl1 > globals.kdat[m][3]) && (globals.kdat[m][3] > 0)) tmpl1 = globals.kdat[m][3];
                    }
                    if (tmph1 == tmpl1) vlong1 = 0;
                    else                 vlong1 = (globals.kdat[l][4] - tmpl1) * 10000 / (tmph1 - tmpl1);
                //--------------------------------------------------------------------------- WR 2 ---------------------------------------------------------------------------
                    if (l < ix2) {
                        n = l + 1;
                    } else {
                        n = ix2;
                    }
                    for (m = l - n + 1; m <= l; m++) {
                        if (tmph2 < globals.kdat[m][2]) tmph2 = globals.kdat[m][2];
                        if ((tmpl2 > globals.kdat[m][3]) && (globals.kdat[m][3] > 0)) tmpl2 = globals.kdat[m][3];
                    }
                    if (tmph2 == tmpl2) vlong2 = 0;
                    else                 vlong2 = (globals.kdat[l][4] - tmpl2) * 10000 / (tmph2 - tmpl2);
                    // smooth like the D line of KDJ.
                    globals.kdat[l][w * 4 + 7] = (int) (vlong1 / 3 + globals.kdat[l - 1][w * 4 + 7] * 2L / 3);    // Williams wave .
                    globals.kdat[l][w * 4 + 9] = (int) (vlong2 / 3 + globals.kdat[l - 1][w * 4 + 9] * 2L / 3);    // Williams wave .
                    // The slow line smooths the second smoothed line again, giving a lagging
                    // signal line.
                    globals.kdat[l][w * 4 + 8] = (int) (globals.kdat[l][w * 4 + 9] / 3L + globals.kdat[l - 1][w * 4 + 8] * 2L / 3);
                    //----------------------------------
                    if ((globals.kdat[l][w * 4 + 7] >= 2000) && (globals.kdat[l][w * 4 + 7] <= 8000)) {
                        if ((globals.kdat[l - 1][w * 4 + 7] < globals.kdat[l - 1][w * 4 + 8]) && (globals.kdat[l - 1][w * 4 + 7] >= 2000) && (globals.kdat[l][w * 4 + 7] > globals.kdat[l][w * 4 + 8]) && (fg != 1)){
                            globals.bias1[l] = 1;
                            fg = 1;
                        } else if ((globals.kdat[l - 1][w * 4 + 7] > globals.kdat[l - 1][w * 4 + 8]) && (globals.kdat[l - 1][w * 4 + 7] <= 8000) && (globals.kdat[l][w * 4 + 7] < globals.kdat[l][w * 4 + 8]) && (fg != 2)) {
                            globals.bias1[l] = 2;
                            fg = 2;
                        }
                        else globals.bias1[l] = 0;
                    }
                    else globals.bias1[l] = 0;
                    globals.bias2[l] = globals.kdat[l][w * 4 + 7];
                }
            }
            // The scale is fixed at 0 to 10000 instead of following the data.
            panelBounds[w][2] = 10000;
            panelBounds[w][3] = 0;
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            // The frame is drawn only for panels that exist in the current layout.
            if (w < WIN) {
                // panel middle & top & bottom line.
                p.setColor(colors[15]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
                ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
                // panel top bottom line.
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
                ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
                // max high & low text.
                CDTextPI(p, ca, id, panelBounds[w][2], fontSize, 0, panelBounds[w][0] + fontSize - 2);
                CDTextPI(p, ca, id, panelBounds[w][3], fontSize, 0, panelBounds[w][1] - 2);
            }
        } else {    // DataLine & Bars .
            CDLLineC(p, ca, id, w, 1, cs, ce);
            CDLLineC(p, ca, id, w, 2, cs, ce);
        }
    }


    /**
     * Range for the bias1 signals. Whenever the running range spans both signs, the smaller side
     * is widened to mirror the larger one, so zero sits on midy in the middle of the band.
     * Example: max 3 and min -1 become max 3 and min -3. BASE then uses a band of panel height
     * minus three text rows and 12 px.
     */
    private void DRAW02bias(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k;

        if (type == 0) {
            for (l = 0; l < ce; l++) {
                k = l + cs;
                if (l == 0) {
                    panelBounds[w][2] = globals.bias1[k];
                    panelBounds[w][3] = 0;
                    // 取最小值.
                    if (panelBounds[w][3] > globals.bias1[k]) panelBounds[w][3] = globals.bias1[k];
                } else {
                    // 取最大值.
                    if (panelBounds[w][2] < globals.bias1[k]) panelBounds[w][2] = globals.bias1[k];
                    // 取最小值.
                    if (panelBounds[w][3] > globals.bias1[k]) panelBounds[w][3] = globals.bias1[k];
                }
                if ( (panelBounds[w][2] > 0) && (panelBounds[w][3] < 0) ) {
                    int tmp;
                    tmp = panelBounds[w][3] * -1;
                    if (panelBounds[w][2] > tmp) {
                        panelBounds[w][3] = panelBounds[w][2] * -1;
                        BASE[w] = (float) (panelBounds[w][2]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize * 3 - 12);//換算成i點的像素值.
                    } else {
                        panelBounds[w][2] = tmp;
                        BASE[w] = (float) (tmp) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize * 3 - 12);         //換算成i點的像素值.
                    }
                }
            }
            // midy is the centre of the inner band, between the top and bottom grid lines, and is
            // drawn as a white line.
            midy = ((panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4) / 2) + panelBounds[w][0] + fontSize;
            // panel middle & top & bottom line.
            p.setColor(colors[15]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
            // panel top bottom line.
            p.setColor(colors[0]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
            ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
            ca.drawLine(xPositions[0], midy, viewWidth - 1, midy, p);
        } else {    // DataLine & Bars .
            CDBLinebias(p, ca, id, w, cs, ce);
        }
    }

    /**
     * Trend panel for bar modes. Type 0 computes, over rows 0 to cs + ce, a close average over up
     * to ix1 rows (60 or 72) in column w * 4 + 8 and a trend value in column w * 4 + 7, then takes
     * a range that always includes 0. Type 1 draws signed bars, a star coloured by the sign of the
     * marked row and the cross marker.
     */
    private void DRAW04(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k, n, ix1;
        long mac1;
        int m;

        if (type == 0) {
            // period by window type.
            switch (WTYPE) {
                case 7:                                    // day-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                    } else {
                        ix1 = 72;
                    }
                    break;
                case 8:                                    // week-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                    } else {
                        ix1 = 72;
                    }
                    break;
                case 9:                                    // month-line ticks.
                    if ((globals.TblClass[id] == (byte) (0x80)) && (globals.StockName[id][4] != (byte) (0xab))) {
                        ix1 = 60;
                    } else {
                        ix1 = 72;
                    }
                    break;
                default:
                    ix1 = 72;
                    break;
            }

            //------------------------------------ 使用移動平均值 --------------------------------------
            k = cs + ce;
            for (l = 0; l < k; l++) {
                // Early rows average only the rows that exist, so row 9 averages 10 closes.
                if (l < ix1) n = l + 1;
                else          n = ix1;
                mac1 = 0;
                for (m = l - n + 1; m <= l; m++) {
                    mac1 = mac1 + globals.kdat[m][4];
                }
                globals.kdat[l][w * 4 + 8] = (int) (mac1 / n);
                // Before a full window: with ix1 60 the value is the close itself, otherwise close
                // minus its average. After that: with 60 it is the change in close over n rows;
                // with 72 it subtracts the change in the average as well. Example: close 110
                // against 100 n rows earlier, with average 105 against 98, gives 10 - 7 = 3.
                if (l < ix1) {
                    if (ix1 == 60) globals.kdat[l][w * 4 + 7] = globals.kdat[l][4];
                    else            globals.kdat[l][w * 4 + 7] = globals.kdat[l][4] - globals.kdat[l][w * 4 + 8];
                } else {
                    if (ix1 == 60) globals.kdat[l][w * 4 + 7] = globals.kdat[l][4] - globals.kdat[l - n][4];
                    else            globals.kdat[l][w * 4 + 7] = globals.kdat[l][4] - globals.kdat[l - n][4] - globals.kdat[l][w * 4 + 8] + globals.kdat[l - n][w * 4 + 8];
                }
            }
            // Starting both bounds at 0 keeps the zero line inside the panel, so bars of either
            // sign grow from it.
            panelBounds[w][2] = 0;
            panelBounds[w][3] = 0;
            for (l = 0; l < ce; l++) {
                k = l + cs;
                // 取最大值.
                if (panelBounds[w][2] < globals.kdat[k][w * 4 + 7]) panelBounds[w][2] = globals.kdat[k][w * 4 + 7];
                // 取最小值.
                if (panelBounds[w][3] > globals.kdat[k][w * 4 + 7]) panelBounds[w][3] = globals.kdat[k][w * 4 + 7];
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            if (w < WIN) {
                // panel middle & top & bottom line.
                p.setColor(colors[15]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
                ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
                // panel top bottom line.
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
                ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);

                CDTextSC(p, ca, 0xffffff00, "股神趨勢", fontSize, 0, panelBounds[w][0] + fontSize - 2);
            }
        } else {    // DataLine & Bars .
            CDBLineC(p, ca, id, w, 1, cs, ce);
            CDTextSS(p, ca, id, w, 1, fontSize, cs, ce);
            if ((MOVE > 0) || (SHOW > 0)) CDXLine(p, ca, MOVE, w, cs, ce);        // X cross.
        }

    }

    /**
     * Directional-movement panel for bar modes. For each of rows 0 to cs + ce it takes the true
     * range and the upward and downward moves, sums the first 5 rows, then smooths them, and
     * stores plus-DI minus minus-DI (scaled by 10000) in column w * 4 + 7. Type 1 draws them as
     * signed bars with a star and the marker.
     */
    private void DRAW05(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k, ix1;
        long trma1 = 0, dm1ma1 = 0, dm2ma1 = 0;        // previous smoothed values.
        long tr, tr1, d1, d2, dm1, dm2, tra, dm1a, dm2a, trma, dm1ma, dm2ma, di1, di2;

        if (type == 0) {
            ix1 = 5;
            k = cs + ce;
            tra = 0;
            dm2a = tra;
            dm1a = tra;
            for (l = 0; l < k; l++) {
                // Range is high minus low, replaced by the distance from the previous close to
                // this high when that is larger.
                tr = Math.abs(globals.kdat[l][2] - globals.kdat[l][3]);
                //--------------------------------------------------------------------------- TR ---------------------------------------------------------------------------
                if (l > 0) tr1 = Math.abs(globals.kdat[l - 1][4] - globals.kdat[l][2]);
                else      tr1 = 0;
                if (tr1 > tr) tr = tr1;

                //--------------------------------------------------------------------------- DM ---------------------------------------------------------------------------
                if (l > 0) d1 = globals.kdat[l][2] - globals.kdat[l - 1][2];
                else      d1 = 0;
                if (d1 < 0) d1 = 0;
                if (l > 0) d2 = globals.kdat[l - 1][3] - globals.kdat[l][3];
                else      d2 = 0;
                if (d2 < 0) d2 = 0;

				/*
				 上升方向正向移動 +DM=這次的高價減上次的高價。
				 下跌方向負向移動 -DM=上次的低價減這次的低價。
				 對於上升及下跌方向的移動值彼此進行大小比較，將較小的值改定成 0。
				 */
                if (d1 >= d2) {
                    dm2 = 0;
                    dm1 = d1;
                } else {
                    dm1 = 0;
                    dm2 = d2;
                }
                // sum for the first days, then smoothed.
                if (l < ix1) {
                    tra = tra + tr;
                    dm1a = dm1a + dm1;
                    dm2a = dm2a + dm2;
                    trma1 = tra;
                    dm1ma1 = dm1a;
                    dm2ma1 = dm2a;
                    trma = trma1;
                    dm1ma = dm1ma1;
                    dm2ma = dm2ma1;
                } else {
                    // Smoothing keeps 4/5 of the previous total and adds the new value. Example:
                    // previous 500 and new 20 give 400 + 20 = 420.
                    trma = 4 * trma1 / ix1 + tr;
                    dm1ma = 4 * dm1ma1 / ix1 + dm1;
                    dm2ma = 4 * dm2ma1 / ix1 + dm2;
                }

                //--------------------------------------------------------------------------- DI ---------------------------------------------------------------------------
                if (trma == 0) {
                    di1 = 10000;
                    di2 = 10000;
                } else {
                    // Example: smoothed upward move 200 over smoothed range 400 gives 5000.
                    di1 = (long) ((float) dm1ma / (float) trma * 10000.0f);
                    di2 = (long) ((float) dm2ma / (float) trma * 10000.0f);
                }
                dm1ma1 = dm1ma;
                dm2ma1 = dm2ma;
                trma1 = trma;
                // Positive when upward movement dominates; DRAW01 reads this column (15 for panel
                // 2) as one of its three trend inputs.
                globals.kdat[l][w * 4 + 7] = (int) (di1 - di2);		// DI差值.
            }
            panelBounds[w][2] = 0;
            panelBounds[w][3] = 0;
            for (l = 0; l < ce; l++) {
                k = l + cs;
                // 取最大值.
                if (panelBounds[w][2] < globals.kdat[k][w * 4 + 7]) panelBounds[w][2] = globals.kdat[k][w * 4 + 7];
                // 取最小值.
                if (panelBounds[w][3] > globals.kdat[k][w * 4 + 7]) panelBounds[w][3] = globals.kdat[k][w * 4 + 7];
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            if (w < WIN) {
                // panel middle & top & bottom line.
                p.setColor(colors[15]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
                ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
                // panel top bottom line.
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
                ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);

                CDTextSC(p, ca, 0xff00ffff, "股神籌碼", fontSize, 0, panelBounds[w][0] + fontSize - 2);
            }
        } else {    // DataLine & Bars .
            CDBLineC(p, ca, id, w, 1, cs, ce);
            CDTextSS(p, ca, id, w, 1, fontSize, cs, ce);
            if ((MOVE > 0) || (SHOW > 0)) CDXLine(p, ca, MOVE, w, cs, ce);        // X cross.
        }
    }

    /**
     * Momentum panel for bar modes. Column w * 4 + 7 holds the close's deviation from its average
     * over up to 26 rows, in units of 1/10000. Example: close 105 against an average of 100 gives
     * 500. Type 1 draws signed bars, a star and the marker.
     */
    private void DRAW06(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k;
        int m, n, ix1;

        long mac1, mac2, mac3;            // average ma.

        if (type == 0) {
            ix1 = 26;
            k = cs + ce;
            for (l = 0; l < k; l++) {
                if (l < ix1) n = l + 1;
                else          n = ix1;
                // close price against its moving average.
                mac1 = 0;
                mac2 = globals.kdat[l][4];
                for (m = l - n + 1; m <= l; m++) {
                    mac1 = mac1 + globals.kdat[m][4];
                }
                mac3 = mac1 / n;

                // When the close equals its average, 0 is stored directly instead of going through
                // the float division.
                if (mac2 == mac3) globals.kdat[l][w * 4 + 7] = 0;
                else               globals.kdat[l][w * 4 + 7] = (int) (((float) (mac2 - mac3) / (float) mac3) * 10000.0f);
            }
            panelBounds[w][2] = 0;
            panelBounds[w][3] = 0;
            for (l = 0; l < ce; l++) {
                k = l + cs;
                // 取最大值.
                if (panelBounds[w][2] < globals.kdat[k][w * 4 + 7]) panelBounds[w][2] = globals.kdat[k][w * 4 + 7];
                // 取最小值.
                if (panelBounds[w][3] > globals.kdat[k][w * 4 + 7]) panelBounds[w][3] = globals.kdat[k][w * 4 + 7];
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);
            if (w < WIN) {
                // panel middle & top & bottom line.
                p.setColor(colors[15]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
                ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
                // panel top bottom line.
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
                ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);

                CDTextSC(p, ca, 0xffff00ff, "股神動能", fontSize, 0, panelBounds[w][0] + fontSize - 2);
            }
        } else {    // DataLine & Bars .
            CDBLineC(p, ca, id, w, 1, cs, ce);
            CDTextSS(p, ca, id, w, 1, fontSize, cs, ce);
            if ((MOVE > 0) || (SHOW > 0)) CDXLine(p, ca, MOVE, w, cs, ce);        // X cross.
        }
    }


    // -- Bar -- //
    private void CDBLine(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce) {
        int vo, vc, vv;            // open close volume.
        int x1, x2, x3, xc, y1, y2, yc;
        int wd, l, k;

        // Draws volume bars for panel w from the inner bottom line up to the row's volume, red
        // when the close is above the open and white otherwise.
        wd = (int) (barStep / barWidthDivisor);        // body whit.
        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        y1 = yc;
        // The zero line is shifted by the panel minimum, so the smallest volume in view has zero
        // height.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vo = globals.kdat[k][1];
            vc = globals.kdat[k][4];
            vv = globals.kdat[k][5];
            x1 = (int) (barStep * l) + xc + 2;    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
            x3 = (x1 + x2) / 2;
            x1 = x3 - wd;
            x2 = x3 + wd;
            y2 = yc - (int) (vv / BASE[w]);
            if (vo < vc) {
                p.setColor(colors[1]);
                p.setStyle(Style.FILL);
                // A zero-width or zero-height rectangle would not show, so a line is drawn instead
                // and a flat bar stays visible.
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y2, x2, y1, p);
                else                          ca.drawLine(x1, y2, x2, y1, p);
            } else if (vo > vc) {
                p.setColor(0xffffffff);
                p.setStyle(Style.FILL);
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y2, x2, y1, p);
                else                          ca.drawLine(x1, y2, x2, y1, p);
            } else {
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y2, x2, y1, p);
                else                          ca.drawLine(x1, y2, x2, y1, p);
            }
        }
    }

    // -- bans -- //
    private void CDBLinebias(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce) {
        int vh, vl, vv;            // high low value.
        int v2;                        // previous value.
        int x1, x2, x3, xc, yc, yh, yl, x4;
        int l, k;

        // For each visible row, draws a double horizontal line when globals.bias2 crosses a level
        // from the previous row: at the high when rising through 2000 (yellow) or 8000 (white),
        // and at the low when falling through 8000 (yellow) or 2000 (white). Each line reaches
        // globals.show slots to the right, clipped at the plot edge.
        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        p.setStrokeWidth(1.618F);
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vh = globals.kdat[k][2];
            vl = globals.kdat[k][3];
            vv = globals.bias2[k];
            // Row 0 is compared with itself, so it can never show a crossing.
            if (k > 0) v2 = globals.bias2[k - 1];
            else        v2 = globals.bias2[k];
            x1 = (int) (barStep * l) + xc + 2;    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
            x3 = (x1 + x2) / 2;
            yh = yc - (int) (vh / BASE[w]);
            yl = yc - (int) (vl / BASE[w]);
            x4 = x3 + (int) (barStep * (globals.show));
            if (x4 > xPositions[1]) x4 = xPositions[1];
            if ((v2 < 2000) && (vv >= 2000)) {
                p.setColor(colors[4]);
                p.setStyle(Style.FILL);
                ca.drawLine(x3, yh, x4, yh, p);
                // The second line one pixel off makes a thicker mark.
                ca.drawLine(x3, yh - 1, x4, yh - 1, p);
            } else if ((v2 >= 8000) && (vv < 8000)) {
                p.setColor(colors[4]);
                p.setStyle(Style.FILL);
                ca.drawLine(x3, yl, x4, yl, p);
                ca.drawLine(x3, yl + 1, x4, yl + 1, p);
            } else if ((v2 < 8000) && (vv >= 8000)) {
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(x3, yh, x4, yh, p);
                ca.drawLine(x3, yh - 1, x4, yh - 1, p);
            } else if ((v2 >= 2000) && (vv < 2000)) {
                p.setColor(colors[0]);
                p.setStyle(Style.FILL);
                ca.drawLine(x3, yl, x4, yl, p);
                ca.drawLine(x3, yl + 1, x4, yl + 1, p);
            }
        }
        p.setStrokeWidth(0.0F);		// resume default 1 pixel.
    }

    private void CDBLineC(final Paint p, final Canvas ca, final int id, final int w, final int i, final int cs, final int ce) {
        int vv;                            // volume with sign.
        int x1, x2, x3, xc, y1, y2, yc;
        int wd, l, k;
        int color1, color2;

        // Draws signed bars of column w * 4 + 6 + i from the zero line: positive values upward in
        // color1, others downward in color2. The colour pair depends on the panel: one colour each
        // for panels 1 to 3, and red and green for any other panel.
        wd = (int) (barStep / barWidthDivisor);        // body whit.
        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        switch (w) {
            case 1:                        // panel color.
                color1 = 0xffffff00;
                color2 = color1;
                break;
            case 2:
                color1 = 0xff00ffff;
                color2 = color1;
                break;
            case 3:
                color1 = 0xffff00ff;
                color2 = color1;
                break;
            default:
                color1 = colors[1];
                color2 = colors[2];
                break;
        }
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vv = globals.kdat[k][w * 4 + 6 + i];
            x1 = (int) (barStep * l) + xc + 2;    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
            x3 = (x1 + x2) / 2;
            x1 = x3 - wd;
            x2 = x3 + wd;
            y1 = yc;
            y2 = yc - (int) (vv / BASE[w]);
            if (vv > 0) {
                p.setColor(color1);
                p.setStyle(Style.FILL_AND_STROKE);
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y2, x2, y1, p);
                else                          ca.drawLine(x1, y2, x2, y1, p);
            } else {
                p.setColor(color2);
                p.setStyle(Style.FILL_AND_STROKE);
                // For negative values y2 lies below the zero line, so the corners are swapped to
                // keep top above bottom.
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y1, x2, y2, p);
                else                          ca.drawLine(x1, y1, x2, y2, p);
            }
        }
    }

    /**
     * Same signed bars as CDBLineC, but always red above zero and green otherwise.
     */
    private void CDBLineV(final Paint p, final Canvas ca, final int id, final int w, final int i, final int cs, final int ce) {
        int vv;                            // volume with sign.
        int x1, x2, x3, xc, y1, y2, yc;
        int wd, l, k;

        wd = (int) (barStep / barWidthDivisor);        // body whit.
        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vv = globals.kdat[k][w * 4 + 6 + i];
            x1 = (int) (barStep * l) + xc + 2;    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
            x3 = (x1 + x2) / 2;
            x1 = x3 - wd;
            x2 = x3 + wd;
            y1 = yc;
            y2 = yc - (int) (vv / BASE[w]);
            if (vv > 0) {
                p.setColor(colors[1]);
                p.setStyle(Style.FILL_AND_STROKE);
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y2, x2, y1, p);
                else                          ca.drawLine(x1, y2, x2, y1, p);
            } else {
                p.setColor(colors[2]);
                p.setStyle(Style.FILL_AND_STROKE);
                if ((x1 != x2) && (y1 != y2)) ca.drawRect(x1, y1, x2, y2, p);
                else                          ca.drawLine(x1, y1, x2, y2, p);
            }
        }
    }

    // -- volume title data -- //
    private void CDTextVI(final Paint p, final Canvas ca, final int v, final int i, final int x, final int y) {
        // Volume text: below 1000000 it is printed as is in six columns; below 100000000 in
        // thousands with a K, so 2345678 becomes " 2345K"; larger values show dashes. Negative
        // values take the first branch.
        p.setTextSize(i);
        p.setColor(0xff00ffff);
        p.setTypeface(Typeface.MONOSPACE);
        String s = null;
        if (v < 1000000) s = String.format("%6d", v);
        else if (v < 100000000) s = String.format("%5dK", v / 1000);
        else         s = "  --  ";
        ca.drawText(s, x, y, p);
    }

    /**
     * Candle panel for bar modes. Type 0 turns the three indicator panels into a trend state and
     * signal for every row, then takes the price range from the visible highs and lows. Type 1
     * draws candles, signal arrows, the signal text and the cross lines.
     */
    private void DRAW01(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        int l, k, m, v;

        if (type == 0) {
            // trend state from the other panels.
            for (l = cs + ce, m = 0, k = 0; k < l; k++) {
                // State = 1 + 4 if panel 1 is positive + 2 if panel 2 is positive + 1 if panel 3
                // is positive, so it ranges from 1 to 8. Example: panels 1 and 3 positive with
                // panel 2 not gives 6. Column w * 4 + 8 (8 for panel 0) keeps it for CDKLine's
                // colours.
                v = 1;
                if (globals.kdat[k][11] > 0) v = v + 4;
                if (globals.kdat[k][15] > 0) v = v + 2;
                if (globals.kdat[k][19] > 0) v = v + 1;
                globals.kdat[k][w * 4 + 8] = v;            // trend state 1...8.
                switch (v) {
                    case 1:
                    case 4:
                    case 5:
                    case 8:
                        // A signal is stored only for states 1, 4, 5 and 8, and only when the
                        // state differs from the last signalled one. m ignores the states in
                        // between, so the sequence 8, 6, 8 signals only the first 8.
                        if (m != v) {
                            m = v;
                            globals.kdat[k][w * 4 + 7] = v;
                        } else {
                            globals.kdat[k][w * 4 + 7] = 0;
                        }
                        break;
                    default:
                        globals.kdat[k][w * 4 + 7] = 0;
                        break;
                }
            }
            // The price range spans the highest high and the lowest low of the visible rows.
            for (l = 0; l < ce; l++) {
                k = l + cs;
                if (l == 0) {
                    panelBounds[w][2] = globals.kdat[k][2];
                    panelBounds[w][3] = globals.kdat[k][3];
                } else {
                    // 取最大值.
                    if (panelBounds[w][2] < globals.kdat[k][2]) panelBounds[w][2] = globals.kdat[k][2];
                    // 取最小值.
                    if (panelBounds[w][3] > globals.kdat[k][3]) panelBounds[w][3] = globals.kdat[k][3];
                }
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);

            // panel middle & top & bottom line.
            p.setColor(colors[15]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
            // panel top bottom line.
            p.setColor(colors[0]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
            ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
            // max high & low text.
            CDTextPI(p, ca, id, panelBounds[w][2], fontSize, 0, panelBounds[w][0] + fontSize - 2);
            CDTextPI(p, ca, id, panelBounds[w][3], fontSize, 0, panelBounds[w][1] - 2);
        } else {    // DataLine & Bars .
            CDKLine(p, ca, id, w, cs, ce);
            CDKLineP(p, ca, id, w, cs, ce);
            CDTextST(p, ca, id, w, 1, fontSize, cs, ce);
            if ((MOVE > 0) || (SHOW > 0)) CDXYLine(p, ca, MOVE, w, cs, ce);        // X Y cross.
        }
    }

    // -- MA lines -- //
    private void CDLLineC(final Paint p, final Canvas ca, final int id, final int w, final int i, final int cs, final int ce) {
        // Joins the points of column w * 4 + 6 + i in colors[i + 4]. Points outside the panel
        // range are skipped and break the line, and xy restarts it at the next point in range, so
        // no segment jumps across a gap.
        int vv, x0 = 0, y0 = 0;        // volume with sign.
        int x1, x2, x3, xc, y2, yc;
        int l, k, xy;

        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        xy = 0;
        p.setStrokeWidth(1.618F);
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vv = globals.kdat[k][w * 4 + 6 + i];
            if ((vv <= panelBounds[w][2]) && (vv >= panelBounds[w][3])) {
                x1 = (int) (barStep * l) + xc + 2;    // left .
                x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
                x3 = (x1 + x2) / 2;
                y2 = yc - (int) (vv / BASE[w]);
                // A new line starts at its own point, so its first segment has zero length.
                if (xy == 0) {
                    x0 = x3;
                    y0 = y2;
                }
                p.setColor(colors[i + 4]);
                p.setStyle(Style.FILL);
                ca.drawLine(x0, y0, x3, y2, p);
                x0 = x3;
                y0 = y2;
                xy = 1;
            } else {
                xy = 0;
            }
        }
        p.setStrokeWidth(0.0F);		// resume default 1 pixel.
    }

    // =================================== component of pannel 1 =================================================
    private void DRAW00(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce, final int type) {
        // Price panel for minute mode. Type 0 takes the range from the visible highs and lows and
        // labels it; type 1 draws the close line (column 4) and the marker.
        int l, k;

        if (type == 0) {
            for (l = 0; l < ce; l++) {
                k = l + cs;
                if (l == 0) {
                    panelBounds[w][2] = globals.kdat[k][2];
                    panelBounds[w][3] = globals.kdat[k][3];
                } else {
                    // 取最大值.
                    if (panelBounds[w][2] < globals.kdat[k][2]) panelBounds[w][2] = globals.kdat[k][2];
                    // 取最小值.
                    if (panelBounds[w][3] > globals.kdat[k][3]) panelBounds[w][3] = globals.kdat[k][3];
                }
            }
            BASE[w] = (float) (panelBounds[w][2] - panelBounds[w][3]) / (float) (panelBounds[w][1] - panelBounds[w][0] - fontSize - fontSize - 4);

            // panel middle & top & bottom line.
            p.setColor(colors[15]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0] + fontSize, viewWidth - 1, panelBounds[w][0] + fontSize, p);
            ca.drawLine(xPositions[0], panelBounds[w][1] - fontSize, viewWidth - 1, panelBounds[w][1] - fontSize, p);
            // panel top bottom line.
            p.setColor(colors[0]);
            p.setStyle(Style.FILL);
            ca.drawLine(xPositions[0], panelBounds[w][0], viewWidth - 1, panelBounds[w][0], p);
            ca.drawLine(xPositions[0], panelBounds[w][1], viewWidth - 1, panelBounds[w][1], p);
            // max high & low text.
            CDTextPI(p, ca, id, panelBounds[w][2], fontSize, 0, panelBounds[w][0] + fontSize - 2);
            CDTextPI(p, ca, id, panelBounds[w][3], fontSize, 0, panelBounds[w][1] - 2);
        } else {    // DataLine & Bars .
            CDLLine(p, ca, id, w, 4, cs, ce);                    // close price line.
            if ((MOVE > 0) || (SHOW > 0)) CDXLine(p, ca, MOVE, w, cs, ce);		// X cross.
        }
    }

    // Kline
    private void CDKLine(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce) {
        // Draws candles for panel w: a body between open and close 2 * wd wide, a wick from high
        // to low at the slot centre, and a white tick at the open. The body colour comes from the
        // trend state in column w * 4 + 8: 6 to 8 red, 5 cyan, 1 and 3 green, 2 and 4 magenta,
        // anything else yellow.
        int vo, vh, vl, vc;            // open high low close.
        int x1, x2, x3, xc, yo, yh, yl, yc, wy;
        int wd, l, k, color;

        wd = (int) (barStep / barWidthDivisor);        // body whit.
        xc = xPositions[0] + 2;
        wy = panelBounds[w][1] - fontSize - 2;            // bottom of vol line.
        wy = wy + (int) (panelBounds[w][3] / BASE[w]);        // base of zero.
        for (l = 0; l < ce; l++) {
            k = l + cs;
            vo = globals.kdat[k][1];
            vh = globals.kdat[k][2];
            vl = globals.kdat[k][3];
            vc = globals.kdat[k][4];
            x1 = (int) (barStep * l) + xc + 2;    // left .
            x2 = (int) (barStep * (l + 1)) + xc - 1;    // right .
            x3 = (x1 + x2) / 2;
            x1 = x3 - wd;
            x2 = x3 + wd;
            yo = wy - (int) (vo / BASE[w]);
            yh = wy - (int) (vh / BASE[w]);
            yl = wy - (int) (vl / BASE[w]);
            yc = wy - (int) (vc / BASE[w]);
            switch (globals.kdat[k][w * 4 + 8]) {
                case 6:
                case 7:
                case 8:
                    color = 0xffff0000;
                    break;
                case 5:
                    color = 0xff00ffff;
                    break;
                case 1:
                case 3:
                    color = 0xff00ff00;
                    break;
                case 2:
                case 4:
                    color = 0xffff00ff;
                    break;
                default:
                    color = 0xffffff00;
                    break;        // yellow
            }
            p.setColor(color);
            p.setStyle(Style.FILL);
            // A flat or zero-width body is drawn as a thicker line so it stays visible.
            if ((x1 != x2) && (yc != yo)) {
                ca.drawRect(x1, yc, x2, yo, p);
            }
            else {
                p.setStrokeWidth(1.618F);
                ca.drawLine(x1, yc, x2, yo, p);
                p.setStrokeWidth(0.0F);		// resume default 1 pixel.
            }
            p.setStrokeWidth(1.618F);
            ca.drawLine(x3, yh, x3, yl, p);
            // The body colour shows trend state rather than direction, so the white open tick is
            // what tells which end of the body is the open.
            p.setColor(0xffffffff);
            ca.drawLine(x1, yo, x2, yo, p);
            p.setStrokeWidth(0.0F);		// resume default 1 pixel.
        }
    }

    /**
     * Marks signal rows from column w * 4 + 7: states 1 and 5 get a down arrow with the high price
     * above the high, and states 4 and 8 an up arrow with the low price below the low, in text two
     * thirds of fontSize starting at the body's left edge.
     */
    private void CDKLineP(final Paint p, final Canvas ca, final int id, final int w, final int cs, final int ce) {
        int vh, vl;				// high low.
        int x1, x2, x3, xc, yh, yl, yc;
        int wd, l, k, color;

        wd = (int) (barStep / barWidthDivisor);		// body whit.
        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;		// bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);	// base of zero.
        for(l=0;l<ce;l++) {
            k=l+cs;
            vh=globals.kdat[k][2];
            vl=globals.kdat[k][3];
            x1=(int)(barStep*l)+xc+2;				// left .
            x2=(int)(barStep*(l+1))+xc-1;			// right .
            x3=(x1+x2)/2;
            x1=x3-wd;
            yh=yc-(int)(vh/BASE[w]);
            yl=yc-(int)(vl/BASE[w]);
            switch (globals.kdat[k][w*4+7]) {
                case 1:
                    color=0xff00ff00;
                    CDTextPSS(p, ca, color, "\u25bc", vh, fontSize * 2 / 3, x1, yh);		// down arrow.
                    break;
                case 4:
                    color=0xffff00ff;
                    // Text y is the baseline, so adding the text height puts the label under the
                    // low instead of over it.
                    CDTextPSS(p, ca, color, "\u25b2", vl, fontSize * 2 / 3, x1, yl + fontSize * 2 / 3);	// up arrow.
                    break;
                case 5:
                    color=0xff00ffff;
                    CDTextPSS(p, ca, color, "\u25bc", vh, fontSize * 2 / 3, x1, yh);		// down arrow.
                    break;
                case 8:
                    color=0xffff0000;
                    CDTextPSS(p, ca, color, "\u25b2", vl, fontSize * 2 / 3, x1, yl + fontSize * 2 / 3);	// up arrow.
                    break;
                default:
                    break;
            }
        }
    }

    // MA lines
    private void CDLLine(final Paint p, final Canvas ca, final int id, final int w, final int i, final int cs, final int ce) {
        // Joins column i (the close when i is 4) of each visible row. Each segment ends at the
        // current row and takes that row's direction: red when the close is above the open, green
        // when below, white when equal.
        int vo, vc, vv, x0 = 0, y0 = 0;
        int x1, x2, x3, xc, y2, yc;
        int l, k, xy;

        xc = xPositions[0] + 2;
        yc = panelBounds[w][1] - fontSize - 2;		// bottom of vol line.
        yc = yc + (int) (panelBounds[w][3] / BASE[w]);	// base of zero.
        xy = 0;
        p.setStrokeWidth(1.618F);
        for(l=0;l<ce;l++) {
            k=l+cs;
            vo=globals.kdat[k][1];
            vc=globals.kdat[k][4];
            vv=globals.kdat[k][i];
            x1=(int)(barStep*l)+xc+2;				// left .
            x2=(int)(barStep*(l+1))+xc-1;			// right .
            x3=(x1+x2)/2;
            y2=yc-(int)(vv/BASE[w]);
            if(xy==0) { x0=x3; y0=y2; }
            if(vo<vc) { p.setColor(colors[1]); p.setStyle(Style.FILL); }
            else if(vo>vc) { p.setColor(colors[2]); p.setStyle(Style.FILL); }
            else     { p.setColor(colors[0]); p.setStyle(Style.FILL); }
            ca.drawLine(x0, y0, x3, y2, p);         // previous point to this point.
            x0=x3; y0=y2;
            xy=1;
        }
        p.setStrokeWidth(0.0F);		// resume default 1 pixel.
    }

    // -- trade value -- //
    private void CDTextPC(final Paint p, final Canvas ca, final int id, final int w, final int i, final int fS, final int cs, final int ce) {
        int l, v;
        int x, y;
        String s = null;

        // Prints column w * 4 + 6 + i of the selected, scrolled or last visible row in colors[i +
        // 4]. Series below 5 go in the top text row at fontWidth * i, and the others in the bottom
        // row at fontWidth * (i - 4).
        if (ce != 0) {
            if (SHOW > 0) {
                l = cs + ce - SHOW;
            } else if (MOVE > 0) {
                l = globals.ktin - MOVE;
            } else {
                l = cs + ce - 1;
            }
            v = globals.kdat[l][w * 4 + 6 + i];
            // Values are in hundredths, with fewer decimals as the magnitude grows: 12345 gives
            // "123.45", -15000 gives "-150.0", 250000 gives "2500.0", and anything from 100000000
            // shows dashes.
            if (v <= -100000) s = String.format("%6d", v / 100);
            else if (v <= -10000) s = String.format("%5.1f", (float) v / 100.0);
            else if (v < 100000) s = String.format("%6.2f", (float) v / 100.0);
            else if (v < 1000000) s = String.format("%6.1f", (float) v / 100.0);
            else if (v < 100000000) s = String.format("%6d", v / 100);
            else         s = "  --  ";
            if (i < 5) {
                x = fontWidth * i;
                y = panelBounds[w][0] + fontSize - 2;
            } else {
                x = fontWidth * (i - 4);
                y = panelBounds[w][1] - 2;
            }
            p.setTextSize(fS);
            p.setColor(colors[i + 4]);
            p.setTypeface(Typeface.MONOSPACE);
            ca.drawText(s, x, y, p);
        }
    }

    // 交叉點記錄.
    private void CDTextSS(final Paint p, final Canvas ca, final int id, final int w, final int i, final int fS, final int cs, final int ce) {
        int l, v;
        int x, y;
        int color1;

        // Draws a star in the top text row of panel w, coloured by the sign of the marked row's
        // value: red positive, green negative, white zero. The marked row is chosen as in
        // CDTextPC.
        if (ce != 0) {
            if (SHOW > 0) {
                l = cs + ce - SHOW;
            } else if (MOVE > 0) {
                l = globals.ktin - MOVE;
            } else {
                l = cs + ce - 1;
            }
            v = globals.kdat[l][w * 4 + 6 + i];
            if (v > 0) {
                color1 = colors[1];
            } else if (v < 0) {
                color1 = colors[2];
            } else {
                color1 = colors[0];
            }
            if (i < 5) {
                x = fontWidth * i;
                y = panelBounds[w][0] + fontSize - 2;
            } else {
                x = fontWidth * (i - 4);
                y = panelBounds[w][1] - 2;
            }
            p.setTextSize(fS);
            p.setColor(color1);
            p.setTypeface(Typeface.MONOSPACE);
            ca.drawText("★", x, y, p);
        }
    }

    /**
     * Prints a fixed phrase for the marked row's signal in column w * 4 + 6 + i, with one phrase
     * and colour each for 1, 4, 5 and 8, matching the arrows CDKLineP draws. Other values draw
     * nothing.
     */
    private void CDTextST(final Paint p, final Canvas ca, final int id, final int w, final int i, final int fS, final int cs, final int ce) {
        int l, v;
        int x, y;
        int color1;

        if (ce != 0) {
            if (SHOW > 0) {
                l = cs + ce - SHOW;
            } else if (MOVE > 0) {
                l = globals.ktin - MOVE;
            } else {
                l = cs + ce - 1;
            }
            v = globals.kdat[l][w * 4 + 6 + i];
            if (v > 0) {
                x = fontWidth * i;
                y = panelBounds[w][0] + fontSize - 2;
                switch (v) {
                    case 1:
                        color1 = 0xff00ff00;
                        p.setTextSize(fS);
                        p.setColor(color1);
                        p.setTypeface(Typeface.MONOSPACE);
                        ca.drawText("三線翻空賣出清且放空", x, y, p);
                        break;
                    case 4:
                        color1 = 0xffff00ff;
                        p.setTextSize(fS);
                        p.setColor(color1);
                        p.setTypeface(Typeface.MONOSPACE);
                        ca.drawText("買二分之一", x, y, p);
                        break;
                    case 5:
                        color1 = 0xff00ffff;
                        p.setTextSize(fS);
                        p.setColor(color1);
                        p.setTypeface(Typeface.MONOSPACE);
                        ca.drawText("賣二分之一", x, y, p);
                        break;
                    case 8:
                        color1 = 0xffff0000;
                        p.setTextSize(fS);
                        p.setColor(color1);
                        p.setTypeface(Typeface.MONOSPACE);
                        ca.drawText("三線翻多買加碼", x, y, p);
                        break;
                }
            }
        }
    }

    // price text with sign.
    private void CDTextPS(final Paint p, final Canvas ca, final int cc, final int v, final int i, final int x, final int y) {
        String s = null;

        // Same hundredths bands as CDTextPC, but values at or below -1000000 show dashes and the
        // large negative band prints no decimals.
        if (v <= -1000000) s = "  --  ";
        else if (v <= -100000) s = String.format("%6.0f", (float) v / 100.0);
        else if (v <= -10000) s = String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000) s = String.format("%6.2f", (float) v / 100.0);
        else if (v < 1000000) s = String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000000) s = String.format("%6d", v / 100);
        else         s = "  --  ";
        p.setTextSize(i);
        p.setColor(cc);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(s, x, y, p);
    }

    /**
     * The CDTextPS format with the symbol ss in front; CDKLineP uses it for the arrow labels.
     */
    private void CDTextPSS(final Paint p, final Canvas ca, final int cc, String ss, final int v, final int i, final int x, final int y) {
        String s = null;

        if (v <= -1000000) s = ss + "  --  ";
        else if (v <= -100000) s = ss+String.format("%6.0f", (float) v / 100.0);
        else if (v <= -10000) s = ss+String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000) s = ss+String.format("%6.2f", (float) v / 100.0);
        else if (v < 1000000) s = ss+String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000000) s = ss+String.format("%6d", v / 100);
        else         s = ss+"  --  ";
        p.setTextSize(i);
        p.setColor(cc);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(s, x, y, p);
    }

    /**
     * Prints a labelled price: ti picks one of five labels (onDraw passes 3 for the current price,
     * 0, 1 and 2 for open, high and low). 0 shows dashes, 12345 gives "123.45", 123456 gives
     * "1234.6" and 12345678 gives "123456".
     */
    private void CDTextPCT(final Paint p, final Canvas ca, final int ci, final int ti, final int v, final int i, final int x, final int y) {
        String s1[]={" 開:", " 高:", " 低:", " 收:", " 量:"};
        String s = null, s2;

        p.setTextSize(i);
        p.setColor(ci);
        p.setTypeface(Typeface.MONOSPACE);
        if (v == 0) s = "  --  ";
        else if (v < 100000) s = String.format("%6.2f", (float) v / 100.0);
        else if (v < 1000000) s = String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000000) s = String.format("%6d", v / 100);
        else         s = "  --  ";
        s2=s1[ti]+s;
        ca.drawText(s2, x, y, p);
    }

    // -- price title data -- //
    private void CDTextPI(final Paint p, final Canvas ca, final int id, final int v, final int i, final int x, final int y) {
        String s = null;

        p.setTextSize(i);
        // The colour comes from comparing v with globals.yes[id]: red above it and green below it.
        // When v equals globals.up[id] or globals.dn[id], the field is filled with a red or green
        // box and the text is drawn in white or black. When there is no positive reference or v is
        // not positive, the text is white.
        if (globals.yes[id] > 0) {
            if (v > 0) {
                if (v > globals.yes[id]) {
                    if (v == globals.up[id]) {
                        p.setColor(colors[1]);
                        p.setStyle(Style.FILL);
                        ca.drawRect(x, y - fontSize + 3, fontWidth + x, y + 1, p);
                        p.setColor(0xffffffff);
                    } else {
                        p.setColor(colors[1]);
                    }
                } else if (v < globals.yes[id]) {
                    if (v == globals.dn[id]) {
                        p.setColor(colors[2]);
                        p.setStyle(Style.FILL);
                        ca.drawRect(x, y - fontSize + 3, fontWidth + x, y + 1, p);
                        p.setColor(0xff000000);
                    } else {
                        p.setColor(colors[2]);
                    }
                } else {
                    p.setColor(colors[0]);
                }
            } else {
                p.setColor(colors[0]);
            }
        } else {
            p.setColor(colors[0]);
        }
        p.setTypeface(Typeface.MONOSPACE);
        // Zero prints as dashes, and a negative value falls into the two-decimal band.
        if (v == 0) s = "  --  ";
        else if (v < 100000) s = String.format("%6.2f", (float) v / 100.0);
        else if (v < 1000000) s = String.format("%6.1f", (float) v / 100.0);
        else if (v < 100000000) s = String.format("%6d", v / 100);
        else         s = "  --  ";
        ca.drawText(s, x, y, p);
    }

    // -- volume title data -- //
    private void CDTextV(final Paint p, final Canvas ca, final int id, final int i, final int x, final int y) {
        String s = null;

        p.setTextSize(i);
        p.setColor(0xff00ffff);
        p.setTypeface(Typeface.MONOSPACE);
        if (globals.vol[id] < 1000000) s = String.format("%6d", globals.vol[id]);
        else if (globals.vol[id] < 100000000) s = String.format("%5dK", globals.vol[id] / 1000);
        else         s = "  --  ";
        ca.drawText(s, x, y, p);
    }

    // -- busines Value -- //
    private void CDTextB(final Paint p, final Canvas ca, final int id, final int i, final int x, final int y) {
        // Prints the difference between globals.deal and globals.yes with a leading '+', '-' or
        // '='. Example: 10250 against 10000 gives vv 250 and the text "+ 2.50". When either value
        // is not positive, the field shows dashes.
        String s = null;
        byte sign = 0;
        int vv;

        p.setTextSize(i);
        if ((globals.yes[id] > 0) && (globals.deal[id] > 0)) {
            if (globals.deal[id] > globals.yes[id]) {
                vv = globals.deal[id] - globals.yes[id];
                sign = 43;			// +
                p.setColor(colors[1]);
            } else if (globals.deal[id] < globals.yes[id]) {
                vv = globals.yes[id] - globals.deal[id];
                sign = 45;			// -
                p.setColor(colors[2]);

            } else {
                vv = 0;
                sign = 61;			// =
                p.setColor(colors[0]);
            }
            if (vv < 10000) {
                s = String.format("%c%5.2f", sign, (float) vv / 100.0);
            } else if (vv < 100000) {
                s = String.format("%c%5.1f", sign, (float) vv / 100.0);
            } else if (globals.deal[id] < 10000000) {
                s = String.format("%c%5d", sign, vv / 100);
            } else {
                s = "  --  ";
            }
        } else {
            s = "  --  ";
            p.setColor(colors[0]);
        }
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(s, x, y, p);
    }

    // -- trade value -- //
    private void CDTextP(final Paint p, final Canvas ca, final int id, final int i, final int x, final int y) {
        String s = null;
        p.setTextSize(i);
        if (globals.yes[id] > 0) {
            if (globals.deal[id] > 0) {
                if (globals.deal[id] > globals.yes[id]) {
                    p.setColor(colors[1]);
                } else if (globals.deal[id] < globals.yes[id]) {
                    p.setColor(colors[2]);
                } else {
                    p.setColor(colors[0]);
                }
            } else {
                p.setColor(colors[0]);
            }
        } else {
            p.setColor(colors[0]);
        }
        p.setTypeface(Typeface.MONOSPACE);
        if (globals.deal[id] == 0) s = "  --  ";
        else if (globals.deal[id] < 100000) s = String.format("%6.2f", (float) globals.deal[id] / 100.0);
        else if (globals.deal[id] < 1000000) s = String.format("%6.1f", (float) globals.deal[id] / 100.0);
        else if (globals.deal[id] < 100000000) s = String.format("%6d", globals.deal[id] / 100);
        else         s = "  --  ";
        ca.drawText(s, x, y, p);
    }


    // -- stock abbreviation -- //
    private void CDTextS(final Paint p, final Canvas ca, final int id, final int i, final int x, final int y) {
        p.setTextSize(i);
        p.setColor(colors[4]);
        p.setTypeface(Typeface.MONOSPACE);
        // A name that starts with this fixed prefix is replaced by a fixed label; any other name
        // is printed as stored.
        if (globals.StockNameS[id].indexOf("台股指") == 0) ca.drawText("大　盤", x, y, p);
        else         ca.drawText(globals.StockNameS[id], x, y, p);
    }

    // -- colored text -- //
    private void CDTextSC(final Paint p, final Canvas ca, final int cc, final String text, final int i, final int x, final int y) {
        p.setTextSize(i);
        p.setColor(cc);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(text, x, y, p);
    }

    // -- stock code -- //
    private void CDTextC(final Paint p, final Canvas ca, final int id, final int i, final int x, final int y) {
        p.setTextSize(i);
        p.setColor(colors[0]);
        p.setTypeface(Typeface.MONOSPACE);
        ca.drawText(globals.StockCodeS[id], x, y, p);
    }

    // -- build the bar data (kdat) from history and today's ticks -- //
    private int DONOWKL(final int id, final int w) {
        // Rebuilds globals.kdat and returns its row count. It copies every history row from
        // globals.fdat, and when the last history date is before globals.KDate it adds the current
        // period: for day, week and month bars one row from the stock's open, high, low, price and
        // volume, and for minute modes one row per w one-minute bars built from the tick list.
        // Columns are 0 time, 1 open, 2 high, 3 low, 4 close, 5 volume and 6 date.
        int j, k, l, m, n, i, fdate, kt;
        int ts, te, clo, count, tday, tope, thig, tlow, tclo, tvol, gdat, tmin0, tmin1;

        // kt picks the tradeMinutes row by comparing the class byte and the code bytes against
        // fixed byte values; only rows 0, 1 and 2 can be chosen here.
        if (globals.TblClass[id] == (byte) (0x80)) {
            if (globals.StockCode[id][1] == (byte) (0x31)) {
                if (globals.StockCode[id][2] < (byte) (0x32)) kt = 2;
                else if ((globals.StockCode[id][2] == (byte) (0x32)) && (globals.StockCode[id][3] < (byte) (0x36))) kt = 2;
                else kt = 1;
            } else kt = 1;
        } else kt = 0;

        // In minute mode one slot is one minute of the session, so WDAY becomes the session length
        // (270 for row 0).
        if (WTYPE == 0) WDAY = tradeMinutes[kt][4];

        j = 0;
        l = 0;

        fdate = 0;
        // After the loop i equals fkin, the row after the last copied one, and fdate is the last
        // history date (0 when there is no history).
        for (i = 0; i < globals.fkin; i++) {	// i are sum of date entries.
            globals.kdat[i][0] = globals.fdat[i][0];
            globals.kdat[i][1] = globals.fdat[i][1];
            globals.kdat[i][2] = globals.fdat[i][2];
            globals.kdat[i][3] = globals.fdat[i][3];
            globals.kdat[i][4] = globals.fdat[i][4];
            globals.kdat[i][5] = globals.fdat[i][5];
            globals.kdat[i][6] = globals.fdat[i][6];
            fdate = globals.kdat[i][6];
        }
        // If the history already includes globals.KDate, nothing is added and only history is
        // shown.
        if (fdate < globals.KDate) {				// before today.
            // in case of day ticks. WTYPE 7,8,9
            if (WTYPE > 6) {
                // The current period is added only once there is a price.
                if (globals.deal[id] > 0) {
                    // A true result starts a new period bar and any other result merges into the
                    // last row. The mode passed is WTYPE-7: 0 daily, 1 weekly, 2 monthly. For
                    // weekly bars a gap of 7 days or more by DiffDate also counts as a new week.
                    if (CheckDate(WTYPE - 7, fdate, globals.KDate)) {
                        // add a new bar with the current price.
                        i++;
                        // A new period row gets the time 900 and today's date; i is advanced first
                        // so that i - 1 is the new row.
                        globals.kdat[i - 1][0] = 900;
                        globals.kdat[i - 1][1] = globals.open[id];
                        globals.kdat[i - 1][2] = globals.high[id];
                        globals.kdat[i - 1][3] = globals.low[id];
                        globals.kdat[i - 1][4] = globals.deal[id];
                        globals.kdat[i - 1][5] = globals.vol[id];
                        globals.kdat[i - 1][6] = globals.KDate;
                    } else {
                        // update the last bar with the current price.
                        globals.kdat[i - 1][0] = 900;
                        if (globals.kdat[i - 1][2] < globals.high[id]) globals.kdat[i - 1][2] = globals.high[id];
                        if (globals.kdat[i - 1][3] > globals.low[id]) globals.kdat[i - 1][3] = globals.low[id];
                        globals.kdat[i - 1][4] = globals.deal[id];
                        // Merging into the last period row widens its high and low, takes the
                        // current price as close and adds the volume.
                        globals.kdat[i - 1][5] = globals.kdat[i - 1][5] + globals.vol[id];
                        globals.kdat[i - 1][6] = globals.KDate;
                    }
                }
            } else {    // in case of minutes ticks. WTYPE 0...6
                ts = tradeMinutes[kt][0];                    // start
                // During trading (InTrade 50) bars are built up to the session end; otherwise up
                // to the current clock minute + 1, capped at the end. Example: Hour 10 and Min 15
                // give te = 616, so minutes 540 to 615 are built.
                if (globals.InTrade == 50) te = tradeMinutes[kt][1];	        // at trading time.
                else          te = globals.Hour * 60 + globals.Min + 1;    // out of trading time.
                if (te > tradeMinutes[kt][1]) te = tradeMinutes[kt][1];
                // clo carries the last known price forward, starting from globals.yes, so a minute
                // without ticks becomes a flat bar at that price with zero volume.
                clo = globals.yes[id];
                count = globals.tkin;
                for (m = ts; m < te; m++) {
                    n = 0;
                    // The default time label is the end of minute m as hhmm: m = 540 gives 541,
                    // which is 901.
                    tday = (m + 1) / 60 * 100 + (m + 1) % 60;
                    tope = clo;
                    thig = clo;
                    tlow = clo;
                    tclo = clo;
                    tvol = 0;
                    // Ticks are scanned from l, where the previous minute stopped, and the scan
                    // ends at the first valid tick after minute m. This needs the tick list in
                    // time order.
                    for (k = l; k < count; k++) {
                        if (globals.tick[k][3] > 0) {                                        // deal data valid ?
                            gdat = globals.tick[k][0];                                        // hhmmss ,the tick's time.
                            // hhmmss to minutes after midnight: 93015 gives 9 * 60 + 30 = 570.
                            // Ticks at or after the session end are counted in the last minute.
                            tmin0 = gdat / 10000 * 60 + gdat / 100 % 100;                    // tick's minutes.
                            if (tmin0 >= tradeMinutes[kt][1]) tmin0 = tradeMinutes[kt][1] - 1;
                            if (tmin0 > m) break;
                            tmin1 = tmin0 + 1;
                            clo = globals.tick[k][3];                                        // deal price.
                            if (n == 0) {                                                        // first price put as open price.
                                tday = tmin1 / 60 * 100 + tmin1 % 60;
                                tope = clo;
                                thig = clo;
                                tlow = clo;
                                tclo = clo;
                                tvol = globals.tick[k][4];
                                n++;
                            } else {
                                tday = tmin1 / 60 * 100 + tmin1 % 60;
                                if (clo > thig) thig = clo;
                                if (clo < tlow) tlow = clo;
                                tclo = clo;
                                tvol = tvol + globals.tick[k][4];
                                n++;
                            }
                        }
                    }
                    // The next minute resumes from the first tick not consumed here.
                    l = k;
                    // merge every w minutes into one bar.
                    if (j == 0) {
                        i++;
                        j++;
                        globals.kdat[i - 1][0] = tday;                        // base data time.
                        globals.kdat[i - 1][1] = tope;                        // base data open.
                        globals.kdat[i - 1][2] = thig;                        // base data high
                        globals.kdat[i - 1][3] = tlow;                        // base data low
                        globals.kdat[i - 1][4] = tclo;                        // base data close = latest price.
                        globals.kdat[i - 1][5] = tvol;                        // base data volume.
                        globals.kdat[i - 1][6] = globals.KDate;
                        if (j >= w) j = 0;
                    } else {
                        j++;
                        globals.kdat[i - 1][0] = tday;
                        if (thig > globals.kdat[i - 1][2]) globals.kdat[i - 1][2] = thig;    // base data high
                        if (tlow < globals.kdat[i - 1][3]) globals.kdat[i - 1][3] = tlow;    // base data low
                        globals.kdat[i - 1][4] = tclo;                                                // base data close = latest price.
                        globals.kdat[i - 1][5] = globals.kdat[i - 1][5] + tvol;                // base data volume.
                        globals.kdat[i - 1][6] = globals.KDate;
                        if (j >= w) j = 0;
                    }
                }
            }
        }
        return i;
    }

    // Check if date2 starts a new bar after date1.
    private boolean CheckDate(int i, int date1, int date2) {
        // i 0:daily; 1:weekly; 2:monthly; 3:yearly.
        // Use the julian date to check if above the 7 difference.
        return (((i == 0) && (date2 != date1))
                || ((i == 1) && (DayofWeek(date2) <= DayofWeek(date1)))
                || ((i == 1) && (DiffDate(date1, date2) >= 7))
                || ((i == 2) && (date1 % 10000 / 100 != date2 % 10000 / 100))
                || ((i == 3) && (date1 / 10000 != date2 / 10000)));
    }

    // Calculate the date diff in days.
    private int DiffDate(int d1, int d2) {
        // Difference in days between two yyyymmdd dates, from CnvDate's day numbers; CheckDate
        // treats 7 or more as a new week.
        long dat1 = CnvDate(d1);
        long dat2 = CnvDate(d2);

        return (int) (dat2 - dat1);
    }

    // JulianDate Calculation
    private long CnvDate(int d1) {
        // Converts yyyymmdd to a Gregorian day count. Years are shifted to start in March, so any
        // leap day falls at the end of the year, and the count adds 146097/4 days per century,
        // 1461/4 per year within the century, (153 * month + 2) / 5 days before the month, the
        // day, and a constant offset. Only differences of these numbers are used here.
        long result1;
        long result2, result3;
        long yyy = (long) (d1 / 10000);
        long mmm = (long) ((d1 % 10000) / 100);
        long ddd = (long) (d1 % 100);
        long ctmp, ytmp, mtmp, dtmp;

        // January and February count as months 10 and 11 of the previous year.
        if (mmm > 2) {
            mtmp = mmm - 3;
            ytmp = yyy;
        } else {
            mtmp = mmm + 9;
            ytmp = yyy - 1;
        }
        ctmp = (ytmp / 100);
        dtmp = (ytmp - 100 * ctmp);
        // Integer division rounds the quarter days, which is what brings in the leap days.
        result1 = (146097 * ctmp / 4);
        result2 = (1461 * dtmp / 4);
        result3 = ((153 * mtmp + 2) / 5);

        return result1 + ddd + result2 + 1721119 + result3;
    }

    // Calculate the day of week, 0...6
    private int DayofWeek(int date2) {
        // Weekday 0 to 6 of a yyyymmdd date by a congruence on a March-based year. CheckDate
        // starts a new week when this number does not increase from one date to the next.
        int n;
        int yyy = date2 / 10000;
        int mmm = (date2 % 10000) / 100;
        int ddd = date2 % 100;
        int ctmp, ytmp, mtmp, dtmp;

        if (mmm > 2) {
            mtmp = mmm - 2;
            ytmp = yyy;
        } else {
            mtmp = mmm + 10;
            ytmp = yyy - 1;
        }
        ctmp = (ytmp / 100);
        dtmp = (ytmp - 100 * ctmp);
        // 77 is a multiple of 7, so it does not change the result; it only keeps n positive before
        // the modulo.
        n = ddd + (mtmp * 13 - 1) / 5 + dtmp + dtmp / 4 + ctmp / 4 - ctmp - ctmp + 77;
        // The same as n % 7 for the positive n produced above.
        return n - (n / 7) * 7;
    }

    /**
     * MACD on the weighted price (2 * close + high + low) / 4. It fills globals.macddif (fast EMA
     * minus slow EMA, periods ma1 and ma2) and globals.macddea (an EMA of that difference with
     * period ma3) from row max(ma1, ma2, ma3) to the last row, and keeps their combined extremes
     * in macdup and macddn. Nothing is computed unless there are at least that many rows plus 3.
     */
    void lowcalmacd(int ma1, int ma2, int ma3) {
        int i, d, day, mm, ema1 = 0, ema2 = 0;
        int DatLen;
        int maxma = 0;

        globals.Value268 = 0;
        DatLen = globals.ktin;
        maxma = ma1;
        if (maxma < ma2) maxma = ma2;
        if (maxma < ma3) maxma = ma3;
        if (DatLen >= maxma + 3) {
            // Starting at the longest period guarantees that the seed windows below have enough
            // rows behind them.
            for (day = maxma; day < DatLen; day++) {
                if (day == maxma) {
                    ema1 = ema2 = 0;
                    // The first averages are seeded from the ma rows from d up to this day.
                    d = day - ma1 + 1;
                    for (i = 0; i < ma1; i++) {
                        mm = (globals.kdat[d + i][4] * 2 + globals.kdat[d + i][2] + globals.kdat[d + i][3]) / 4;
                        if (i == 0) ema1 = mm;
                        else ema1 = (int) ((float) ema1 * (ma1 - 1) / (ma1 + 1) + mm * 2.0f / (ma1 + 1));
                    }
                    d = day - ma2 + 1;
                    for (i = 0; i < ma2; i++) {
                        mm = (globals.kdat[d + i][4] * 2 + globals.kdat[d + i][2] + globals.kdat[d + i][3]) / 4;
                        if (i == 0) ema2 = mm;
                        else ema2 = (int) ((float) ema2 * (ma2 - 1) / (ma2 + 1) + mm * 2.0f / (ma2 + 1));
                    }
                    globals.macddif[day] = ema1 - ema2;
                    // The signal line starts equal to the difference on the first day.
                    globals.macddea[day] = globals.macddif[day];
                    globals.macdup = globals.macddn = globals.macddif[day];
                    if (globals.macdup < globals.macddea[day]) globals.macdup = globals.macddea[day];
                    if (globals.macddn > globals.macddea[day]) globals.macddn = globals.macddea[day];
                } else {
                    mm = (globals.kdat[day][4] * 2 + globals.kdat[day][2] + globals.kdat[day][3]) / 4;
                    ema1 = (int) ((float) ema1 * (ma1 - 1) / (ma1 + 1) + mm * 2.0f / (ma1 + 1));
                    ema2 = (int) ((float) ema2 * (ma2 - 1) / (ma2 + 1) + mm * 2.0f / (ma2 + 1));
                    globals.macddif[day] = ema1 - ema2;
                    // Later days advance both EMAs by one row and smooth the signal line with
                    // period ma3.
                    globals.macddea[day] = (int) ((float) globals.macddea[day - 1] * (ma3 - 1) / (ma3 + 1) + globals.macddif[day] * 2.0f / (ma3 + 1));
                    if (globals.macdup < globals.macddif[day]) globals.macdup = globals.macddif[day];
                    if (globals.macddn > globals.macddif[day]) globals.macddn = globals.macddif[day];
                    if (globals.macdup < globals.macddea[day]) globals.macdup = globals.macddea[day];
                    if (globals.macddn > globals.macddea[day]) globals.macddn = globals.macddea[day];
                }
            }
        }
    }
}
