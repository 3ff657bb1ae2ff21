/*
 * Moves a float from a start value to an end value over a duration measured on the animation
 * clock. The value is computed only when update() is called, normally once per frame.
 * startAnimation begins a run, setEndValue retargets it, finish jumps to the end, and the optional
 * listener is told of start and end.
 */
package com.dortavan.common;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Animates a float value over time using an optional interpolator.
 */
public class FloatAnimator {
	protected boolean finished = true;
	protected int duration;
	protected long startTime;
	protected float startValue;
	protected float endValue;
	protected float delta;
	protected float currentValue;
	/**
	 * Holds 1/duration, precomputed. A duration of 0 gives infinity, but then update() goes
	 * straight to the end branch.
	 */
	protected float inverseDuration;
	protected Interpolator interpolator;
	protected AnimationListener listener;


	public FloatAnimator(Context context) {
		this(context, null);
	}

	public FloatAnimator(Context context, Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final float getCurrentValue() {
		return currentValue;
	}

	public final float getEndValue() {
		return endValue;
	}

	/**
	 * Returns true while running, including the call that reaches the end, and false once
	 * finished. Example: with duration 250 and 125 ms passed, alpha is 0.5 before interpolation,
	 * so a linear run from 0 by 2 yields 1.
	 */
	public boolean update() {
		if (!finished)
		{
			int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
			if (timePassed < duration) {
				float alpha = timePassed * inverseDuration;
				if (interpolator != null) {
					alpha = interpolator.getInterpolation(alpha);
				}
				currentValue = startValue + delta * alpha;
			} else {
				currentValue = endValue;
				finished = true;
				if (listener != null) {
					listener.onAnimationEnd(this);
				}
			}
			return true;
		}
		return false;
	}

	public void startAnimation(float current, float distance) {
		startAnimation(current, distance, 250);
	}

	public void startAnimation(float current, float distance, int duration) {
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startValue = current;
		this.endValue = current + distance;
		this.delta = distance;
		inverseDuration = 1.0f / this.duration;
		if (listener != null) {
			listener.onAnimationStart(this);
		}
	}

	public void finish() {
		currentValue = endValue;
		finished = true;
		if (listener != null) {
			listener.onAnimationEnd(this);
		}
	}
	
	/**
	 * Keeps startValue and startTime, so progress continues from the original start toward the new
	 * target. It also reopens a finished animation, which jumps to the new end on the next update
	 * if the duration has already passed.
	 */
	public void setEndValue(float destination) {
		this.endValue = destination;
		this.delta = this.endValue - this.startValue;
		this.finished = false;
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}
}
