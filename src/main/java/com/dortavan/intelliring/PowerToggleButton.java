/*
 * Draws a power symbol on an ImageButton: an arc with a gap at the top and a vertical line through
 * the gap. When off, the arc is greyed, the line takes the accent colour and a FloatAnimator
 * drives an accent arc that sweeps around the ring; onDraw keeps requesting redraws while the
 * animator reports updates.
 */
package com.dortavan.intelliring;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dortavan.common.FloatAnimator;

public class PowerToggleButton extends ImageButton
{
	private boolean on = true;
	private int diameter;
	private Paint strokePaint;
	private Paint accentPaint;
	private Paint disabledPaint;
	private RectF arcBounds;
	private float lineStartY;
	private float lineEndY;
	FloatAnimator spinner = new FloatAnimator(getContext());
	int spinCount;

	public PowerToggleButton(Context context,
			AttributeSet attrs)
	{
		this(context,
				attrs,
				android.R.style.Widget);
	}

	public PowerToggleButton(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context,
				attrs,
				defStyle);

		Resources res = context.getResources();

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setColor(res.getColor(ColorResources.holo_fg_text));
		strokePaint.setStrokeWidth(2.5f * RingerApp.density);
		strokePaint.setStyle(Paint.Style.STROKE);

		accentPaint = new Paint(strokePaint);
		accentPaint.setColor(res.getColor(ColorResources.holo_blue));
		disabledPaint = new Paint(strokePaint);
		disabledPaint.setColor(res.getColor(ColorResources.holo_fg_text_disabled));
	}

	@Override
	protected void onSizeChanged(int w,
			int h,
			int oldw,
			int oldh)
	{
		// Geometry follows the smaller side; for a 100 px view, padding is 31.5, the arc box spans
		// 31.5 to 68.5 and the line runs from about 29.9 to 50.5.
		diameter = Math.min(w,
				h);
		float padding = diameter * 0.315f;
		float arcEnd = diameter - padding;
		arcBounds = new RectF(padding,
				padding,
				arcEnd,
				arcEnd);
		lineStartY = padding * 0.95f;
		lineEndY = lineStartY + arcEnd * 0.3f;
	}

	/**
	 * Canvas angles run clockwise from 3 o'clock, so starting at -65 with a 310 degree sweep ends
	 * at 245 and leaves a 50 degree gap centred on the top.
	 */
	private final float startAngle = -65f;

	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawArc(arcBounds,
				startAngle,
				360 - 50,
				false,
				on ? strokePaint
						: disabledPaint);
		canvas.drawLine(diameter / 2,
				lineStartY,
				diameter / 2,
				lineEndY,
				on ? strokePaint
						: accentPaint);
		if (!on)
		{
			float spinAngle = spinner.getCurrentValue();

			// Spinner values run from 0 to 1080; for example, 100 draws from -65 with a 100 degree
			// sweep, 500 draws from 140 with a 105 degree sweep, and from 605 upward the sweep is
			// zero, so the last third of the animation draws nothing.
			if (spinAngle < 720)
			{
				float spinStart = Math.min(Math.max(spinAngle - 360,
						startAngle),
						245);
				float spinSweep = Math.min(spinAngle,
						245 - spinStart);

				canvas.drawArc(arcBounds,
						spinStart,
						spinSweep,
						false,
						accentPaint);
			}
			// While update() returns true the view schedules another frame.
			if (spinner.update())
			{
				postInvalidate();
			}
		}
	}

	public void setState(boolean val)
	{
		if (on != val)
		{
			on = val;
			invalidate();

			// Turning off restarts the spin, 0 to 1080 over 1500, with a fresh listener; turning
			// on detaches the listener before finishing the animation.
			if (!on)
			{
				spinCount = 0;
				spinner.setListener(new PowerToggleListener(this));
				spinner.startAnimation(0,
						1080,
						1500);
			}
			else
			{
				spinner.setListener(null);
				spinner.finish();
			}
		}
	}
}
