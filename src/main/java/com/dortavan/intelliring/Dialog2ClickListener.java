package com.dortavan.intelliring;

import android.view.View;

/**
 * The id 2 must be a dialog id the activity can create.
 */
class Dialog2ClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    Dialog2ClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(2);
    }
}
