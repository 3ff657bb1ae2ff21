/*
 * Runnable wrapper, so the log dialog can be opened from a Handler post or another deferred call.
 */
package com.dortavan.intelliring;

/*package*/ class ShowLogDialogRunnable implements Runnable {
	/**
	 * When run, it shows the log dialog on the activity.
	 */
	ShowLogDialogRunnable(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void run() {
        activity.showLogDialog();
	}
}
