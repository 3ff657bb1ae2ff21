package com.dortavan.intelliring;

/**
 * Runs once per marker: after the first run, isAhv() is true and later runs do nothing.
 */
class ClearHintIconTask implements Runnable {
    final SettingsActivity activity;

    ClearHintIconTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!RingerApp.instance.isAhv()) {
            // Marks the hint shown before swapping the icon, so it is not shown again.
            RingerApp.instance.markAhvShown();
            activity.ambientHelpButton.setImageResource(DrawableRes.ibtn_qmark_empty);
        }
    }
}
