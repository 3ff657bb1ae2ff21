/*
 * Tab click handler that holds its SettingsActivity. The timer tab maps to page 0, before the
 * ambient tab's page 1 and the settings tab's page 2.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * Switches to screen 0 only if it is not already showing.
 */
class SelectTimerTabListener implements View.OnClickListener {
    final SettingsActivity activity;

    SelectTimerTabListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentScreen != 0) {
            activity.setWorkspaceScreen(0);
        }
    }
}
