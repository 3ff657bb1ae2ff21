package com.dortavan.common;

/**
 * Animation listener that would receive update notifications
 */
public interface AnimationListener {
	/**
	 * Notifies animation starts
	 */
	void onAnimationStart(FloatAnimator animator);
	
	/**
	 * Notifies animation has ended and final value has reached
	 */
	void onAnimationEnd(FloatAnimator animator);
}
