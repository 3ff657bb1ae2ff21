package com.dortavan.intelliring;

import android.view.View;

/*package*/ class SettingsClickListener  implements View.OnClickListener {
	/**
	 * Any click on the attached view opens the settings popup menu.
	 */
	SettingsClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}
	final SettingsActivity activity;
	
	public void onClick(View v) {
		activity.showPopupMenu();
	}
}
