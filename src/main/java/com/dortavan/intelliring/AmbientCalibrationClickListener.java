/*
 * Click handler for SettingsActivity views. It stores the wall-clock milliseconds of the click in
 * the activity's ambientClickTime, then shows the dialog with the id
 * RingerActivity.DIALOG_CALIBRATING_LAUNCH.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * Records when the calibration launch dialog was requested from the ambient tab, then opens it.
 */
class AmbientCalibrationClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    AmbientCalibrationClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The timestamp is set before showDialog, so it is already in place when the dialog
        // appears.
        activity.ambientClickTime = System.currentTimeMillis();
        activity.showDialog(RingerActivity.DIALOG_CALIBRATING_LAUNCH);
    }
}
