package com.dortavan.intelliring;

import unnamed.VolumeController;

/**
 * Re-registers the volume callback and refreshes the status widget, but only while the activity is
 * resumed.
 */
class SettingsRefreshTask implements Runnable {
    final SettingsActivity activity;

    SettingsRefreshTask(SettingsActivity activity) {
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
