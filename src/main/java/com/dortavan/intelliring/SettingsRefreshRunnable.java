package com.dortavan.intelliring;

/*package*/ class SettingsRefreshRunnable implements Runnable {
	/**
	 * When run, it opens the settings popup menu on the activity.
	 */
	SettingsRefreshRunnable(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void run() {
		activity.showPopupMenu();
	}
}
