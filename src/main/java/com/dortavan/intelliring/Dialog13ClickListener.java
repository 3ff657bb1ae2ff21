package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 13 must be a dialog id the activity can create.
 */
class Dialog13ClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    Dialog13ClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(13);
    }
}
