/*
 * Draws one small dot per step and a larger dot over the current step, sliding the larger dot
 * between steps with a FloatAnimator. rebuildBitmaps recomputes sizes and dot bitmaps whenever the
 * view size or step count changes. onDraw advances the animator and keeps requesting redraws while
 * it runs. setStep moves the target step and either starts or extends the animation.
 */
package com.dortavan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dortavan.intelliring.ColorResources;

/**
 * Indicator showing the current step of a pager as a row of dots.
 */

public class PagerProgressView extends View {
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * These are static, so each instance's initialize overwrites the values shared by all
	 * instances.
	 */
	private static int blueColor;
	private static int transparentBlueColor;
	private static float density;

	private int horizontalMargin;
	private int stepWidth;
	private Bitmap activeDotBitmap;
	private Bitmap inactiveDotBitmap;
	private int smallDotOffsetX;
	private int smallDotOffsetY;
	private int dotOffsetX;
	private int dotOffsetY;
	private int smallDotSize;
	private int dotSize;
	private FloatAnimator animator;
	private int stepCount = 3;
	private int currentStep = 0;
	private int width;
	private int height;

	public PagerProgressView(Context context) {
		super(context);
		initialize(context);
	}

	public PagerProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PagerProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		animator = new FloatAnimator(context, new AccelerateDecelerateInterpolator());
		
		density = context.getResources().getDisplayMetrics().density;
		// cache some values
		blueColor = context.getResources().getColor(ColorResources.holo_blue);
		transparentBlueColor = context.getResources().getColor(ColorResources.holo_blue_transparent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped because the dot bitmaps need positive dimensions.
		if (w > 0 && h > 0) {
			width = w;
			height = h;
			rebuildBitmaps();
		}
	}

	private void rebuildBitmaps() {
		if (width == 0 || height == 0) return;
		// The previous bitmaps are recycled before new ones replace them.
		recycleBitmaps();
		// Example: width 500, height 40, 3 steps and density 2 give margin 100 and stepWidth 100.
		// dotSize is 20 (under both 70 and 40) and smallDotSize 6. The offsets are dotOffsetX 40,
		// smallDotOffsetX 47, dotOffsetY 10 and smallDotOffsetY 17.
		horizontalMargin = (int) (0.2f * width + 0.5f);
		stepWidth = (width - 2 * horizontalMargin) / stepCount;

		dotSize = (int) (10 * density + 0.5f); 
		dotSize = Math.min(dotSize, (int) (0.7f * stepWidth + 0.5f)); // have a margin at least 30% of size
		dotSize = Math.min(dotSize, height); 

		smallDotSize = (int) (0.3f * dotSize + 0.5f);

		dotOffsetX = (stepWidth - dotSize) / 2;
		smallDotOffsetX = (stepWidth - smallDotSize) / 2;

		dotOffsetY = (height - dotSize) / 2;
		smallDotOffsetY = (height - smallDotSize) / 2;

		Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

		// Filled squares for the dots.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(transparentBlueColor);

		// Small dot drawn for every step.
		inactiveDotBitmap = Bitmap.createBitmap(smallDotSize, smallDotSize, bitmapConfig);

		Canvas c = new Canvas(inactiveDotBitmap);
		c.drawRoundRect(new RectF(0, 0, smallDotSize, smallDotSize), 0, 0, paint);

		activeDotBitmap = Bitmap.createBitmap(dotSize, dotSize, bitmapConfig);

		// The canvas and paint are reused: the canvas is retargeted to the active bitmap and the
		// paint switched to the other color.
		c.setBitmap(activeDotBitmap);
		paint.setColor(blueColor);
		c.drawRoundRect(new RectF(0, 0, dotSize, dotSize), 0, 0, paint);
	}

	private void recycleBitmaps() {
		if (null != inactiveDotBitmap) {
			inactiveDotBitmap.recycle();
			inactiveDotBitmap = null;
		}
		if (null != activeDotBitmap) {
			activeDotBitmap.recycle();
			activeDotBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stepCount > 0) {
			int x = horizontalMargin + smallDotOffsetX;
			for (int i = 0; i < stepCount; i++) {
				canvas.drawBitmap(inactiveDotBitmap, x, smallDotOffsetY, null);
				x += stepWidth;
			}
		
			// During animation step is fractional. With the example sizes, step 1.5 gives dotX
			// 1.5*100+100+40 = 290, halfway between two slots.
			if (currentStep >= 0) {
				boolean scrolling = false;
				float step;
				if (animator.update()) {
					scrolling = true;
					step = animator.getCurrentValue();
				} else {
					step = currentStep;
				}
				float dotX = step * stepWidth + horizontalMargin + dotOffsetX;
				canvas.drawBitmap(activeDotBitmap, dotX, dotOffsetY, null);
				// postInvalidate schedules another frame, so drawing repeats until update()
				// returns false.
				if (scrolling) {
					postInvalidate();
				}
			}
		}
	}

	public void setStepCount(int count) {
		if (count != stepCount) {
			stepCount = count;
			rebuildBitmaps();
		}
	}

	/**
	 * When the animator is idle, it animates from currentStep by delta over the default 250 ms.
	 * When it is running, delta is added to the pending end, so rapid calls add up: going from 0
	 * to 2, then to 1 before the run ends, gives end 2 + (-1) = 1. currentStep changes at once, so
	 * each later delta is measured from the latest requested step.
	 */
	public void setStep(int step) {
		if(step != currentStep) {
			int delta = step - currentStep;
			if (animator.isFinished()) {
				animator.startAnimation(currentStep, delta);
			} else {
				float targetValue = delta + animator.getEndValue();
				animator.setEndValue(targetValue);
			}
			currentStep = step;
			invalidate();
		}
	}
}
