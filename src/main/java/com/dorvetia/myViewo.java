/*
 * Draws a stock chart view made of a header showing the selected bar's values, a price panel, a
 * volume panel, a date-time axis, an optional order-book and tick list, and a row of touch keys.
 * The price panel is a line chart when windowType is 0 and candles with 25/50/100/200-bar averages
 * otherwise. Each onDraw either rebuilds globals.kdat from history rows plus ticks through
 * DONOWKL, or reuses the bars already there while a cursor is active. Each panel's DRAW method is
 * called twice: type 0 computes averages and the value range into rowBounds and priceScales, and
 * type 1 plots using them, so type 0 must run first. Touches change moveOffset, showIndex or
 * dayScale and then invalidate. A background thread also invalidates once a second through a
 * Handler.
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
import android.view.MotionEvent;
import android.view.View;

public class myViewo extends View
{
	/**
	 * One Paint shared by every draw helper. Each helper sets its own colour, size, style and
	 * typeface before drawing, and helpers that widen the stroke set it back to 0 afterwards so
	 * the next helper starts with hairlines.
	 */
	Paint paint = new Paint();
	/**
	 * moveOffset is the key cursor, counted in bars back from the newest, where 1 is the newest
	 * bar and 0 means no cursor. showIndex is the touch cursor, counted back from the right end of
	 * the visible window, where 1 is the rightmost slot; wherever both are set, showIndex is
	 * checked first.
	 */
	private int moveOffset = 0 , showIndex = 0;
	/**
	 * windowBars is the number of bar slots across the width. windowType indexes periodMinutes and
	 * timeframeLabels: 0 draws the one-minute line chart, 1 to 6 build intraday bars from ticks,
	 * and 7 to 9 take the CheckDate path.
	 */
	private int windowBars , windowType;
	private int panelCount;
	private float barSpacing;
	/**
	 * Zoom inputs. onDraw computes windowBars as (W-6)*pixelsPerDay/(W*dayScale), so with dayScale
	 * 9 a 1080-wide view gets (1074/4.5)/9 = 26 bars.
	 */
	private float pixelsPerDay = 240.0F;
	private int dayScale = 9;
	/**
	 * Candle and volume-bar half width is barSpacing/barRatio, so a body covers about 89% of its
	 * slot.
	 */
	private float barRatio = 2.25f;
	/**
	 * Only entries 0 and 1 are used, as the left and right plot edges.
	 */
	private int[] xBounds = new int[4];
	private int[] yBounds = new int[5];
	/**
	 * Per panel: [0] top pixel, [1] bottom pixel, [2] largest value and [3] smallest value in the
	 * visible bars.
	 */
	private int[][] rowBounds = new int[4][4];
	/**
	 * Value units per pixel for each panel, set by the type 0 pass of the panel's DRAW method.
	 */
	private float[] priceScales = new float[4];
	private float rowHeight;
	private int chartHeight;
	private int listTop;
	private int fontSize, fontWidth, fontHeight;
	private int stockId;
	private int viewWidth, viewHeight;
	/**
	 * DONOWKL picks a row with kt. Column 0 is the session start and column 1 the session end,
	 * both minute-of-day values compared against Hour*60+Min. Column 4 becomes windowBars in line
	 * mode.
	 */
	private int[][] sessionTimes =
		{{540, 810, 810, 810, 270}, {525, 825, 825, 825, 300}, {525, 830, 830, 830, 305}, {525, 830, 885, 1375, 795}, {360, 1440, 1440, 1800, 1440},{ 525, 825, 825, 825, 300 }};
	/**
	 * Minutes merged into one intraday bar, indexed by windowType. The entries for 7 to 9 reach
	 * DONOWKL, but that method only uses this value in its tick branch.
	 */
	private int[] periodMinutes =
			{ 1, 5, 10, 15, 20, 30, 60, 1440, 1440, 1440 };

	/**
	 * One label per order-book line, drawn between the paired rows by CDText5C.
	 */
	private String[] buyLabels = {"買一賣", "買二賣", "買三賣", "買四賣", "買五賣" };
	private String[] timeframeLabels = {"走勢", "五分", "10分", "15分", "20分", "30分", "60分", "日線", "週線", "月線" };
	/**
	 * Set by the constructor. onTouchEvent divides the width by the same value CDKey uses to lay
	 * out keys, so drawn keys and hit areas line up.
	 */
	private int keyCount = 7;
	private String[] keyLabels = {"放大", "縮小 ", " 一 ", " 五 ", " 八 ", "取消", "左移", "右移", "    " };
	/**
	 * Index 0 is used for flat values, 1 for rises and 2 for falls. Indices 5 to 8 colour the
	 * average lines and legends through i+4, and 15 is the translucent grid colour.
	 */
	private int[] colors = {0xffffffff, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00,
			0xff00dddd, 0xffdd00dd, 0xffdddd00, 0xffdddddd,0xff003a3a, 0xff3a003a,
			0xff3a3a00, 0xff00ffff, 0x80ff0000, 0x8000ff00, 0x800000ff };

	/**
	 * Line mode gets 6 keys and candle modes get 8; both use two panels.
	 */
	public	myViewo(Context context,int wday,int wtype) 
	{
		super(context);
		
		this.windowBars = wday;
		this.windowType = wtype;
		if (this.windowType == 0) {
			this.keyCount = 6;
			this.panelCount = 2;
		} 
		else 
		{
			this.keyCount = 8;
			this.panelCount = 2;
		}

		// The timer starts as soon as the view exists and runs until onDetachedFromWindow
		// interrupts it.
		timer = new Thread(mRunnable);
		timer.setPriority(Thread.MAX_PRIORITY);
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// Interrupting wakes the sleep in mRunnable, which then returns. Without this the thread
		// would keep posting repaints for a detached view.
		timer.interrupt();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int bars , start , end;
		stockId = globals.tkid;
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();

		// While a cursor is active, the bar set is not rebuilt. This keeps the indices stored in
		// moveOffset and showIndex pointing at the same bars between repaints.
		if ((this.moveOffset > 0) || (this.showIndex > 0)) 
		{
			bars = globals.ktin;
			if (this.windowType > 0) {
				// Candle windows recompute the slot count so zoom changes apply. Line mode keeps
				// the session width set by the last DONOWKL call.
				this.windowBars = (int) ((this.viewWidth-6) / (this.viewWidth / this.pixelsPerDay) / this.dayScale);
			}
			if (bars > this.windowBars) {
				end = this.windowBars;
				// When the key cursor lies beyond one page, the window starts at the cursor bar,
				// putting it in the leftmost slot. For example, with 100 bars, 26 slots and
				// moveOffset 30, start is 70 and bars 70 to 95 are shown.
				if (this.moveOffset > end) {
					start = bars - this.moveOffset;
				}
				else 
				{
					start = bars - end;
				}
				
			} 
			else 
			{
				// With fewer bars than slots, everything from bar 0 is shown and the right side
				// stays empty.
				start = 0;
				end = bars;
			}
			
		} 
		else  
		{
			// This must run before DONOWKL, because in line mode DONOWKL overwrites windowBars
			// with the session width.
			this.windowBars = (int) ((this.viewWidth-6) / (this.viewWidth / this.pixelsPerDay) / this.dayScale);
			bars = DONOWKL(stockId , periodMinutes[this.windowType]);
			// Published so onTouchEvent and the cursor branch above see the count of the bars just
			// built.
			globals.ktin = bars;
			if (bars > this.windowBars) 
			{
				start = bars - this.windowBars;
				end = this.windowBars;
			} 
			else 
			{
				start = 0;
				end = bars;
			}
		}
		
		// chartHeight starts as the shorter side, which sets the text scale below.
		if (this.viewWidth > this.viewHeight) 
		{
			this.chartHeight = this.viewHeight;
		} 
		else 
		{
			this.chartHeight = this.viewWidth;
		}
		
		// fontWidth is one fifth of the shorter side and fontSize one twentieth. On a 1080x1920
		// view this gives 216 and 54.
		this.fontSize = chartHeight / 5;
		this.fontWidth = fontSize;
		this.fontSize = this.fontWidth / 4;
		this.fontHeight = fontSize+4;
		
		// listTop reserves eight text rows at the bottom. In portrait 1920 high this is 1487,
		// which is at least 1080, so the chart ends at 1487 and the list is drawn below. With a
		// height of 1080 and fontSize 54, listTop is 647, below 1080, so the chart fills the whole
		// height and no list is drawn.
		this.listTop = this.viewHeight - (this.fontSize * 8) - 1;
		if (this.listTop < this.chartHeight) 
		{
			this.chartHeight = this.viewHeight;
		} 
		else 
		{
			this.chartHeight = this.listTop;
		}
		this.xBounds[0] = 1;
		this.xBounds[1] = this.viewWidth - 1;
		// On a 1080-wide view with 26 slots, each slot is (1079-1-4)/26, about 41.3 pixels.
		this.barSpacing = (float) (this.xBounds[1] - this.xBounds[0] - 4) / this.windowBars;
		// Two header text lines sit above yBounds[0]. The date axis lies between yBounds[3] and
		// yBounds[4]. Touches below yBounds[3] count as key presses, or below the order book and
		// tick list when those are drawn.
		this.yBounds[0] = this.fontSize + this.fontSize+4;
		this.yBounds[3] = this.chartHeight - (this.fontSize * 2) - 8;
		this.yBounds[4] = this.chartHeight - this.fontSize - 1 - 8;
		// The band between yBounds[0] and yBounds[3] is split into three rows. Continuing the
		// portrait example: yBounds[0] is 112, yBounds[3] is 1371 and rowHeight is 419.67.
		this.rowHeight = (float) (this.yBounds[3] - this.yBounds[0]) / 3.0f;
		this.yBounds[1] = (int) (this.rowHeight) + this.yBounds[0];
		this.yBounds[2] = (int) (this.rowHeight) + this.yBounds[1];
		// Panel 0 takes two rows and panel 1 one, each panel starting where the previous one ends.
		// In the example, panel 0 spans 112 to 950 and panel 1 spans 950 to 1369.
		for (int i = 0; i < this.panelCount; i++) 
		{
			if (i == 0) 
			{
				this.rowBounds[i][0] = this.yBounds[0];
				this.rowBounds[i][1] = (int) (this.rowHeight) + (int) (this.rowHeight) + this.rowBounds[i][0];
			} 
			else 
			{
				this.rowBounds[i][0] = this.rowBounds[i - 1][1];
				this.rowBounds[i][1] = (int) (this.rowHeight) + this.rowBounds[i][0];
			}
		}
		paint.setAntiAlias(true);
	    CDTextC(paint, canvas, stockId, this.fontSize, 0, this.fontSize);
		CDTextS(paint, canvas, stockId, this.fontSize, (this.fontWidth * 1), this.fontSize);
		// Header values are drawn only when bars exist, because move indexes kdat.
		if (globals.ktin > 0)
		{
			int move;
			// Picks the same bar the cursor lines mark. A touch cursor gives start+end-showIndex,
			// a key cursor gives ktin-moveOffset, and with no cursor the newest bar is used.
			if (this.showIndex > 0) 
			{
				if (this.showIndex > end) 
				{
					move = start + end - 1;
				} 
				else 
				{
					move = start + end - this.showIndex;
				}
			} 
			else if (this.moveOffset > 0) 
			{
				move = globals.ktin - this.moveOffset;
			} 
			else 
			{
				move = globals.ktin - 1;
			}
			CDTextDD(paint, canvas, move, this.fontSize, 0, (this.fontSize * 2));
			// The close is coloured by comparing it with the same bar's open.
			if(globals.kdat[move][4]>globals.kdat[move][1])
			{
				CDTextPCT(paint, canvas,this.colors[1],3, globals.kdat[move][4] , this.fontSize,(this.fontWidth * 2) ,this.fontSize);
			}
			else if(globals.kdat[move][4] < globals.kdat[move][1])
			{
				CDTextPCT(paint, canvas,this.colors[2],3, globals.kdat[move][4] , this.fontSize,(this.fontWidth * 2) ,this.fontSize);				
			}
			else
			{
				CDTextPCT(paint, canvas,this.colors[0],3, globals.kdat[move][4] , this.fontSize,(this.fontWidth * 2) ,this.fontSize);
			}
			CDTextPCT(paint, canvas,this.colors[0],0, globals.kdat[move][1] , this.fontSize,(this.fontWidth * 2) ,(this.fontSize * 2));
			CDTextPCT(paint, canvas,this.colors[1],1, globals.kdat[move][2] , this.fontSize,(this.fontWidth * 3)+(this.fontWidth / 2) ,this.fontSize);
			CDTextPCT(paint, canvas,this.colors[2],2, globals.kdat[move][3] , this.fontSize,(this.fontWidth * 3)+(this.fontWidth / 2),(this.fontSize * 2));
		}
		// The axis is drawn first, and it also draws the vertical grid lines through every panel.
		CDDLine(paint, canvas, stockId, this.panelCount, start, end, this.windowType);
		// Each panel runs its type 0 pass, which fills rowBounds and priceScales, before its type
		// 1 pass, which plots.
		if (this.windowType ==0)
		{
			DRAW00(paint, canvas, stockId, 0, start, end,0);//走勢
			DRAW00(paint, canvas, stockId, 0, start, end,1);//走勢
		}
		else 
		{
			DRAW01(paint, canvas, stockId, 0, start, end,0);//K線圖
			DRAW01(paint, canvas, stockId, 0, start, end,1);//K線圖
		}
		if (this.windowType == 0) 
		{
			DRAW0V(paint, canvas, stockId, 1, start, end,0);//走勢
			DRAW0V(paint, canvas, stockId, 1, start, end,1);//走勢
		} 
		else 
		{
			DRAW02(paint, canvas, stockId, 1, start, end,0);//量
			DRAW02(paint, canvas, stockId, 1, start, end,1);//量
		}
		
		// The order book occupies rows 1 to 5 and the ticks rows 6 to 8 below yBounds[4]. The keys
		// therefore move eight rows lower.
		if (this.chartHeight < this.viewHeight) 
		{
			
			this.DOLIST5(paint, canvas,stockId,0,yBounds[4],5);
			this.DOLISTT(paint, canvas,stockId,0,yBounds[4],3);			
			CDKey(paint, canvas, stockId, keyCount, this.viewWidth, yBounds[4]+this.fontSize*8);
		} 
		else 
		{
			CDKey(paint, canvas, stockId, keyCount, this.viewWidth, yBounds[4]);
		}
		
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Only ACTION_UP acts. Returning true for every action keeps the rest of the gesture
		// coming to this view.
		float x = (int) event.getX();
		float y = (int) event.getY();
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_UP:
			if (y > this.yBounds[3]) 
			{
				// With the order book and tick list drawn, the keys lie eight text rows lower.
				if ((this.chartHeight < this.viewHeight) && (y <= this.yBounds[3] + this.fontSize * 8)) break;
				// The key under the finger is found by dividing x by the width of one key slot,
				// the same slot width CDKey draws.
				switch ((int) (x / (this.viewWidth / keyCount))) 
				{
				case 0:
					// Zoom works only in candle windows. CDKey leaves these two keys unlabelled in
					// line mode.
					if (this.windowType != 0) 
					{
						// dayScale cycles through odd values from 3 to 15. Going from 9 to 11
						// shrinks a 1080-wide window from 26 to 21 bars, and 15 plus 2 wraps to 3.
						this.dayScale += 2;
						if (this.dayScale > 15)
						{
							this.dayScale = 3;
						}
						this.showIndex = 0;
						this.invalidate();
					}
					break;
				case 1:
					if (this.windowType != 0) 
					{
						this.dayScale -= 2;
						if (this.dayScale < 3) 
						{
							this.dayScale = 15;
						}
						this.showIndex = 0;
						this.invalidate();
					}
					break;
				case 2:
					// Capped at ktin so that ktin-moveOffset never drops below bar 0.
					this.moveOffset++;
					if (this.moveOffset > globals.ktin) {
						this.moveOffset = globals.ktin;
					}
					this.showIndex = 0;
					this.invalidate();
					break;
				case 3:
					this.moveOffset += 5;
					if (this.moveOffset > globals.ktin) {
						this.moveOffset = globals.ktin;
					}
					this.showIndex = 0;
					this.invalidate();
					break;
				case 4:
					this.moveOffset += 8;
					if (this.moveOffset > globals.ktin) {
						this.moveOffset = globals.ktin;
					}
					this.showIndex = 0;
					this.invalidate();
					break;
				case 5:
					// Clears both cursors, so the next repaint rebuilds bars from the latest
					// ticks.
					this.moveOffset = 0;
					this.showIndex = 0;
					this.invalidate();
					break;
				case 6:
					// The first press from inside the current page jumps to windowBars+1, so the
					// window starts one page back. Later presses step one bar further.
					if (this.moveOffset >= this.windowBars) 
					{
						this.moveOffset++;
						if (this.moveOffset > globals.ktin) 
						{
							this.moveOffset = globals.ktin;
						}
					} 
					else 
					{
						if (globals.ktin > this.windowBars) 
						{
							this.moveOffset = this.windowBars + 1;
						} 
						else 
						{
							this.moveOffset = globals.ktin;
						}
					}
					this.showIndex = 0;
					this.invalidate();
					break;
				case 7:
					// Stops at 1, the newest bar. Only key 5 clears the cursor back to 0.
					if (this.moveOffset > 1) 
					{
						this.moveOffset--;
					}
					this.showIndex = 0;
					this.invalidate();
					break;
				default:
					break;
				}
			} 
			else if (y > this.yBounds[0]) 
			{
				// Slot index under the finger, computed from the raw x without the left margin.
				int n = (int) (x / this.barSpacing);
				
				if (n >= this.windowBars) 
				{
					// A touch past the last slot selects the rightmost bar.
					this.showIndex = 1;
				}
				else 
				{
					// This choice makes start+end-showIndex equal start+n. With 26 slots and n of
					// 3, showIndex is 23 and the third bar after start is selected.
					if (globals.ktin > this.windowBars) 
					{
						this.showIndex = this.windowBars - n;
					} 
					else if (n >= globals.ktin) 
					{

						this.showIndex = 1;
					} 
					else 
					{
						// When every bar fits, start is 0 and end is ktin, so ktin-n maps back to
						// bar n.
						this.showIndex = globals.ktin - n;
					}
				}
				this.invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	//量
	private void DRAW02(Paint p, Canvas ca, int id, int w, int cs, int ce, int type) 
	{
		// Type 0 stores 5- and 10-bar volume averages at columns w*4+7 and w*4+8, which are 11 and
		// 12 for panel 1, and finds the volume range. Type 1 draws bars, both average lines, their
		// legends and the cursor line.
		int j, l, k, m;
		int ix1, ix2;
		long vlong;
		if (type == 0) 
		{
			ix1 = 5;
			ix2 = 10;
			for (l = 0; l < ce; l++) 
			{
				k = l + cs;

				// An average needs a full window. At k=3, j is 4 and the value stays 0; at k=4 it
				// averages bars 0 to 4, even when these lie before the first visible bar.
				if (k < ix1) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix1;
				}
				if (j == ix1) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						// Summed in a long so that ten large volumes cannot overflow int before
						// dividing.
						vlong += globals.kdat[m][5];
					}
					globals.kdat[k][w * 4 + 7] = (int) (vlong / j);
				} 
				else 
				{
					globals.kdat[k][w * 4 + 7] = 0;
				}
				
				if (k < ix2) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix2;
				}
				
				if (j == ix2) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						vlong += globals.kdat[m][5];
					}
					globals.kdat[k][w * 4 + 8] = (int) (vlong / j);
				} 
				else
				{
					globals.kdat[k][w * 4 + 8] = 0;
				}
				
				// The first visible bar seeds both ends of the range.
				if (l == 0) 
				{
					rowBounds[w][2] = globals.kdat[k][5];
					rowBounds[w][3] = globals.kdat[k][5];
				} 
				else 
				{
					if (rowBounds[w][2] < globals.kdat[k][5]) 
					{
						rowBounds[w][2] = globals.kdat[k][5];
					}
					if (rowBounds[w][3] > globals.kdat[k][5]) 
					{
						rowBounds[w][3] = globals.kdat[k][5];
					}
				}
			}
			// Value units per pixel across the panel minus a text line and margin at each edge.
			// For a 200-pixel panel with fontSize 20 and values 1000 to 1100, the scale is
			// 100/156, about 0.64.
			this.priceScales[w] = (float) (rowBounds[w][2] - rowBounds[w][3]) / (rowBounds[w][1] - rowBounds[w][0] - this.fontSize - this.fontSize - 4);
			p.setColor(colors[15]);
			p.setStyle(Style.FILL);
			// The translucent lines mark the plotting band, fontSize inside each panel edge; the
			// white lines mark the panel edges.
			ca.drawLine(xBounds[0], rowBounds[w][0] + this.fontSize, xBounds[1], rowBounds[w][0] + this.fontSize, p);
			ca.drawLine(xBounds[0], rowBounds[w][1] - this.fontSize, xBounds[1], rowBounds[w][1] - this.fontSize, p);
			p.setColor(colors[0]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0], xBounds[1], rowBounds[w][0], p);
			ca.drawLine(xBounds[0], rowBounds[w][1], xBounds[1], rowBounds[w][1], p);
			// The maximum is labelled at the top of the panel and the minimum at the bottom.
			CDTextVI(p, ca, rowBounds[w][2], this.fontSize, 0, rowBounds[w][0] + this.fontSize - 2);
			CDTextVI(p, ca, rowBounds[w][3], this.fontSize, 0, rowBounds[w][1] - 2);
			return;
		}
		CDBLine(p, ca, id, w, cs, ce);
		CDLLineC(p, ca, id, w, 1, cs, ce);
		CDLLineC(p, ca, id, w, 2, cs, ce);
		CDTextVC(p, ca, id, w, 1, this.fontSize, cs, ce);//MA5
		CDTextVC(p, ca, id, w, 2, this.fontSize, cs, ce);//MA10
		// The vertical cursor line is drawn only while a cursor is active.
		if (this.moveOffset > 0 || this.showIndex > 0) {
			CDXLine(p, ca, this.moveOffset, w, cs, ce);
		}
		return;
	}
	//走勢量
	private void DRAW0V(Paint p, Canvas ca, int id, int w, int cs, int ce, int type) 
	{
		// Volume panel for line mode. Type 0 only finds the volume range and sets the scale; type
		// 1 draws volume bars and the cursor.
		int l, k;
		if (type == 0) 
		{
			for (l = 0; l < ce; l++) 
			{
				k = l + cs;
				if (l == 0) 
				{
					rowBounds[w][2] = globals.kdat[k][5];
					rowBounds[w][3] = globals.kdat[k][5];
				} 
				else 
				{
					if (rowBounds[w][2] < globals.kdat[k][5]) 
					{
						rowBounds[w][2] = globals.kdat[k][5];
					}
					if (rowBounds[w][3] > globals.kdat[k][5]) 
					{
						rowBounds[w][3] = globals.kdat[k][5];
					}
				}
			}
			this.priceScales[w] = (float) (rowBounds[w][2] - rowBounds[w][3]) / (rowBounds[w][1] - rowBounds[w][0] - this.fontSize - this.fontSize - 4);
			p.setColor(colors[15]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0] + this.fontSize, xBounds[1], rowBounds[w][0] + this.fontSize, p);
			ca.drawLine(xBounds[0], rowBounds[w][1] - this.fontSize, xBounds[1], rowBounds[w][1] - this.fontSize, p);
			p.setColor(colors[0]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0], xBounds[1], rowBounds[w][0], p);
			ca.drawLine(xBounds[0], rowBounds[w][1], xBounds[1], rowBounds[w][1], p);
			CDTextVI(p, ca, rowBounds[w][2], this.fontSize, 0, rowBounds[w][0] + this.fontSize - 2);
			CDTextVI(p, ca, rowBounds[w][3], this.fontSize, 0, rowBounds[w][1] - 2);
			return;
		}
		CDBLine(p, ca, id, w, cs, ce);
		if (this.moveOffset > 0 || this.showIndex > 0) {
			CDXLine(p, ca, this.moveOffset, w, cs, ce);
		}
		return;
	}
	
	//K線圖, 均線 25/50/100/200
	private void DRAW01(Paint p, Canvas ca, int id, int w, int cs, int ce, int type) 
	{
		// Type 0 stores 25-, 50-, 100- and 200-bar averages of column 4 at columns 7 to 10 for
		// panel 0, each 0 until its window is full. It takes the range from columns 2 and 3 so the
		// wicks fit. Type 1 draws candles, the four average lines with legends, and the crosshair.
		int j, l, k, m;
		int ix1, ix2, ix3, ix4;
		long vlong;
		if (type == 0) 
		{
			ix1 = 25;
			ix2 = 50;
			ix3 = 100;
			ix4 = 200;
			for (l = 0; l < ce; l++) 
			{
				k = l + cs;

				if (k < ix1) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix1;
				}
				if (j == ix1) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						vlong += globals.kdat[m][4];
					}
					globals.kdat[k][w * 4 + 7] = (int) (vlong / j);
				} 
				else 
				{
					globals.kdat[k][w * 4 + 7] = 0;
				}
				
				if (k < ix2) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix2;
				}
				if (j == ix2) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						vlong += globals.kdat[m][4];
					}
					globals.kdat[k][w * 4 + 8] = (int) (vlong / j);
				} 
				else
				{
					globals.kdat[k][w * 4 + 8] = 0;
				}
				
				if (k < ix3) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix3;
				}
				if (j == ix3) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						vlong += globals.kdat[m][4];
					}
					globals.kdat[k][w * 4 + 9] = (int) (vlong / j);
				} 
				else
				{
					globals.kdat[k][w * 4 + 9] = 0;
				}
				
				if (k < ix4) 
				{
					j = k + 1;
				} 
				else 
				{
					j = ix4;
				}
				if (j == ix4) 
				{
					vlong = 0;
					for (m = k - j + 1; m <= k; m++) 
					{
						vlong += globals.kdat[m][4];
					}
					globals.kdat[k][w * 4 + 10] = (int) (vlong / j);
				} 
				else
				{
					globals.kdat[k][w * 4 + 10] = 0;
				}
				
				// The range comes from the candle extremes, not the averages. CDLLineC skips
				// average points that fall outside it.
				if (l == 0) 
				{
					rowBounds[w][2] = globals.kdat[k][2];
					rowBounds[w][3] = globals.kdat[k][3];
				} 
				else 
				{
					if (rowBounds[w][2] < globals.kdat[k][2]) 
					{
						rowBounds[w][2] = globals.kdat[k][2];
					}
					if (rowBounds[w][3] > globals.kdat[k][3]) 
					{
						rowBounds[w][3] = globals.kdat[k][3];
					}
				}
			}
			this.priceScales[w] = (float) (rowBounds[w][2] - rowBounds[w][3]) / (rowBounds[w][1] - rowBounds[w][0] - this.fontSize - this.fontSize - 4);
			p.setColor(colors[15]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0] + this.fontSize, xBounds[1], rowBounds[w][0] + this.fontSize, p);
			ca.drawLine(xBounds[0], rowBounds[w][1] - this.fontSize, xBounds[1], rowBounds[w][1] - this.fontSize, p);
			p.setColor(colors[0]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0], xBounds[1], rowBounds[w][0], p);
			ca.drawLine(xBounds[0], rowBounds[w][1], xBounds[1], rowBounds[w][1], p);
			CDTextPI(p, ca, id, rowBounds[w][2], this.fontSize, 0, rowBounds[w][0] + this.fontSize - 2);
			CDTextPI(p, ca, id, rowBounds[w][3], this.fontSize, 0, rowBounds[w][1] - 2);
			return;
		}
		CDKLine(p, ca, id, w, cs, ce);
		CDLLineC(p, ca, id, w, 1, cs, ce);
		CDLLineC(p, ca, id, w, 2, cs, ce);
		CDLLineC(p, ca, id, w, 3, cs, ce);
		CDLLineC(p, ca, id, w, 4, cs, ce);
		CDTextPC(p, ca, id, w, 1, this.fontSize, cs, ce);
		CDTextPC(p, ca, id, w, 2, this.fontSize, cs, ce);
		CDTextPC(p, ca, id, w, 3, this.fontSize, cs, ce);
		CDTextPC(p, ca, id, w, 4, this.fontSize, cs, ce);
		if (this.moveOffset > 0 || this.showIndex > 0) {
			CDXYLine(p, ca, this.moveOffset, w, cs, ce);
		}
		return;
	}
	
	//走勢
	private void DRAW00(Paint p, Canvas ca, int id, int w, int cs, int ce, int type) 
	{
		// Price panel for line mode. Type 0 takes the range from columns 2 and 3; type 1 joins the
		// column 4 values of all visible bars.
		int l, k;
		if (type == 0) 
		{
			for (l = 0; l < ce; l++) 
			{
				k = l + cs;
				if (l == 0) 
				{
					rowBounds[w][2] = globals.kdat[k][2];
					rowBounds[w][3] = globals.kdat[k][3];
				} 
				else 
				{
					if (rowBounds[w][2] < globals.kdat[k][2]) 
					{
						rowBounds[w][2] = globals.kdat[k][2];
					}
					if (rowBounds[w][3] > globals.kdat[k][3]) 
					{
						rowBounds[w][3] = globals.kdat[k][3];
					}
				}
			}
			this.priceScales[w] = (float) (rowBounds[w][2] - rowBounds[w][3]) / (rowBounds[w][1] - rowBounds[w][0] - this.fontSize - this.fontSize - 4);
			p.setColor(colors[15]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0] + this.fontSize, xBounds[1], rowBounds[w][0] + this.fontSize, p);
			ca.drawLine(xBounds[0], rowBounds[w][1] - this.fontSize, xBounds[1], rowBounds[w][1] - this.fontSize, p);
			p.setColor(colors[0]);
			p.setStyle(Style.FILL);
			ca.drawLine(xBounds[0], rowBounds[w][0], xBounds[1], rowBounds[w][0], p);
			ca.drawLine(xBounds[0], rowBounds[w][1], xBounds[1], rowBounds[w][1], p);
			CDTextPI(p, ca, id, rowBounds[w][2], this.fontSize, 0, rowBounds[w][0] + this.fontSize - 2);
			CDTextPI(p, ca, id, rowBounds[w][3], this.fontSize, 0, rowBounds[w][1] - 2);
			return;
		}
		CDLLine(p, ca, id, w, 4, cs, ce);
		if (this.moveOffset > 0 || this.showIndex > 0) {
			CDXLine(p, ca, this.moveOffset, w, cs, ce);
		}
		return;
	}
	
	//十字線
	private void CDXLine(Paint p, Canvas ca, int m, int w, int cs, int ce) 
	{
		// Turns a cursor into a slot index l within the visible window. An out-of-range showIndex
		// falls back to the rightmost slot and an out-of-range moveOffset to the leftmost.
		int x1, x2, x3;
		int l;
		int wx = xBounds[0] + 2;
		if (this.showIndex > 0) 
		{
			if (this.showIndex > ce) 
			{
				l = ce - 1;
			} 
			else 
			{
				l = ce - this.showIndex;
			}
			p.setColor(0xffffbbff);
		} 
		else 
		{
			if (m > ce) 
			{
				l = 0;
			} 
			else 
			{
				l = ce - m;
			}
			p.setColor(0xffffff00);
		}
		// Slot centre, shared by every plotter. With spacing 41.3, l of 0 and wx of 3, x1 is 5, x2
		// is 43 and x3 is 24.
		x1 = (int) (this.barSpacing * l) + wx + 2;
		x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
		x3 = (x1 + x2) / 2;
		p.setStyle(Style.FILL);
		p.setStrokeWidth(1.618F);
		ca.drawLine(x3, rowBounds[w][0] + this.fontSize, x3, rowBounds[w][1] - this.fontSize, p);
		p.setStrokeWidth(0.0F);
		return;
	}
	//均線
	private void CDLLineC(Paint p, Canvas ca, int id, int w, int i, int cs, int ce) 
	{
		// Joins average column w*4+6+i across visible bars in colour colors[i+4], the same colour
		// its legend uses.
		int x1, y1, x2, x3;
		int k, l;
		int vv, x0 = 0, y0 = 0, zz = 0;
		int lw = (int) (this.barSpacing / this.barRatio);
		int wx = xBounds[0] + 2;
		int wy = rowBounds[w][1] - (this.fontSize) - 2;
		// Adding min/scale to the baseline means y = wy-(v-min)/scale, so the minimum lands on the
		// baseline and the maximum fontSize+2 below the panel top.
		int xy = wy + (int) (rowBounds[w][3] / this.priceScales[w]);
		p.setStrokeWidth(1.618F);
		for (l = 0; l < ce; l++) 
		{
			k = l + cs;
			vv = globals.kdat[k][w * 4 + 6 + i];
			// A value outside the range, including the 0 kept for a short history, resets zz. The
			// next valid point then starts a new segment instead of joining across the gap.
			if (vv > rowBounds[w][2] || vv < rowBounds[w][3]) 
			{
				zz = 0;
			} 
			else 
			{
				x1 = (int) (this.barSpacing * l) + wx + 2;
				x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
				x3 = (x1 + x2) / 2;
				x1 = x3 - lw;
				x2 = x3 + lw;
				y1 = xy - (int) (vv / this.priceScales[w]);
				if (zz == 0) 
				{
					x0 = x3;
					y0 = y1;
				}
				p.setColor(colors[i + 4 + 0]);
				p.setStyle(Style.FILL);
				ca.drawLine(x0, y0, x3, y1, p);
				x0 = x3;
				y0 = y1;
				zz = 1;
			}
		}
		p.setStrokeWidth(0.0F);
		return;
	}
	//柱圖
	private void CDBLine(Paint p, Canvas ca, int id, int w, int cs, int ce) 
	{
		// Draws one volume bar per visible bar, rising from the panel baseline wy. The fill is
		// colors[1] when the close is above the open and white otherwise, since colors[0] holds
		// the same white.
		int x1, y1, x2, y2, x3;
		int vo, vc, vv;
		int k, l;
		int lw = (int) (this.barSpacing / this.barRatio);
		int wx = xBounds[0] + 2;
		int wy = rowBounds[w][1] - (this.fontSize) - 2;
		int xy = wy + (int) (rowBounds[w][3] / this.priceScales[w]);
		for (l = 0; l < ce; l++) 
		{
			k = l + cs;
			vo = globals.kdat[k][1];
			vc = globals.kdat[k][4];
			vv = globals.kdat[k][5];
			x1 = (int) (this.barSpacing * l) + wx + 2;
			x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
			x3 = (x1 + x2) / 2;
			x1 = x3 - lw;
			x2 = x3 + lw;
			y1 = wy;
			y2 = xy - (int) (vv / this.priceScales[w]);
			if (vo < vc) 
			{
				p.setColor(colors[1]);
				p.setStyle(Style.FILL);
				// A rectangle with no width or height would have no area, so a line is drawn
				// instead to keep the bar visible.
				if (x1 == x2 || y1 == y2) 
				{
					ca.drawLine(x1, y2, x2, y1, p);
				} 
				else 
				{
					ca.drawRect(x1, y2, x2, y1, p);
				}
			} 
			else if (vo > vc) 
			{
				p.setColor(0xFFFFFFFF);
				p.setStyle(Style.FILL);
				if (x1 == x2 || y1 == y2) 
				{
					ca.drawLine(x1, y2, x2, y1, p);
				} 
				else 
				{
					ca.drawRect(x1, y2, x2, y1, p);
				}
			} 
			else 
			{
				p.setColor(colors[0]);
				p.setStyle(Style.FILL);
				if (x1 == x2 || y1 == y2) 
				{
					ca.drawLine(x1, y2, x2, y1, p);
				} 
				else 
				{
					ca.drawRect(x1, y2, x2, y1, p);
				}
			}
		}
		return;
	}
	//日期時間軸
	private void CDDLine(Paint p, Canvas ca, int id, int w, int cs, int ce, int wtype) 
	{
		// w is the panel count, so the axis sits one text row below the last panel's bottom.
		int x1, y1, x2, y2, x3, xa = 0;
		int k, l;
		int v;
		int wx = xBounds[0] + 2;
		y1 = rowBounds[w - 1][1];
		y2 = y1 + this.fontSize;
		p.setColor(colors[0]);
		p.setStyle(Style.FILL);
		ca.drawLine(xBounds[0], y2, xBounds[1], y2, p);
		for (l = 0; l < ce; l++) 
		{
			k = l + cs;
			x1 = (int) (this.barSpacing * l) + wx + 2;
			x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
			x3 = (x1 + x2) / 2;
			// A label is skipped if it would run past the right edge, or if it starts within
			// fontWidth of the previous label, which is tracked in xa.
			if (x3 + this.fontWidth > xBounds[1]) 
			{
				continue;
			}
			if (x3 <= xa) 
			{
				continue;
			}
			// A translucent grid line is drawn through every panel at each labelled slot.
			for (int m = 0; m < w; m++) 
			{
				p.setColor(colors[15]);
				p.setStyle(Style.FILL);
				ca.drawLine(x3, rowBounds[m][0] + this.fontSize, x3, rowBounds[m][1] - this.fontSize, p);
			}
			
			p.setColor(colors[0]);
			p.setStyle(Style.FILL);
			ca.drawLine(x3, y1, x3, y2, p);
			if (wtype < 7) 
			{
				// Intraday labels join the last two digits of column 6 with the last four of
				// column 0. Day 7 and time 1305 give 71305, which CDTextDI prints as 071305.
				v = (globals.kdat[k][6] % 100) * 10000 + (globals.kdat[k][0] % 10000);
			} 
			else 
			{
				v = globals.kdat[k][6];
			}
			CDTextDI(p, ca, v, this.fontSize, x3+2, y2 - 2);
			xa = x3 + this.fontWidth;
		}
		p.setTextSize(this.fontSize);
		p.setColor(colors[4]);
		p.setTypeface(Typeface.MONOSPACE);
		// The timeframe name is drawn at the right end of the axis row.
		ca.drawText(timeframeLabels[wtype], xBounds[1] - this.fontSize - this.fontSize, y2 - 3, p);
		
		return;
	}
	//K棒
	private void CDKLine(Paint p, Canvas ca, int id, int w, int cs, int ce) 
	{
		// Draws candles: a body between the open and close rows and a 1.618-wide wick from high to
		// low at the slot centre. Rising bars use colors[1], falling bars white.
		int x1, x2, x3;
		int yo, yh, yl, yc;
		int vo, vh, vl, vc;
		int k, l;
		int lw = (int) (this.barSpacing / this.barRatio);
		int wx = xBounds[0] + 2;
		int wy = rowBounds[w][1] - (this.fontSize) - 2;
		int xy = wy + (int) (rowBounds[w][3] / this.priceScales[w]);
		for (l = 0; l < ce; l++) 
		{
			k = l + cs;
			vo = globals.kdat[k][1];
			vh = globals.kdat[k][2];
			vl = globals.kdat[k][3];
			vc = globals.kdat[k][4];
			x1 = (int) (this.barSpacing * l) + wx + 2;
			x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
			x3 = (x1 + x2) / 2;
			x1 = x3 - lw;
			x2 = x3 + lw;
			yo = xy - (int) (vo / this.priceScales[w]);
			yh = xy - (int) (vh / this.priceScales[w]);
			yl = xy - (int) (vl / this.priceScales[w]);
			yc = xy - (int) (vc / this.priceScales[w]);
			if (vo < vc) {
				p.setColor(colors[1]);//0xffff0000
				p.setStyle(Style.FILL);
				// When the body is flat or has no width, it becomes a thicker line so the bar
				// still shows.
				if (x1 == x2 || yc == yo) 
				{
					p.setStrokeWidth(1.618F);
					ca.drawLine(x1, yc, x2, yo, p);
					p.setStrokeWidth(0.0F);
				} 
				else 
				{
					ca.drawRect(x1, yc, x2, yo, p);
				}
				p.setStrokeWidth(1.618F);
				ca.drawLine(x3, yh, x3, yl, p);
				p.setStrokeWidth(0.0F);
			} 
			else if (vo > vc) 
			{
				p.setColor(0xFFFFFFFF);
				p.setStyle(Style.FILL);
				if (x1 == x2 || yc == yo) 
				{
					p.setStrokeWidth(1.618F);
					ca.drawLine(x1, yo, x2, yc, p);
					p.setStrokeWidth(0.0F);
				} 
				else 
				{
					ca.drawRect(x1, yo, x2, yc, p);
				}
				p.setStrokeWidth(1.618F);
				ca.drawLine(x3, yh, x3, yl, p);
				p.setStrokeWidth(0.0F);
			} 
			else 
			{
				p.setColor(colors[0]);//0xffffffff
				p.setStyle(Style.FILL);
				// Equal open and close draws a horizontal tick, or a single point when the body
				// has no width either.
				if (x1 == x2 && yc == yo) 
				{
					p.setStrokeWidth(1.618F);
					ca.drawPoint(x1, yc, p);
					p.setStrokeWidth(0.0F);
				} 
				else
				{
					p.setStrokeWidth(1.618F);
					ca.drawLine(x1, yo, x2, yc, p);
					p.setStrokeWidth(0.0F);
				}
				p.setStrokeWidth(1.618F);
				ca.drawLine(x3, yh, x3, yl, p);
				p.setStrokeWidth(0.0F);
			}
		}
		return;
	}
	//走勢線
	private void CDLLine(Paint p, Canvas ca, int id, int w, int i, int cs, int ce) 
	{
		// Joins column i of each visible bar. The first point connects to itself, and each later
		// segment takes its colour from its own bar's open versus close.
		int x1, y1, x2, x3;
		int vo, vc, vv;
		int k, l;
		int x0 = 0, y0 = 0, zz = 0;
		int lw = (int) (this.barSpacing / this.barRatio);
		int wx = xBounds[0] + 2;
		int wy = rowBounds[w][1] - (this.fontSize) - 2;
		int xy = wy + (int) (rowBounds[w][3] / this.priceScales[w]);
		p.setStrokeWidth(1.618F);
		for (l = 0; l < ce; l++) 
		{
			k = l + cs;
			vo = globals.kdat[k][1];
			vc = globals.kdat[k][4];
			vv = globals.kdat[k][i];
			x1 = (int) (this.barSpacing * l) + wx + 2;
			x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
			x3 = (x1 + x2) / 2;
			x1 = x3 - lw;
			x2 = x3 + lw;
			y1 = xy - (int) (vv / this.priceScales[w]);
			if (zz == 0) 
			{
				x0 = x3;
				y0 = y1;
			}
			if (vo < vc) 
			{
				p.setColor(colors[1]);
				p.setStyle(Style.FILL);
			} 
			else if (vo > vc) 
			{
				p.setColor(colors[2]);
				p.setStyle(Style.FILL);
			} 
			else 
			{
				p.setColor(colors[0]);
				p.setStyle(Style.FILL);
			}
			ca.drawLine(x0, y0, x3, y1, p);
			x0 = x3;
			y0 = y1;
			zz = 1;
		}
		p.setStrokeWidth(0.0F);
		return;
	}

	//十字線
	private void CDXYLine(Paint p, Canvas ca, int m, int w, int cs, int ce) 
	{
		// Does nothing when the window is empty. Otherwise it draws the vertical cursor line plus
		// a horizontal line at the close of bar k.
		if (ce != 0) 
		{
			int x1, x2, x3, y1, y2;
			int l, k;
			int wx = xBounds[0] + 2;
			int wy = rowBounds[w][1] - (this.fontSize) - 2;
			wy = wy + (int) (rowBounds[w][3] / this.priceScales[w]);
			if (this.showIndex > 0) 
			{
				// k is the absolute bar index used for the close value, while l is the slot index
				// used for x. Both follow the same cursor rules as the header.
				k = cs + ce - this.showIndex;
				if (this.showIndex > ce) 
				{
					l = ce - 1;
				} 
				else 
				{
					l = ce - this.showIndex;
				}
				p.setColor(0xffffbbff);
			} 
			else 
			{
				if (this.moveOffset > 0)
				{
					k = globals.ktin - this.moveOffset;
				} 
				else 
				{
					k = globals.ktin - 1;
				}
				if (m > ce) 
				{
					l = 0;
				} 
				else 
				{
					l = ce - m;
				}
				p.setColor(0xffffff00);
			}
			x1 = (int) (this.barSpacing * l) + wx + 2;
			x2 = (int) (this.barSpacing * (l + 1)) + wx - 1;
			x3 = (x1 + x2) / 2;
			// The close is mapped to a pixel row the same way as in CDLLineC: baseline plus
			// min/scale, minus value/scale.
			y2 = globals.kdat[k][4];
			y1 = wy - (int) (y2 / this.priceScales[w]);

			p.setStyle(Style.FILL);
			p.setStrokeWidth(1.618F);
			//直線
			ca.drawLine(x3, rowBounds[w][0] + this.fontSize, x3, rowBounds[w][1] - this.fontSize, p);
			//橫線
			ca.drawLine(xBounds[0], y1, xBounds[1], y1, p);
			
			p.setStrokeWidth(0.0F);
		}
		return;
	}
	
	/**
	 * The label colour compares column 1 of row kk with row kk+5, the two rows drawn on the same
	 * line.
	 */
	private void CDText5C(Paint p, Canvas ca,int kk,int i,int x, int y) 
	{
		p.setTextSize(i);
		if(globals.b5s5[kk][1] > globals.b5s5[kk+5][1])
		{
			p.setColor(colors[1]);//0xffff0000
		}
		else if(globals.b5s5[kk][1] < globals.b5s5[kk+5][1])
		{
			p.setColor(colors[2]);//0xff00ff00
		}
		else
		{
			p.setColor(colors[0]);//0xffffffff
		}
		
		p.setTypeface(Typeface.MONOSPACE);
		ca.drawText(buyLabels[kk], x, y, p);
		
	}
	
	//報價
	private void DOLIST5(Paint p, Canvas ca, int id, int x, int y, int l)
	{
		// Each of the l lines draws row kk's price and value, the label, then row kk+5's price and
		// value, stepping right by fontWidth. The lines start one text row below y.
		for(int kk=0;kk<l;kk++)
		{
			CDTextPI(p, ca, stockId, globals.b5s5[kk][0], this.fontSize, x, y+(kk+1)*this.fontSize);
			CDTextVI(p, ca, globals.b5s5[kk][1], this.fontSize, x+fontWidth, y+(kk+1)*this.fontSize);
		//買一賣
			CDText5C(p, ca, kk, this.fontSize, x+fontWidth*2+4, y+(kk+1)*this.fontSize);	
			
			CDTextPI(p, ca, stockId, globals.b5s5[kk+5][0], this.fontSize, x+fontWidth*3, y+(kk+1)*this.fontSize);
			CDTextVI(p, ca, globals.b5s5[kk+5][1], this.fontSize, x+fontWidth*4, y+(kk+1)*this.fontSize);
		
		}
		
	}
	private void DOLISTK(Paint p, Canvas ca, int id, int x, int y, int l)
	{
		// Lists the last l bars of kdat in fixed 12-pixel text, skipping rows whose column 3 is 0.
		// With ktin 30 and l of 5, rows 25 to 29 are listed.
		int ii = 0 , nn = 0;	
		ii = globals.ktin;
		if(ii>0)
		{
		if(ii>l)
		{
			ii = ii - l;
			nn = l;
		}
		else
		{
			ii=0;
			nn = globals.ktin;
		}
		for(int kk=0;kk<nn;kk++)
		{
				if(globals.kdat[kk+ii][3]!=0)
				{
				//日期	
				CDTextVI(p, ca, globals.kdat[kk+ii][6], 12,x+0, y+(kk+1)*12);

				CDTextPI(p, ca, stockId, globals.kdat[kk+ii][1], 12,x+80, y+(kk+1)*12);
				CDTextPI(p, ca, stockId, globals.kdat[kk+ii][2], 12,x+128, y+(kk+1)*12);
				CDTextPI(p, ca, stockId, globals.kdat[kk+ii][3], 12,x+176, y+(kk+1)*12);
				CDTextPI(p, ca, stockId, globals.kdat[kk+ii][4], 12,x+224, y+(kk+1)*12);
				
				CDTextVI(p, ca, globals.kdat[kk+ii][5], 12,x+272, y+(kk+1)*12);
				}
		}
		}
		
	}
	private void DOLISTF(Paint p, Canvas ca, int id, int x, int y, int l) 
	{
		// Same layout as DOLISTK but reads the last l rows of fdat, counted by fkin, without
		// skipping any row.
		int ii = 0, nn = 0;
		ii = globals.fkin;
		if (ii > 0) 
		{
			if (ii > l) {
				ii = ii - l;
				nn = l;
			} else {
				ii = 0;
				nn = globals.fkin;
			}
			for (int kk = 0; kk < nn; kk++) {
				// 日期
				CDTextVI(p, ca, globals.fdat[kk + ii][0], 12, x + 0, y
						+ (kk + 1) * 12);

				CDTextPI(p, ca, stockId, globals.fdat[kk + ii][1], 12, x + 80,
						y + (kk + 1) * 12);
				CDTextPI(p, ca, stockId, globals.fdat[kk + ii][2], 12, x + 128,
						y + (kk + 1) * 12);
				CDTextPI(p, ca, stockId, globals.fdat[kk + ii][3], 12, x + 176,
						y + (kk + 1) * 12);
				CDTextPI(p, ca, stockId, globals.fdat[kk + ii][4], 12, x + 224,
						y + (kk + 1) * 12);

				CDTextVI(p, ca, globals.fdat[kk + ii][5], 12, x + 272, y
						+ (kk + 1) * 12);

			}
		}
	}
	private void DOLISTT(Paint p, Canvas ca, int id, int x, int y, int l)
	{
		// Lists the last l ticks starting at row 6, just under the five order-book lines. Ticks
		// with a zero price in column 3 are skipped, leaving their line blank.
		int ii = 0 , nn = 0;	
		ii = globals.tkin;
		if(ii>0)
		{
		if(ii>l)
		{
			ii = ii - l;
			nn = l;
		}
		else
		{
			ii=0;
			nn = globals.tkin;
		}
		for(int kk=0;kk<nn;kk++)
		{
				if(globals.tick[kk+ii][3]!=0)
				{
			CDTextVI(p, ca, globals.tick[kk+ii][0], this.fontSize,x+0, y+(kk+6)*this.fontSize);

			CDTextPI(p, ca, stockId, globals.tick[kk+ii][1], this.fontSize,x+this.fontWidth*1, y+(kk+6)*this.fontSize);
			CDTextPI(p, ca, stockId, globals.tick[kk+ii][2], this.fontSize,x+this.fontWidth*2, y+(kk+6)*this.fontSize);
			CDTextPI(p, ca, stockId, globals.tick[kk+ii][3], this.fontSize,x+this.fontWidth*3, y+(kk+6)*this.fontSize);
			
			CDTextVI(p, ca, globals.tick[kk+ii][4], this.fontSize,x+this.fontWidth*4, y+(kk+6)*this.fontSize);
				}
		}
		}
		
	}
	//日期時間
	private void CDTextDD(Paint p, Canvas ca,int m, int i,int x, int y) 
	{
		String s;
		p.setTextSize(i);
		p.setColor(0xFFFF00FF);
		p.setTypeface(Typeface.MONOSPACE);
		// Daily and longer windows show only the date. Trailing spaces keep the text as wide as
		// the date-plus-time form.
		if(this.windowType>6)
		{
		s = String.format("%08d     ",globals.kdat[m][6]);
		}
		else
		{
		s = String.format("%08d %04d",globals.kdat[m][6],globals.kdat[m][0]%10000);	
		}

		ca.drawText(s, x, y, p);
		
	}
	
	private void CDTextDI(Paint p, Canvas ca, int v, int i, int x, int y) 
	{
		String s;
		p.setTextSize(i);
		p.setColor(colors[0]);
		p.setTypeface(Typeface.MONOSPACE);
		// Keeps the last six digits, zero-padded.
		s = String.format("%06d", v % 1000000);
		ca.drawText(s, x, y, p);
		
	}
	//成交價,開高低收
	private void CDTextPCT(Paint p, Canvas ca, int ci, int ti , int v, int i,int x, int y)
	{
		// Values are in hundredths. 12345 prints as 123.45, 123456 as 1234.6 and 12345678 as
		// 123456; 0 and values of 100000000 or more print dashes.
		String s1[] = {" 開:"," 高:"," 低:"," 收:"," 量:"};		
		String s2;
		String s;
		p.setTextSize(i);
		p.setColor(ci);
		p.setTypeface(Typeface.MONOSPACE);
		if (v == 0) 
		{
			s2 = "  --  ";
		} 
		else 
		{
			if (v < 100000) 
			{
				s2 = String.format("%6.2f", (float) v / 100.0);
			} 
			else 
			{
				if (v < 1000000) 
				{
					s2 = String.format("%6.1f", (float) v / 100.0);
				} 
				else 
				{
					if (v < 100000000) 
					{
						s2 = String.format("%6d", v / 100);
					} 
					else 
					{
						s2 = "  --  ";
					}
				}
			}
		}
		s = s1[ti]+s2;
		ca.drawText(s, x, y, p);
		
	}
	
	//均線值
	private void CDTextPC(Paint p, Canvas ca, int id, int w, int i, int fS, int cs, int ce) 
	{
		// Prints the average at column w*4+6+i for the bar the cursor selects, or for the last
		// visible bar when there is no cursor.
		int k;
		int v;
		String s;
		if (ce != 0) 
		{
			if (this.showIndex > 0) 
			{
				k = cs + ce - this.showIndex;
			} 
			else if (this.moveOffset > 0) 
			{
				k = globals.ktin - this.moveOffset;
			} 
			else 
			{
				k = cs + ce - 1;
			}
			v = globals.kdat[k][w * 4 + 6 + i];
			if (v <= -100000) 
			{
				s = String.format("%6d", (float) v / 100.0);
			} 
			else if (v <= -10000) 
			{
				s = String.format("%5.1f", (float) v / 100.0);
			} 
			else 
			{
				if (v < 100000) 
				{
					s = String.format("%6.2f", (float) v / 100.0);
				} 
				else 
				{
					if (v < 1000000) 
					{
						s = String.format("%6.1f", (float) v / 100.0);
					} 
					else 
					{
						if (v < 100000000) 
						{
							s = String.format("%6d", v / 100);
						} 
						else 
						{
							s = "  --  ";
						}
					}
				}
			}
			int x, y;
			// Indices below 5 go on the panel's top text line at fontWidth*i, so averages 1 to 4
			// sit side by side. Larger indices go on the bottom line.
			if (i < 5) 
			{
				x = (this.fontWidth * i);
				y = rowBounds[w][0] + this.fontSize - 2;
			} 
			else 
			{
				x = (this.fontWidth * (i - 4));
				y = rowBounds[w][1] - 2;
			}
			p.setTextSize(fS);
			p.setColor(colors[i + 4]);
			p.setTypeface(Typeface.MONOSPACE);
			ca.drawText(s, x, y, p);
		}
		return;
	}
	
	//價格, 漲停/跌停反白
	private void CDTextPI(Paint p, Canvas ca, int id, int v, int i,int x, int y) 
	{
		// Prints a price coloured against the previous close in yes[id]. A price equal to up[id]
		// or dn[id] is drawn on a filled box the width of one column; zero values or a zero
		// reference use colors[0].
		String s;
		p.setTextSize(i);
		if ((globals.yes[id] > 0) && (v > 0)) 
		{
			if (v > globals.yes[id]) 
			{
				if (v == globals.up[id]) 
				{
					p.setColor(colors[1]);
					p.setStyle(Style.FILL);
					// The box spans from fontSize-3 above the baseline to 1 below it, covering the
					// text row.
					ca.drawRect(x, y - this.fontSize + 3, x + fontWidth, y + 1, p);
					p.setColor(0xFFFFFFFF);
				} 
				else 
				{
					p.setColor(colors[1]);
				}
			} 
			else if (v < globals.yes[id]) 
			{
				if (v == globals.dn[id]) 
				{
					p.setColor(colors[2]);
					p.setStyle(Style.FILL);
					ca.drawRect(x, y - this.fontSize + 3, x + fontWidth, y + 1, p);
					p.setColor(0xFF000000);
				} 
				else 
				{
					p.setColor(colors[2]);
				}
			} else 
			{
				p.setColor(0xFFFFFFFF);
			}
		} 
		else 
		{
			p.setColor(colors[0]);
		}

		p.setTypeface(Typeface.MONOSPACE);
		if(v ==0)
		{
		s = "  --  ";	
		}
		else 
		{
		if (v < 100000) 
		{
			s = String.format("%6.2f", (float) v / 100.0);
		}
		else
		{
			if (v < 1000000) 
			{
				s = String.format("%6.1f",(float) v / 100.0);
			} 
			else if (v < 100000000) 
			{
				s = String.format("%6d", v / 100);
			} 
			else 
			{
				s = "  --  ";
			}
		}
		
		}
		
		ca.drawText(s, x, y, p);
		return;
	}
	
	private void CDTextVC(Paint p, Canvas ca, int id, int w,int i, int fS, int cs, int ce) 
	{
		// Volume counterpart of CDTextPC. It picks the same bar and places and colours the legend
		// the same way.
		int k = 0;
		int v = 0;

		if (ce != 0) 
		{
			
			if (this.showIndex > 0) 
			{
				k = cs + ce - this.showIndex;
			} 
			else if (this.moveOffset > 0) 
			{
				k = globals.ktin - this.moveOffset;
			} 
			else 
			{
				k = cs + ce - 1;
			}
			v = globals.kdat[k][w * 4 + 6 + i];

			String s;
			// Volumes under a million print in full. Up to 100000000 they print in thousands, so
			// 2345678 becomes 2345K; larger values print dashes.
			if (v <= -1000000) 
			{
				s = String.format("%5dM", v / 1000000);
			} 
			else if (v <= -100000) 
			{
				s = String.format("%5dK", v / 1000);
			} 
			else 
			{
				if (v < 1000000) 
				{
					s = String.format("%6d", v);
				} 
				else 
				{
					if (v < 100000000) 
					{
						s = String.format("%5dK", v / 1000);
					} 
					else 
					{
						s = "  --  ";
					}
				}
			}
			int x, y;
			if (i < 5) 
			{
				x = (this.fontWidth * (i));
				y = rowBounds[w][0] + this.fontSize - 2;
			} 
			else 
			{
				x = (this.fontWidth * (i - 4));
				y = rowBounds[w][1] - 2;
			}

			p.setTextSize(fS);
			p.setColor(colors[i + 4]);
			p.setTypeface(Typeface.MONOSPACE);
			ca.drawText(s, x, y, p);
		}
		return;
	}
	private void CDTextVI(Paint p, Canvas ca, int v, int i, int x, int y) 
	{
		// 999999 prints in full, while 1000000 already prints as 1000K.
		String s;
		p.setTextSize(i);
		p.setColor(0xFF00FFFF);
		p.setTypeface(Typeface.MONOSPACE);
		if (v < 1000000) 
		{
			s = String.format("%6d", v);
		} else
		{
			if (v < 100000000) 
			{
				s = String.format("%5dK", v / 1000);
			} 
			else 
			{
				s = "  --  ";
			}
		}
		ca.drawText(s, x, y, p);
		return;
	}
	
	private void CDTextV(Paint p, Canvas ca, int id, int i, int x, int y) 
	{
		// Formats vol[id] for the stock with the same thresholds as CDTextVI.
		String s;
		p.setTextSize(i);
		p.setColor(0xFF00FFFF);
		p.setTypeface(Typeface.MONOSPACE);
		if (globals.vol[id] < 1000000) 
		{
			s = String.format("%6d", globals.vol[id]);
		} else
		{
			if (globals.vol[id] < 100000000) 
			{
				s = String.format("%5dK", globals.vol[id] / 1000);
			} 
			else 
			{
				s = "  --  ";
			}
		}
		ca.drawText(s, x, y, p);
		return;
	}
	private void CDTextB(Paint p, Canvas ca, int id, int i, int x, int y) 
	{
		// Prints the change of deal[id] from yes[id] with a sign character, in hundredths. A price
		// of 12500 against 12000 gives +5.00 in colors[1].
		int v = 0;
		byte ss = 0;
		String s;
		p.setTextSize(i);
		if ((globals.yes[id] > 0) && (globals.deal[id] > 0)) 
		{
			if (globals.deal[id] > globals.yes[id]) {
				v = globals.deal[id] - globals.yes[id];
				ss = (byte) '+';
				p.setColor(colors[1]);//0xffff0000
			} else if (globals.deal[id] < globals.yes[id]) {
				v = globals.yes[id] - globals.deal[id];
				ss = (byte) '-';

				p.setColor(colors[2]);//0xff00ff00
			} else 
			{
				ss = (byte) '=';
				p.setColor(colors[0]);//0xffffffff
			}

			if (v < 10000) 
			{
				s = String.format("%c%5.2f", ss, (float) v / 100.0);
			} else {
				if (v < 100000) 
				{
					s = String.format("%c%5.1f", ss, (float) v / 100.0);
				} else {
					if (globals.deal[id] < 10000000) 
					{
						s = String.format("%c%5d", ss, v / 100);
					} 
					else 
					{
						s = "  --  ";
					}
				}
			}
		} 
		else 
		{
			s = "  --  ";
			p.setColor(colors[0]);
		}
		p.setTypeface(Typeface.MONOSPACE);
		ca.drawText(s, x, y, p);
		return;
	}

	//成交價
	private void CDTextP(Paint p, Canvas ca, int id, int i, int x, int y) 
	{
		// Prints the last price deal[id], coloured against yes[id] and formatted like CDTextPI
		// without the limit boxes.
		String s;
		p.setTextSize(i);
		if ((globals.yes[id] > 0) && (globals.deal[id] > 0)) 
		{
			if (globals.deal[id] > globals.yes[id]) 
			{
				p.setColor(colors[1]);
			} 
			else if (globals.deal[id] < globals.yes[id]) 
			{
				p.setColor(colors[2]);
			} else 
			{
				p.setColor(colors[0]);
			}
		} 
		else 
		{
			p.setColor(colors[0]);
		}
		p.setTypeface(Typeface.MONOSPACE);
		if (globals.deal[id]==0) 
		{
			s = "  --  ";	
		}
		else 
		{
		if (globals.deal[id] < 100000) 
		{
			s = String.format("%6.2f", (float) globals.deal[id] / 100.0);
		}
		else
		{
			if (globals.deal[id] < 1000000) 
			{
				s = String.format("%6.1f",(float) globals.deal[id] / 100.0);
			} 
			else if (globals.deal[id] < 100000000) 
			{
				s = String.format("%6d", globals.deal[id]/100);
			} 
			else 
			{
				s = "  --  ";
			}
		}
		
		}
		ca.drawText(s, x, y, p);
		return;
	}
	//台股指顯示為大盤
	private void CDTextS(Paint p, Canvas ca, int id, int i, int x, int y) 
	{
		// Names starting with the matched prefix are replaced by the fixed label; all other names
		// are drawn as stored.
		p.setTextSize(i);
		p.setColor(colors[4]);//0xffffff00
		p.setTypeface(Typeface.MONOSPACE);
		if(globals.StockNameS[id].indexOf("台股指")==0)
		{
			ca.drawText("大　盤", x, y, p);
		}
		else
		{
			ca.drawText(globals.StockNameS[id], x, y, p);
		}
	}
	
	private void CDTextC(Paint p, Canvas ca, int id, int i, int x, int y)
	{
		p.setTextSize(i);
		p.setColor(colors[0]);//0xffffffff 
		p.setTypeface(Typeface.MONOSPACE);
		ca.drawText(globals.StockCodeS[id], x, y, p);
	}

	private void CDKey(Paint p, Canvas ca, int m, int w, int width, int y) 
	{
		int i1, i2, i3, l;
		// Each key gets a slot of width/w, inset on both sides by half the difference from
		// width/(w+1). With width 1080 and 8 keys, i1 is 120, i2 is 135 and i3 is 7, so key 0
		// spans 9 to 130.
		i1 = width / (w + 1);
		i2 = width / w;
		i3 = (i2 - i1) / 2;
		RectF rect = new RectF();
		for (l = 0; l < w; l++) 
		{
			//繪制圓角矩形  
			p.setColor(0xFFCCCCCC);
			p.setStyle(Style.FILL_AND_STROKE);
			rect.left = l * i2 + i3 + 2;
			rect.top = y + 5;
			rect.right = (l + 1) * i2 - i3 + 2;
			rect.bottom = this.fontSize + y + 5;
			ca.drawRoundRect(rect, this.fontSize / 4, this.fontSize / 4, p);
			// In line mode the first two keys are drawn without labels, matching the zoom keys
			// that do nothing there.
			if ((this.windowType == 0 && l > 1) || (this.windowType > 0)) 
			{
				p.setTextSize(this.fontSize);
				p.setColor(0xFF000000);
				p.setTypeface(Typeface.MONOSPACE);
				ca.drawText(keyLabels[l], (l + 1) * i2-i2/2 - this.fontWidth / 4 + 2, this.fontSize + y + 1, p);
			}
		}
		return;
	}

	private int DONOWKL(int id,int minute) 
	{
		// Rebuilds globals.kdat and returns the bar count. It first copies the history rows, then
		// adds today's data: for windowType above 6 it appends or merges one bar from the stock's
		// open, high, low, last price and volume; otherwise it builds bars of minute minutes from
		// the ticks.
		int bars, time, tat, thh, count;
		int kt, l, m, n, j, k, fdate;
		int tday;
		int tlow, thig, tope, tclo, clo;
		int vol;
		int ts, te;
		j = 0;
		l = 0;
		fdate = 0;
		// kt selects the sessionTimes row from the table class and characters of the stock code.
		if (globals.TblClass[id] == (byte) 0x80) 
		{
			if (globals.StockCode[id][1] == (byte) '1') 
			{
				if (globals.StockCode[id][2] < (byte) '2') 
				{
					kt = 2;
				} 
				else if ((globals.StockCode[id][2] == (byte) '2') && (globals.StockCode[id][3] < (byte) '6')) 
				{
					kt = 2;
				} 
				else 
				{
					kt = 1;
				}
			} 
			else 
			{
				kt = 1;
			}
		} 
		else 
		{
			kt = 0;
		}
		if(this.windowType==0)
		{
		this.windowBars = sessionTimes[kt][4];
		}
		// After this loop, bars equals fkin and fdate holds the last history date, or 0 when there
		// is no history.
		for (bars = 0; bars < globals.fkin; bars++) 
		{
			globals.kdat[bars][0] = globals.fdat[bars][0];
			globals.kdat[bars][1] = globals.fdat[bars][1];
			globals.kdat[bars][2] = globals.fdat[bars][2];
			globals.kdat[bars][3] = globals.fdat[bars][3];
			globals.kdat[bars][4] = globals.fdat[bars][4];
			globals.kdat[bars][5] = globals.fdat[bars][5];
			globals.kdat[bars][6] = globals.fdat[bars][6];
			fdate = globals.fdat[bars][6];
		}
		
		// Today's data is added only when the history ends before KDate.
		if (fdate < globals.KDate) 
		{
			if (this.windowType > 6) 
			{
				if (globals.deal[id] > 0) 
				{
					// CheckDate decides whether today opens a new period bar. When it does not,
					// the last bar is extended: its high and low widen, its close becomes the last
					// price and today's volume is added.
					if (CheckDate(this.windowType - 7, fdate, globals.KDate)) 
					{
						bars += 1;
						globals.kdat[bars - 1][0] = 900;
						globals.kdat[bars - 1][1] = globals.open[id];
						globals.kdat[bars - 1][2] = globals.high[id];
						globals.kdat[bars - 1][3] = globals.low[id];
						globals.kdat[bars - 1][4] = globals.deal[id];
						globals.kdat[bars - 1][5] = globals.vol[id];
						globals.kdat[bars - 1][6] = globals.KDate;
					} 
					else 
					{
						globals.kdat[bars - 1][0] = 900;
						if (globals.kdat[bars - 1][2] < globals.high[id])
						{
							globals.kdat[bars - 1][2] = globals.high[id];
						}
						if (globals.kdat[bars - 1][3] > globals.low[id])
						{
							globals.kdat[bars - 1][3] = globals.low[id];
						}
						globals.kdat[bars - 1][4] = globals.deal[id];
						globals.kdat[bars - 1][5] += globals.vol[id];
						globals.kdat[bars - 1][6] = globals.KDate;
					}
				}
			} 
			else 
			{
				ts = sessionTimes[kt][0];

				// When InTrade equals 0x32 the whole session is built; otherwise building stops at
				// the current minute plus one, capped at the session end.
				if (globals.InTrade == 0x32) 
				{
					te = sessionTimes[kt][1];
				} 
				else 
				{
					te = globals.Hour * 60 + globals.Min + 1;
				}
				if (te > sessionTimes[kt][1])
				{
					te = sessionTimes[kt][1];
				}
				// clo starts at the previous close, so minutes before the first tick become flat
				// bars at that price with zero volume.
				clo = globals.yes[id];
				count = globals.tkin;
				//tick[0][0]=80006 8:00:06
				for (m = ts; m < te; m++) 
				{
					// Each minute m consumes ticks in order starting from l, stopping at the first
					// tick later than m, so ticks must be sorted by time.
					n = 0;
					tday = ((m + 1) / 60) * 100 + ((m + 1) % 60);
					tope = clo;
					thig = clo;
					tlow = clo;
					tclo = clo;
					vol = 0;
					for (k = l; k < count; k++) 
					{
						if (globals.tick[k][3] > 0) 
						{
							tat = globals.tick[k][0];
							// Tick times are HHMMSS. 93015 becomes 9*60+30 = 570.
							thh = tat / 10000;
							tat = (tat / 100) % 100;
							time = thh * 60 + tat;
							// Ticks at or after the session end are folded into the last session
							// minute.
							if (time >= sessionTimes[kt][1]) 
							{
								time = sessionTimes[kt][1] - 1;
							}
							if (time > m)
							{
								break;
							}
							// Bars are stamped with the minute they end. The tick at 570 makes
							// tday 931.
							time = time + 1;
							clo = globals.tick[k][3];
							if (n == 0) 
							{
								tday = (time / 60) * 100 + (time % 60);
								tope = clo;
								thig = clo;
								tlow = clo;
								tclo = clo;
								vol = globals.tick[k][4];
								n += 1;
							} 
							else 
							{
								tday = (time / 60) * 100 + (time % 60);
								if (clo > thig) {
									thig = clo;
								}
								if (clo < tlow) {
									tlow = clo;
								}
								tclo = clo;
								vol = vol + globals.tick[k][4];
								n += 1;
							}
						}
					}
					// The next minute resumes at the first unconsumed tick.
					l = k;
					// j counts the minutes in the current bar. With minute 5, j goes from 1 on the
					// new bar to 5 on the fifth minute, then resets, so the sixth minute starts a
					// new bar. With minute 1, every minute is its own bar.
					if (j == 0) 
					{
						bars += 1;
						j += 1;
						globals.kdat[bars - 1][0] = tday;
						globals.kdat[bars - 1][1] = tope;
						globals.kdat[bars - 1][2] = thig;
						globals.kdat[bars - 1][3] = tlow;
						globals.kdat[bars - 1][4] = tclo;
						globals.kdat[bars - 1][5] = vol;
						globals.kdat[bars - 1][6] = globals.KDate;
						if (j >= minute)
						{
							j = 0;
						}
					} 
					else 
					{
						j += 1;
						globals.kdat[bars - 1][0] = tday;
						if (thig > globals.kdat[bars - 1][2]) 
						{
							globals.kdat[bars - 1][2] = thig;
						}
						if (tlow < globals.kdat[bars - 1][3]) 
						{
							globals.kdat[bars - 1][3] = tlow;
						}
						globals.kdat[bars - 1][4] = tclo;
						globals.kdat[bars - 1][5] = globals.kdat[bars - 1][5] + vol;
						globals.kdat[bars - 1][6] = globals.KDate;
						if (j >= minute)
						{
							j = 0;
						}
					}
				}
			}
		}
		return bars;
	}

	private boolean CheckDate(int i, int date1, int date2) 
	{
		// Returns true when date2 belongs to a new period relative to date1. Dates are read as
		// YYYYMMDD.
		if ((i == 0) && (date2 != date1)) 
		{
			return true;
		}
		// Weekly: a new bar starts when today's weekday is not later than the last bar's, or when
		// 7 or more days have passed.
		if ((i == 1) && (DayofWeek(date2) <= DayofWeek(date1))) 
		{
			return true;
		}
		if ((i == 1) && (DiffDate(date1, date2) >= 7)) 
		{
			return true;
		}
		// Monthly compares the MM digits and i == 3 compares years.
		if ((i == 2) && (((date1 % 10000) / 100) != ((date2 % 10000) / 100))) 
		{
			return true;
		}
		if ((i == 3) && ((date1 / 10000) != (date2 / 10000))) 
		{
			return true;
		}
		return false;
	}

	private int DiffDate(int d1, int d2) 
	{
		long result, dat1, dat2;
		// Both dates become continuous day numbers, so the difference is a count of days; the
		// constant offset in CnvDate cancels out.
		dat1 = CnvDate(d1);
		dat2 = CnvDate(d2);
		result = dat2 - dat1;
		return (int) result;
	}

	private long CnvDate(int d1) 
	{
		long fnLong1, fnLong2;
		long m, y, d;
		long js, jz, jc, jy;
		fnLong1 = (long) (d1);
		y = (int) (fnLong1 / 10000L);
		m = (int) ((fnLong1 % 10000L) / 100L);
		d = (int) (fnLong1 % 100L);
		// Counting months from March puts the leap day at the end of the year. This lets the month
		// term (153*js+2)/5 give cumulative days without a leap-year table.
		if (m > 2) {
			js = m - 3L;
			jz = y;
		} else {
			js = m + 9L;
			jz = y - 1L;
		}
		jc = jz / 100L;
		jy = jz - jc * 100L;
		fnLong2 = 146097L * jc / 4L;
		fnLong2 = fnLong2 + 1461L * jy / 4L;
		fnLong2 = fnLong2 + (153L * js + 2L) / 5L;
		fnLong2 = fnLong2 + d;
		return (fnLong2 + 1721119L);
	}

	private int DayofWeek(int date2) 
	{
		int m, y, d;
		int js, jz, jc, jy;
		y = (int) (date2 / 10000L);
		m = (int) ((date2 % 10000L) / 100L);
		d = (int) (date2 % 100L);
		if (m > 2) {
			js = m - 2;
			jz = y;
		} else {
			js = m + 10;
			jz = y - 1;
		}
		jc = jz / 100;
		jy = jz - jc * 100;
		// Gauss's weekday formula with March as month 1, giving 0 for Sunday through 6 for
		// Saturday. The added 77 keeps the sum positive before the remainder is taken.
		jz = (js * 13 - 1) / 5 + d + jy + jy / 4 + jc / 4 - jc - jc + 77;
		d = jz - (jz / 7) * 7;
		return d;
	}
	/**
	 * Created on the thread that builds the view, so handleMessage runs there and invalidate is
	 * never called from the timer thread.
	 */
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
		      super.handleMessage(msg);
		      invalidate();
		 }
	};
	
	private Thread timer;
	/**
	 * Wakes once a second to request a repaint; onDraw then rebuilds bars from the latest ticks
	 * unless a cursor is active. Ends when onDetachedFromWindow interrupts it.
	 */
	private Runnable mRunnable = new Runnable(){
	@Override
		public void run() 
	  {
		while(true)
		{
		    try 
		    {
		    	// Repaints come at most once a second; the interrupt from onDetachedFromWindow
		    	// ends the loop here.
		    	Thread.sleep(1000);
		    } 
		    catch (InterruptedException e) 
		    {
		        return;
		    }
		    // The message carries no data; only its arrival triggers a repaint.
		    mHandler.sendMessage(mHandler.obtainMessage());
		}
	}
 };

	
}
