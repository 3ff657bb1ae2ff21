/*
 * Click handler for the test ring. Stopping a ring that is in progress needs no check. Starting a
 * new ring also needs RingerApp to report the app enabled, so when it is disabled the click does
 * nothing.
 */
package com.dortavan.intelliring;

import android.view.View;

/**
 * One button that stops an ongoing ring or starts one.
 */
class TestRingToggleListener implements View.OnClickListener {
    final SettingsActivity activity;

    TestRingToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isRinging()) {
            activity.stopRing();
        } else if (RingerApp.instance.isAppEnabled()) {
            activity.startRing();
        }
    }
}
