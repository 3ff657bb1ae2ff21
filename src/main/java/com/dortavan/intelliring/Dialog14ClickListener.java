package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 14 must be a dialog id the activity can create.
 */
class Dialog14ClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    Dialog14ClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(14);
    }
}
