/*
 * Click handler that asks its SettingsActivity to show dialog 13 on every click, next to the
 * ambient help handler, which uses 14.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 13 must be a dialog id the activity can create.
 */
class ShowTimerHelpListener implements View.OnClickListener {
    final SettingsActivity activity;

    ShowTimerHelpListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(13);
    }
}
