package com.dortavan.intelliring;

import com.dortavan.common.AnimationListener;
import com.dortavan.common.FloatAnimator;

/**
 * Each animation start increments spinAngle. The spinner restarts for three turns over 1500 ms
 * until spinAngle reaches 7.
 */
class PowerToggleListener implements AnimationListener {
    final PowerToggleButton button;
    PowerToggleListener(PowerToggleButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(FloatAnimator animation) {
        button.spinAngle++;
    }

    @Override
    public void onAnimationEnd(FloatAnimator animation) {
        if (button.spinAngle < 7) {
            button.spinner.startAnimation(0, 360 * 3, 500 * 3);
        }
    }
    
}
