package com.dortavan.intelliring;

import android.view.View;

/**
 * Records when dialog 2 was requested.
 */
class ShowDialogTimestampListener implements View.OnClickListener {
    final SettingsActivity activity;

    ShowDialogTimestampListener(SettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // The timestamp is set before showDialog, so it is already in place when the dialog
        // appears.
        activity.ambientClickTime = System.currentTimeMillis();
        activity.showDialog(RingerActivity.DIALOG_CALIBRATING_LAUNCH);
    }
}
