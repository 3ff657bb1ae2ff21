/*
 * Tab click handler that holds its SettingsActivity. The ambient tab maps to page 1, between the
 * timer tab's page 0 and the settings tab's page 2.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * Switches to screen 1 only if it is not already showing.
 */
class SelectAmbientTabListener implements View.OnClickListener {
    final SettingsActivity activity;

    SelectAmbientTabListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentScreen != 1) {
            activity.setWorkspaceScreen(1);
        }
    }
}
