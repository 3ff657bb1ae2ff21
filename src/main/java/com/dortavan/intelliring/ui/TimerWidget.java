/*
 * Circular countdown dial drawn on a transparent SurfaceView: dragging a hand around the ring
 * picks one of the fixed durations in steps, and lifting the finger starts the app's volume timer
 * with it. A TimerDrawingThread started in the constructor is asked for frames through
 * requestDraw, and drawClock paints each frame onto the canvas it is given. The ring, ticks, hand
 * and minutes are cached in an offscreen bitmap that is refreshed when the remaining time crosses
 * a six-second boundary, while the blinking colon and three rotating arcs are drawn over it on
 * every forced frame. angleForEta maps remaining milliseconds to a clockwise angle from twelve
 * o'clock by interpolating between the steps. Changes to dragging, buffer recreation and the
 * surface callbacks all take the ticker's monitor.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;
import com.dortavan.intelliring.util.DistanceUtil;
import com.dortavan.intelliring.util.ScrubberBitmaps;
import com.dortavan.viewpager.HorizontalDragSource;

import java.text.DateFormat;

import unnamed.ApkSizeChecker;

public class TimerWidget extends SurfaceView implements SurfaceHolder.Callback, HorizontalDragSource {
	/**
	 * Angle between neighbouring steps: with 26 steps it is 2π/25 (about 0.251 rad), so the last
	 * step lands at 2π, the same spot on the dial as the first.
	 */
	static double angleStep;
	/**
	 * Durations must stay ascending, because angleForEta scans for the first step not below the
	 * eta; the first step is zero and the last is the largest eta angleForEta accepts.
	 */
	private static final TimerHand[] steps = {
		new TimerHand(0, 0),
		new TimerHand(0, 5),
		new TimerHand(0, 10),
		new TimerHand(0, 15),
		new TimerHand(0, 20),
		new TimerHand(0, 30),
		new TimerHand(0, 40),
		new TimerHand(0, 45),
		new TimerHand(1, 0, true),
		new TimerHand(1, 15),
		new TimerHand(1, 30),
		new TimerHand(1, 45),
		new TimerHand(2, 0, true),
		new TimerHand(2, 30),
		new TimerHand(3, 0, true),
		new TimerHand(3, 30),
		new TimerHand(4, 0),
		new TimerHand(4, 30),
		new TimerHand(5, 0),
		new TimerHand(5, 30),
		new TimerHand(6, 0),
		new TimerHand(6, 30),
		new TimerHand(7, 0),
		new TimerHand(7, 30),
		new TimerHand(8, 0),
		new TimerHand(9, 0)
	};

  static { // calculate angleStep and init steps
    // Computed before the loop so the per-step angles can be derived from it; step 8, for example,
    // sits at 8 · 2π/25, about 2.01 rad.
    angleStep = 2 * Math.PI / (steps.length - 1);

    for (int i = 0; i < steps.length; i++)
      steps[i].setAngle(i);
  }

	private Bitmap handBitmap;

	/**
	 * Offscreen copy of the slowly changing parts of the dial; bufferValid stays false until
	 * drawClock has filled it.
	 */
	private Bitmap bufferBitmap;
  private Canvas bufferCanvas;
  private boolean bufferValid = false;
	/**
	 * Eta at or above which the buffer is still current; it is always a multiple of six seconds.
	 */
	private long nextRedrawTime;

	private int centerX, centerY;
	private float radius;
	private float clockLabelY;
	private float hoursLabelY;
	private float untilLabelY;
  private float untilTimeY;

  private int viewHeight;
  private int viewWidth;

  /**
   * Equals the height of the scrubber bitmap; it serves both as the grab tolerance around the ring
   * and as the margin that keeps the hand inside the view.
   */
  private int touchSlop;
  private int halfTouchSlop;

	private RectF ringRect = new RectF();
	private RectF outerRect = new RectF();
  private RectF innerRect = new RectF();
  private RectF tickRect = new RectF();

  private int grayColor;
  private int blueColor;

	private Paint grayRingPaint;
  private Paint blueRingPaint;
  private Paint blueFillPaint;
  private Paint blueThinPaint;
  private Paint grayThickPaint;
  private Paint blueThickPaint;

  private Paint labelPaint;
  private Paint blueLabelPaint;
  private Paint smallLabelPaint;
  private Paint smallBluePaint;
  private Paint boldLabelPaint;
	private Paint clearPaint;

  private int labelHeight;

  private int digitWidth;
  private int colonWidth;
  private int timeWidth;
	private int boldLabelHeight;

  private boolean dragging;
	/**
	 * Radians measured clockwise from twelve o'clock, from 0 to 2π.
	 */
	private double angle = 0;
	private long etaMillis;
	/**
	 * Quadrant (1 to 4) of the previous touch, or 0 right after ACTION_DOWN; touchAngle uses it to
	 * stop the hand wrapping across twelve o'clock.
	 */
	private int lastQuadrant;
	private boolean uiEnabled;

  private DateFormat timeFormat;

  private TimerDrawingThread ticker;

	public TimerWidget(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Widget);
	}

	public TimerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		//so we're transparent
		holder.setFormat(PixelFormat.TRANSLUCENT);

    // make it to draw on top layer so our transparent background actually is transparent
    // (skipped in the layout editor)
    if (!isInEditMode()) {
      setZOrderOnTop(true);
    }

		Resources res = context.getResources();

    if (isInEditMode())
      ScrubberBitmaps.setResources(res);

    grayColor = res.getColor(ColorResources.holo_gray);
    blueColor = res.getColor(ColorResources.holo_blue);

		// The three-argument constructor runs the widget-style constructor with the default style.
		grayRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayRingPaint.setStyle(Paint.Style.STROKE);
		grayRingPaint.setStrokeWidth(1.5f);
		grayRingPaint.setColor(grayColor);
    grayRingPaint.setTextAlign(Paint.Align.CENTER);
    grayRingPaint.setTextSize(35 * RingerApp.density);

		blueRingPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		blueRingPaint.setStyle(Paint.Style.STROKE);
		blueRingPaint.setStrokeWidth(3f * RingerApp.density);
		blueRingPaint.setColor(blueColor);
    blueRingPaint.setTextAlign(Paint.Align.CENTER);
    blueRingPaint.setTextSize(35 * RingerApp.density);

    // Paint copies inherit every setting of their source, so the blue fill, thin and thick paints
    // keep the centre alignment and density-scaled sizes set above.
    blueFillPaint = new Paint(blueRingPaint);
    blueFillPaint.setStyle(Paint.Style.FILL);

    blueThinPaint = new Paint(blueRingPaint);
    blueThinPaint.setStrokeWidth(1f * RingerApp.density);

    grayThickPaint = new Paint(blueRingPaint);
    grayThickPaint.setColor(grayColor);
    grayThickPaint.setStrokeWidth(5f * RingerApp.density);

    blueThickPaint = new Paint(grayThickPaint);
    blueThickPaint.setColor(blueColor);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTypeface(Typeface.DEFAULT);
		labelPaint.setColor(grayColor);
    labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTextSize(35 * RingerApp.density);

    blueLabelPaint = new Paint(labelPaint);
    blueLabelPaint.setColor(blueColor);
	
    smallLabelPaint = new Paint(labelPaint);
    smallLabelPaint.setTextAlign(Paint.Align.CENTER);
    smallLabelPaint.setTextSize(10 * RingerApp.density);

    smallBluePaint = new Paint(smallLabelPaint);
    smallBluePaint.setColor(blueColor);
		// Alpha is set after setColor because setColor replaces the alpha with the colour's own.
		smallBluePaint.setAlpha(0xc0);

    boldLabelPaint = new Paint(labelPaint);
    boldLabelPaint.setTextAlign(Paint.Align.CENTER);
    boldLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		boldLabelPaint.setTextSize(12 * RingerApp.density);
    boldLabelPaint.setColor(blueColor);
		boldLabelPaint.setAlpha(0xc0);

		clearPaint = new Paint();
		// SRC mode makes the cached bitmap replace the surface pixels, including their
		// transparency, instead of blending onto the previous frame.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

    Paint.FontMetrics fm = labelPaint.getFontMetrics();
    labelHeight = (int) (-fm.top + fm.bottom);

    digitWidth = (int) labelPaint.measureText("0");
		colonWidth = (int) labelPaint.measureText(":");
		// Width of an "H:MM" readout: one hour digit, a colon and two minute digits. One hour
		// digit is enough because the longest step is 9 h.
		timeWidth = digitWidth + colonWidth + 2 * digitWidth;

		fm = boldLabelPaint.getFontMetrics();
		boldLabelHeight = (int) (-fm.top + fm.bottom);

		// This call must come after the paints exist, because it recolours the blue ones. ticker
		// is still null here, so its requestDraw does nothing.
		setUiEnabled(true);

    // Replaces the eta that setUiEnabled just set; the layout preview shows 1,200,000 ms, which is
    // 20 minutes.
    etaMillis =
		    (isInEditMode()) ? 1200000 /* for preview */ :
		    RingerApp.instance.getTimerRemaining();
    angle = angleForEta(etaMillis);

    timeFormat = android.text.format.DateFormat.getTimeFormat(RingerApp.instance);

    // The thread starts before any surface exists; surfaceCreated hands it the holder later.
    ticker = new TimerDrawingThread(this);
    ticker.setRunning(true);
    ticker.start();
    ApkSizeChecker.checkApkSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    viewWidth = w;
    viewHeight = h;

    centerX = viewWidth / 2;
		centerY = viewHeight / 2;
    // With a 400×600 view and a 40 px bitmap, halfTouchSlop is 20 and radius is 200 − 20 − 2 =
    // 178, so the hand bitmap centred on the ring stays inside the view.
    touchSlop = ScrubberBitmaps.getHeight();
    halfTouchSlop = touchSlop / 2;
    radius = Math.min(viewWidth, viewHeight) / 2 - halfTouchSlop - 2;

		// The digit baseline sits a quarter of a label height below centre, and the hours caption
		// sits a little lower. The "until" caption sits 35% of the way from there to the bottom of
		// the ring, and the clock time goes right under it.
		clockLabelY = centerY + .25f * labelHeight;
		hoursLabelY = centerY + .55f * labelHeight;
		untilLabelY = hoursLabelY + .35f * (centerY + radius - hoursLabelY);
    untilTimeY = untilLabelY + .85f * boldLabelHeight;

		// A view too small to fit the hand leaves radius at 0 or below; the geometry and buffer
		// are skipped, and drawClock draws nothing.
		if(radius <= 0)
			return;

    // Ticks run from 93% of the radius out to the ring itself.
    float tickRadius = .93f * radius;
    float tickEndRadius = 1.0f * radius;

		for(int i = 0; i < steps.length; i++)
      steps[i].setEndpoints(centerX, centerY, tickRadius, tickEndRadius);

    // Each rotating arc is a quarter of half the touch slop away from the next; with a slop of 40
    // the width is 5, so the rects have radii r+5, r−5 and r+10.
    float width = halfTouchSlop / 4f;
    setRect(ringRect, centerX, centerY, radius);
    setRect(outerRect, centerX, centerY, radius + width);
    setRect(innerRect, centerX, centerY, radius - width);
    setRect(tickRect, centerX, centerY, radius + 2 * width);

    // The buffer is swapped under the ticker's monitor, the same lock setDragging and the surface
    // callbacks take; ticker is null only after stopThread.
    if (ticker != null) {
      synchronized (ticker) {
        recreateBuffer();
        requestDraw();
      }
      return;
    }

    recreateBuffer();
	}

	/**
	 * Only reached with a positive radius, which implies a width and height of at least 6, so
	 * createBitmap always gets a nonzero size. The new buffer starts invalid, so the next forced
	 * frame repaints it.
	 */
	private void recreateBuffer() {
		if (bufferBitmap != null) {
			bufferCanvas = null;
			bufferBitmap.recycle();
			bufferBitmap = null;
		}

		bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
		bufferValid = false;
	}

  private void setRect(RectF rect, int centerX, int centerY, float radius) {
    rect.left = centerX - radius;
    rect.right = centerX + radius;
    rect.top = centerY - radius;
    rect.bottom = centerY + radius;
  }

  /**
   * Chooses between three paths. While dragging, or on an unforced frame, everything is drawn
   * straight onto canvas and the buffer is marked invalid. On a forced frame that needs a refresh,
   * the static parts and minutes are drawn into the buffer, which is copied out with the colon on
   * top. Otherwise the cached buffer is just copied and the colon is overlaid. The rotating arcs
   * appear only on forced frames when not dragging.
   */
  public void drawClock(Canvas canvas, boolean forceRedraw) {
    if(radius <= 0 || canvas == null)
      return;

		Canvas drawingCanvas = canvas;
		boolean redrawBuffer = true;

		if (!dragging) {
			if (forceRedraw) {
				etaMillis =
				    (isInEditMode()) ? 1200000 /* for preview */ :
				    RingerApp.instance.getTimerRemaining();
				// The cache is refreshed when the eta drops below the last six-second boundary.
				// For example, an eta of 13,500 ms set nextRedrawTime to 18,000, so the buffer is
				// rebuilt once the eta falls under 12,000.
				redrawBuffer = (!bufferValid || (nextRedrawTime - etaMillis) > 6 * 1000);
				if (redrawBuffer)
					drawingCanvas = bufferCanvas;

	      angle = angleForEta(etaMillis);

			} else {
				// On an unforced frame when not dragging, a positive eta is cleared to zero while
				// the UI is enabled.
				if (etaMillis > 0 && uiEnabled) {
					etaMillis = 0;
	        angle = angleForEta(etaMillis);
				}
			}
		}

    // A local copy, so the whole frame is drawn with one angle.
    double angle = this.angle;

		if (redrawBuffer) {
			// The surface is translucent, so old pixels are wiped to fully transparent before
			// redrawing.
			drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      drawingCanvas.drawCircle(centerX, centerY, radius, grayRingPaint);

			if(angle > 0) {
        // Radians are turned into degrees; 270° is twelve o'clock in Android arc coordinates. The
        // translucent fill goes first, then the ticks over it, then the solid outline.
        float sweepAngle = (float) (180 / Math.PI * angle);
        drawingCanvas.drawArc(ringRect, 270, sweepAngle, true, blueFillPaint);
        drawTicks(drawingCanvas, angle);
        drawingCanvas.drawArc(ringRect, 270, sweepAngle, false, blueRingPaint);
			}
			else
        drawTicks(drawingCanvas, angle);

			//draw the hand
      float hx = centerX + radius *FloatMath.sin((float) (angle)) - halfTouchSlop;
      float hy = centerY - radius *FloatMath.cos((float) (angle)) - halfTouchSlop;
			drawingCanvas.drawBitmap(handBitmap, hx, hy, null);

			if (drawingCanvas != canvas) {
				// Only the minutes go into the cache; the colon blinks, so it is drawn fresh over
				// the copied buffer on every frame.
				drawTimeText(drawingCanvas, angle, true, false, forceRedraw);
				bufferValid = true;

				// Rounds the eta up to the next multiple of 6,000 ms: 13,500 gives 18,000, and
				// 12,000 gives 18,000 as well.
				nextRedrawTime = etaMillis + (6 * 1000 - etaMillis % (6 * 1000));

				canvas.drawBitmap(bufferBitmap, 0, 0, clearPaint);
				drawTimeText(canvas, angle, false, true, forceRedraw);
			} else {
				drawTimeText(canvas, angle, true, true, forceRedraw);
				bufferValid = false;
			}

		} else {
			canvas.drawBitmap(bufferBitmap, 0, 0, clearPaint);
			drawTimeText(canvas, angle, false, true, forceRedraw);
		}

		if(!dragging && forceRedraw) {
			final long now = SystemClock.uptimeMillis();
      drawSweepArc(canvas, outerRect, 4000, 80, blueRingPaint, true, now);
      drawSweepArc(canvas, innerRect, 2000, 60, grayThickPaint, false, now);
      drawSweepArc(canvas, tickRect, 1000, 40, blueRingPaint, false, now);
		}
	}

  private void updateHandBitmap() {
    if(dragging)
      handBitmap = ScrubberBitmaps.getPressedBitmap();
    else if(uiEnabled)
      handBitmap = ScrubberBitmaps.getNormalBitmap();
    else
      handBitmap = ScrubberBitmaps.getDisabledBitmap();
  }

  /**
   * The arc turns a full 360° every interval ms and is centred on that heading. With interval
   * 4000, sweep 80 and now % 4000 = 1000, it starts at 90 − 40 = 50°; counter-clockwise arcs
   * negate the start.
   */
  private void drawSweepArc(Canvas canvas, RectF rect, int interval, int sweep, Paint paint, boolean cw, long now) {
    float offset = 360f / interval * (now % interval) - sweep / 2;
    if(!cw)
      offset = -offset;
    canvas.drawArc(rect, offset, sweep, false, paint);
  }

  /**
   * Draws every step but the last, since the last shares its position with step 0. cursorPos is −1
   * unless dragging. A step is highlighted when its angle is at or below the current angle, and
   * the step under the cursor gets the strong blue stroke.
   */
  private void drawTicks(Canvas canvas, double angle) {
		int stepLen = steps.length - 1;
		int cursorPos = dragging ? stepIndexFor(angle) : -1;

		for (int i = 0; i < stepLen; i++) {
			boolean cursor, hilite;

			if (cursorPos == i) {
				cursor = hilite = true;
			} else {
				cursor = false;
				hilite = (steps[i].angle <= angle);
			}

			Paint paint;

			// first hand
			if (i == 0) {
				// Tick 0 stands for both 0 and 9 h. It turns strong blue when the cursor is on the
				// last step and gray when the cursor is on 0; in every other case it is thin blue.
				if (cursorPos == stepLen)
					paint = blueRingPaint;
				else if (cursorPos == 0)
					paint = grayRingPaint;
				else
					paint = blueThinPaint;

			// other hands
			} else if (steps[i].looping)
				paint = hilite ? blueThickPaint : grayThickPaint;
			else
				paint = cursor ? blueRingPaint : (hilite ? blueThinPaint : grayRingPaint);

			steps[i].draw(canvas, paint);
		}
	}

  private void drawTimeText(Canvas canvas, double angle, boolean mins, boolean colon, boolean forceRedraw) {
		boolean active = uiEnabled && angle > 0;
		Paint paint;
		Paint smallPaint;

		if (active) {
			paint = blueLabelPaint;
			smallPaint = smallBluePaint;
		} else {
			paint = labelPaint;
			smallPaint = smallLabelPaint;
		}

		if (mins) {
			// Minutes are rounded up: 61,000 ms shows "0:02", and 3,600,001 ms gives 61 minutes,
			// shown as "1:01". The Math.max calls keep a negative eta at "0:00".
			int totalMins = (int) Math.ceil(etaMillis / 1000.0 / 60.0);
			final int h = Math.max(totalMins / 60, 0);
			int m = Math.max(totalMins - h * 60, 0);

			String hoursText = Integer.toString(h);
			String minutesText = m < 10 ? "0" + Integer.toString(m) : Integer.toString(m);

      final int leftDigit = centerX - timeWidth / 2;
      final int rightDigit = centerX - timeWidth / 2 + digitWidth + colonWidth;

			// draw digits
      canvas.drawText(hoursText, leftDigit, clockLabelY, paint);
      canvas.drawText(minutesText, rightDigit, clockLabelY, paint);

			// draw labels
			if(dragging) {
        canvas.drawText(getContext().getString(StringRes.timer_label_hours_minutes),
            centerX, hoursLabelY, smallPaint);

				if(active) {
          canvas.drawText(getContext().getString(StringRes.timer_label_until), centerX, untilLabelY,
									smallPaint);
          // The "until" time is the rounded-up minutes added to the current wall-clock time,
          // formatted with the system time format.
          canvas.drawText(timeFormat.format(totalMins * 60L * 1000L + System.currentTimeMillis()),
									centerX, untilTimeY, boldLabelPaint);
				}
			}
		}
		// ... and colon
		if(colon) {
			if(!dragging && forceRedraw) {
				int alpha = paint.getAlpha();
				// (lastDrawTime + 200) % 1000 runs from 0 to 999, so the alpha is |200 − x| capped
				// at 255. It drops to 0 when the draw time is a whole second and is fully opaque
				// from x = 455 up. The old alpha is restored afterwards because the paint is
				// shared with the digits.
				paint.setAlpha(Math.min(Math.abs(200 - (int) ((ticker.getLastDrawTime() + 200) % 1000)), 255));
	      canvas.drawText(":", centerX - timeWidth / 2 + digitWidth, clockLabelY, paint);
				paint.setAlpha(alpha);

			} else {
	      canvas.drawText(":", centerX - timeWidth / 2 + digitWidth, clockLabelY, paint);
			}
		}
	}

	private int stepIndexFor(double angle) {
		// Rounds to the nearest step and clamps to the last one. An angle of 0.3 rad gives 0.3 /
		// 0.251 ≈ 1.19, which is step 1.
		return Math.min(steps.length - 1, (int) Math.round(angle / angleStep));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean res = false;

		int action = e.getAction();
		float x = e.getX();
		float y = e.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastQuadrant = 0;

			// A drag starts only when the UI is enabled and the touch lies within touchSlop of the
			// ring. With radius 178 and slop 40, the integer distance must be from 139 to 217.
			setDragging(uiEnabled && (Math.abs(touchDistance(x, y) - radius) < touchSlop));
			res = dragging;
      if (dragging) {
        // While dragging, the hand follows the finger smoothly, but the eta snaps to the duration
        // of the nearest step.
        angle = touchAngle(x, y);

        int i = stepIndexFor(angle);
        etaMillis = steps[i].durationMillis;

        requestDraw();
      }
			break;

		case MotionEvent.ACTION_MOVE:
			res = dragging;
			if (dragging) {
        angle = touchAngle(x, y);

        int i = stepIndexFor(angle);
        etaMillis = steps[i].durationMillis;

        requestDraw();
			}
			break;

		case MotionEvent.ACTION_UP:
		// UP and CANCEL both commit: the angle snaps onto the chosen step and the app's volume
		// timer starts with that step's duration.
		case MotionEvent.ACTION_CANCEL:
			res = dragging;
			if (dragging) {
				angle = touchAngle(x, y);

        int i = stepIndexFor(angle);
        angle = angleStep * i;
        etaMillis = steps[i].durationMillis;
				RingerApp.instance.startVolTimer(etaMillis);

        setDragging(false);
        requestDraw();
			}
			break;

		}

		return res;
  }

  /**
   * Does nothing when the state is unchanged. The flag and the hand bitmap are switched under the
   * ticker's monitor whenever a ticker exists.
   */
  private void setDragging(boolean dragging) {
    if (this.dragging == dragging)
      return;

    if (ticker == null) {
      this.dragging = dragging;
      updateHandBitmap();
    } else {
      synchronized (ticker) {
        this.dragging = dragging;
        updateHandBitmap();
      }
    }
  }

	private int touchDistance(float x, float y) {
		return DistanceUtil.distance(centerX, centerY, x, y);
	}

	private double touchAngle(float x, float y) {
		// Gives a clockwise angle from twelve o'clock in [0, 2π]. A touch to the right of centre
		// yields π/2, below yields π, and straight above yields 2π.
		double angle = Math.atan2(-x + centerX, y - centerY) + Math.PI;

		// The quadrant is 1 to 4, counted clockwise from the top. An angle of exactly 2π would
		// give 5, hence the clamp.
		int quad = (int) Math.floor(angle / (Math.PI / 2)) + 1;
		//make sure quadrants are 1..4
		quad = Math.max(Math.min(quad, 4), 1);

		// A move from quadrant 4 into 1 pins the hand at 2π, and a move from 1 into 4 pins it at
		// 0. lastQuadrant is left unchanged, so the pin holds until the finger leaves that
		// quadrant.
		if (lastQuadrant == 4 && quad == 1) {
			angle = 2 * Math.PI;

		} else if (lastQuadrant == 1 && quad == 4) {
			angle = 0;

		} else {
			lastQuadrant = quad;
		}

		return angle;
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	/**
	 * When disabled, the blue paints turn gray. The fill alpha is set after setColor because
	 * setColor resets it. The eta is read from the app only while its volume timer runs, and is 0
	 * otherwise.
	 */
	public void setUiEnabled(boolean enabled) {
    uiEnabled = enabled;
    requestDraw();

		updateHandBitmap();
    blueRingPaint.setColor(uiEnabled ? blueColor : grayColor);
    blueFillPaint.setColor(uiEnabled ? blueColor : grayColor);
		blueFillPaint.setAlpha(0x40);
    blueThinPaint.setColor(uiEnabled ? blueColor : grayColor);
    blueThickPaint.setColor(uiEnabled ? blueColor : grayColor);

    etaMillis =
        (isInEditMode()) ? 1200000 /* for preview */ :
            (RingerApp.instance.isVolTimerRunning() ?
                 RingerApp.instance.getTimerRemaining() :
                 0);
    angle = angleForEta(etaMillis);
	}

	/**
	 * @param eta Number of milliseconds
	 * @return Angle in radians
	 */
	public double angleForEta(long eta) {
    if (eta <= 0)
      return 0;

		if (eta > steps[steps.length - 1].durationMillis)
			throw new RuntimeException("FixMe: ETA more than MAX!");
		
		int i = 1;
		// Because the eta is at most the last duration, the loop stops at the last index at the
		// latest, so steps[i] stays in range.
		while (i <= steps.length - 1 && eta > steps[i].durationMillis)
			i++;

		TimerHand a = steps[i - 1];
		TimerHand b = steps[i];

		double angleSpan = b.angle - a.angle;
		double etaIntoSpan = (double) eta - a.durationMillis;
    double durationSpan = b.durationMillis - a.durationMillis;

		return a.angle + angleSpan * (etaIntoSpan / durationSpan);
	}

	/****************************************************************************** Surface handling */

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (ticker != null)
    synchronized (ticker) {
      ticker.setSurfaceHolder(holder);
      requestDraw();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (ticker != null)
    synchronized (ticker) {
      ticker.setSurfaceHolder(holder);
      ticker.wake();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Drawing is paused before the holder is dropped, under the ticker's monitor.
    if (ticker != null)
    synchronized (ticker) {
      ticker.pauseDrawing();
      ticker.setSurfaceHolder(null);
    }
	}

	/**
	 * Clears the run flag and then waits through any interrupts until the thread has finished.
	 * Nulling ticker afterwards makes every later null check skip the thread.
	 */
	public void stopThread() {
    if (ticker != null) {
      ticker.setRunning(false);

      boolean retry = true;
      while(retry)
        try {
          ticker.join();
          retry = false;
        } catch (InterruptedException e) {
        }

      ticker.setSurfaceHolder(null);
      ticker = null;
    }
  }

  /**
   * Before the thread is started or after it has finished, the request is dropped.
   */
  private void requestDraw() {
    if (ticker != null && ticker.isAlive())
        ticker.requestRedraw();
  }

	/**
	 * Returns the dial to zero and passes an eta of 0 to the app's volume timer.
	 */
	public void reset() {
		angle = 0;
		etaMillis = 0;

		RingerApp.instance.startVolTimer(etaMillis);

    setDragging(false);
    requestDraw();
	}

  public void pauseThread() {
    if (ticker != null)
      ticker.pauseDrawing();
  }

  public void resumeThread() {
    if (ticker != null)
      ticker.wake();
  }
}
