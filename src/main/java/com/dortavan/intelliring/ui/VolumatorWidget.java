/*
 * Row of horizontal bars showing the ring volume, one bar per level up to maxLevels. setVolume
 * turns a percentage into a level. When the view is enabled, a FloatAnimator moves the lit-bar
 * count towards that level at risingRate ms per level going up and fallingRate ms per level going
 * down. computeScroll advances the animator each frame, and onDraw lights whole bars up to its
 * integer part and fades in the next bar by its fraction. The app's minimum and maximum volume
 * settings pick each bar's paint.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import com.dortavan.common.FloatAnimator;
import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.util.VolumeScale;

import unnamed.PlainListener;
import unnamed.ServiceLocator;

public class VolumatorWidget extends View implements PlainListener {
	/**
	 * Milliseconds per level for rising and falling animations; animateToVolume multiplies these
	 * by the number of levels moved.
	 */
	public static int risingRate = 75;
	public static int fallingRate = 250;
	
	private Paint inactivePaint, activePaint, dimPaint, dimmedPaint;
	private int activeBlue, activeBlueAlt;
	private int barWidth, viewHeight;
	private int volume;
	private int maxLevels = VolumeScale.maxRingVolume;
	private FloatAnimator volumeAnimator;
	private int barGap;
	private int dimGray;
	private int dimGrayAlt;

	public VolumatorWidget(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Widget);
	}

	public VolumatorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources res = context.getResources();
		activeBlue = res.getColor(ColorResources.holo_blue);
		
		activeBlueAlt = res.getColor(ColorResources.holo_blue);
		dimGray = res.getColor(ColorResources.holo_gray);
		dimGrayAlt = res.getColor(ColorResources.holo_gray);
		
		inactivePaint = new Paint();
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(3f * RingerApp.density);
		
		activePaint = new Paint(inactivePaint);

		dimPaint = new Paint(inactivePaint);

		dimmedPaint = new Paint(inactivePaint);
		dimmedPaint.setAlpha(204);
		
		volumeAnimator = new FloatAnimator(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewHeight = h;

		// More than 10 levels leaves no gap between bars; otherwise the gap is 1.5 dp rounded to
		// whole pixels.
		if (maxLevels > 10)
			barGap = 0;
		else
			barGap = (int) (1.5f * RingerApp.density + .5f);

		// Bars share the width left over after maxLevels + 1 gaps. For w = 300, gap 2 and 7
		// levels: (300 − 16) / 7 = 40 px each.
		barWidth = (w - barGap * (1 + maxLevels)) / maxLevels;

		// The view registers on every size change; if any PlainListener is already registered,
		// this instance is unregistered first.
		if(ServiceLocator.isRegistered(PlainListener.class))
			ServiceLocator.unregister(this);

		ServiceLocator.register(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = viewHeight / 2;

		int shift = barWidth + barGap;

		activePaint.setColor(activeBlue);
		inactivePaint.setColor(activeBlueAlt);
		
		dimmedPaint.setColor(dimGray);
		// setColor brings back the colour's own alpha; the dimmed bars keep the constructor's 204.
		dimmedPaint.setAlpha(204);
		dimPaint.setColor(dimGrayAlt);

		int litBars;
		int partialAlpha;

		// While animating, the integer part of the value is the number of fully lit bars and the
		// fraction sets the alpha of the next bar: 3.4 lights 3 bars and draws bar index 3 at
		// alpha 102.
		if (!volumeAnimator.isFinished()) {
			float f = volumeAnimator.getCurrentValue();

			litBars = (int) FloatMath.floor(f);
			partialAlpha = (int) ((f - litBars) * 255 + 0.5f);

		} else {
			litBars = volume;
			partialAlpha = 0;
		}

		int minVolumeLevel = VolumeScale.percentToRingLevel(RingerApp.instance.getVolMin());
		int maxVolumeLevel = VolumeScale.percentToRingLevel(RingerApp.instance.getVolMax());

		// i is the left x of each bar, starting after one gap and stepping by barWidth + barGap.
		// Lit bars below the minimum level use activePaint, and unlit bars below the maximum level
		// use the 204-alpha dimmed paint.
		for (int i = barGap, p = 0; p < maxLevels; p++, i += shift) {
			Paint paint = (p < minVolumeLevel) ? activePaint : inactivePaint;

			boolean on = (p < litBars);

			if (on)
				canvas.drawLine(i, center, i + barWidth, center, paint);
			else {
				paint = (p < maxVolumeLevel) ? dimmedPaint : dimPaint;
				canvas.drawLine(i, center, i + barWidth, center, paint);

				// partially lit bar of the running animation
				if (p == litBars) {
					inactivePaint.setAlpha(partialAlpha);
					canvas.drawLine(i, center, i + barWidth, center, inactivePaint);
					// Restores full opacity so later lit bars in this pass are not faded.
					inactivePaint.setAlpha(255);
				}
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Invalidates whenever the animator's update reports true, which keeps frames coming while
		// it runs.
		if (volumeAnimator.update())
			invalidate();
	}

	public void setVolume(int volume) {
		int level = VolumeScale.percentToRingLevel(volume);

		// The level must be from 0 to maxLevels, and nothing happens when it has not changed. A
		// disabled view starts no animation and only invalidates.
		Preconditions.checkTrue(level >= 0 && level <= maxLevels);
		if (level != this.volume) {
			this.volume = level;

			if (isEnabled())
				animateToVolume();

			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			super.setEnabled(enabled);

			// Disabling goes through setVolume(0) after the state change, so the drop is not
			// animated; enabling animates from the animator's current value back to the stored
			// level.
			if (!enabled) {
				setVolume(0);
			} else {
				animateToVolume();
			}
		}
	}

	private void animateToVolume() {
		boolean risingMode;

		// Starts from wherever the animator is now, so reversing in mid-flight stays smooth. Going
		// from 2.0 up to 6 takes 4 × 75 = 300 ms, and going from 6.0 down to 2 takes 4 × 250 =
		// 1000 ms. A fractional distance is cut to whole levels.
		float f = volumeAnimator.getCurrentValue();
		float diff = volume - f;
		int levelCount = (int) Math.abs(diff);

		risingMode = diff > 0;
		int duration = levelCount * (risingMode ? risingRate : fallingRate);
		volumeAnimator.startAnimation(f, diff, duration);
	}
}
