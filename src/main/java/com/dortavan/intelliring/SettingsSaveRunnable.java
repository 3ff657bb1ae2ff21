package com.dortavan.intelliring;

/*package*/ class SettingsSaveRunnable implements Runnable {
	/**
	 * When run, it shows the log dialog on the activity.
	 */
	SettingsSaveRunnable(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void run() {
        activity.showLogDialog();
	}
}
