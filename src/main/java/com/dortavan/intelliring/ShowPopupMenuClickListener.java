/*
 * Click handler that opens SettingsActivity's popup menu. The clicked view is ignored, so one
 * instance can sit on several views.
 */
package com.dortavan.intelliring;

import android.view.View;

/*package*/ class ShowPopupMenuClickListener  implements View.OnClickListener {
	/**
	 * Any click on the attached view opens the settings popup menu.
	 */
	ShowPopupMenuClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void onClick(View v) {
		activity.showPopupMenu();
	}
}
