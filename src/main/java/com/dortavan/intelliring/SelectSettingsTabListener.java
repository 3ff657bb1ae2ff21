/*
 * Tab click handler that holds its SettingsActivity. The settings tab maps to page 2, after the
 * timer tab's page 0 and the ambient tab's page 1.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * Switches to screen 2 only if it is not already showing.
 */
class SelectSettingsTabListener implements View.OnClickListener {
    final SettingsActivity activity;

    SelectSettingsTabListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentScreen != 2) {
            activity.setWorkspaceScreen(2);
        }
    }
}
