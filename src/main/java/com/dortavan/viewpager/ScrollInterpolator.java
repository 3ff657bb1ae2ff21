/*
 * Overshoot easing: with t = input - 1, it returns t*t*((tension+1)*t + tension) + 1, which gives
 * 0 at input 0 and 1 at input 1.
 */
package com.dortavan.viewpager;

import android.view.animation.Interpolator;

class ScrollInterpolator implements Interpolator 
{
	private float tension = 1.3f;

	public ScrollInterpolator() {
		// no-op
	}

	public void setTension(int extent) {
		if (extent > 0) {
			// Extent 2 gives a tension of 0.65; an extent of zero or less restores 1.3.
			tension = 1.3f / extent;
		} else {
			tension = 1.3f;
		}
	}

	public void clearTension() {
		// Zero tension reduces the curve to 1 + t cubed, a plain ease-out with no overshoot.
		tension = 0.0f;
	}

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return t * t * ((tension + 1) * t + tension) + 1.0f;
	}
	
}
