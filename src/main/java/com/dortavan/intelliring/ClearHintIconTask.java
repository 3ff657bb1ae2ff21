package com.dortavan.intelliring;

/**
 * Runs once per marker: after the first run, isAmbientHelpViewed() is true and later runs do nothing.
 */
class ClearHintIconTask implements Runnable {
    final SettingsActivity activity;

    ClearHintIconTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!RingerApp.instance.isAmbientHelpViewed()) {
            // Marks the hint shown before swapping the icon, so it is not shown again.
            RingerApp.instance.markAmbientHelpViewed();
            activity.ambientHelpButton.setImageResource(DrawableRes.ibtn_qmark_empty);
        }
    }
}
