/*
 * Runnable form of the popup-menu call, for code that opens the menu later instead of from a
 * click.
 */
package com.dortavan.intelliring;

/*package*/ class ShowPopupMenuRunnable implements Runnable {
	/**
	 * When run, it opens the settings popup menu on the activity.
	 */
	ShowPopupMenuRunnable(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void run() {
		activity.showPopupMenu();
	}
}
