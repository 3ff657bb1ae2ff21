package com.dortavan.intelliring;

import com.dortavan.common.AnimationListener;
import com.dortavan.common.FloatAnimator;

/**
 * Each animation start increments spinCount. The spinner restarts for three turns over 1500 ms
 * until spinCount reaches 7.
 */
class PowerToggleListener implements AnimationListener {
    final PowerToggleButton button;
    PowerToggleListener(PowerToggleButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(FloatAnimator animation) {
        button.spinCount++;
    }

    @Override
    public void onAnimationEnd(FloatAnimator animation) {
        if (button.spinCount < 7) {
            button.spinner.startAnimation(0, 360 * 3, 500 * 3);
        }
    }
    
}
