/*
 * Dialog button handler that holds a RingerActivity. It ignores the index of the pressed button,
 * so every button it is set on behaves the same way.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

/*package*/ class ClearAmbientClickTimeListener implements DialogInterface.OnClickListener {

	/**
	 * Closes the dialog and sets the activity's ambientClickTime to -1.
	 */
	ClearAmbientClickTimeListener(RingerActivity activity) {
		this.activity = activity;
	}

	final RingerActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.ambientClickTime = -1L;			
	}
}
