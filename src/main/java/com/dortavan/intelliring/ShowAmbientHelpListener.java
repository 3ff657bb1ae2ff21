/*
 * Click handler that asks its SettingsActivity to show dialog 14 through showDialog on every
 * click, without checking what is already showing.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 14 must be a dialog id the activity can create.
 */
class ShowAmbientHelpListener implements View.OnClickListener {
    final SettingsActivity activity;

    ShowAmbientHelpListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(14);
    }
}
