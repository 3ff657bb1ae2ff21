/*
 * Runnable that reads the activity's resumed flag when it runs, not when it is created. If it runs
 * after the activity stopped being resumed, it registers nothing and refreshes nothing.
 * registerCallback gets the activity itself and true.
 */
package com.dortavan.intelliring;

import unnamed.VolumeController;

/**
 * Re-registers the volume callback and refreshes the status widget, but only while the activity is
 * resumed.
 */
class StartDeviceStatusUpdatesTask implements Runnable {
    final SettingsActivity activity;

    StartDeviceStatusUpdatesTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.resumed) {
            VolumeController.getInstance().registerCallback(activity, true);
            // The widget may not exist, so it is refreshed only when present.
            if (activity.deviceStatusWidget != null) {
                activity.deviceStatusWidget.startListening();
            }
        }
    }
}
