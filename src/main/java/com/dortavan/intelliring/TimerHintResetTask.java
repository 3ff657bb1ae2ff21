package com.dortavan.intelliring;

/**
 * Runs once per marker: after the first run, isTimerHelpViewed() is true and later runs do nothing.
 */
class TimerHintResetTask implements Runnable {
    final SettingsActivity activity;

    TimerHintResetTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!RingerApp.instance.isTimerHelpViewed()) {
            // Marks the hint shown before swapping the icon, so it is not shown again.
            RingerApp.instance.markTimerHelpViewed();
            activity.timerHelpButton.setImageResource(DrawableRes.ibtn_qmark_empty);
        }
    }
}
