package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 2 must be a dialog id the activity can create.
 */
class ShowCalibrationLaunchListener implements View.OnClickListener {
    final WelcomeActivity activity;

    ShowCalibrationLaunchListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(2);
    }
}
