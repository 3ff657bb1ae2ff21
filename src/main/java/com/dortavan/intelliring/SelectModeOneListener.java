package com.dortavan.intelliring;

import android.view.View;

/**
 * Switches to screen 1 only if it is not already showing.
 */
class SelectModeOneListener implements View.OnClickListener {
    final SettingsActivity activity;

    SelectModeOneListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentScreen != 1) {
            activity.setWorkspaceScreen(1);
        }
    }
}
