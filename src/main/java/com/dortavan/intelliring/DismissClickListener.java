/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed, and does not
 * touch any running task.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

/*package*/ class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(RingerActivity activity) {
		this.activity = activity;
	}

	final RingerActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
