/*
 * Click handler held by WelcomeActivity. Each click shows the
 * RingerActivity.DIALOG_CALIBRATING_LAUNCH dialog, but unlike the ambient-tab handler it records
 * no click time.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * Opens the calibration launch dialog, which RingerActivity creates.
 */
class ShowCalibrationLaunchListener implements View.OnClickListener {
    final WelcomeActivity activity;

    ShowCalibrationLaunchListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(RingerActivity.DIALOG_CALIBRATING_LAUNCH);
    }
}
