/*
 * Dialog button handler that finishes the CancellableTask registered with ServiceLocator for
 * whichever button was pressed, just as cancelling the dialog does.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

import unnamed.CancellableTask;
import unnamed.ServiceLocator;

/*package*/ class  ConfirmClickListener implements DialogInterface.OnClickListener {

	ConfirmClickListener(RingerActivity activity) {
		this.activity = activity;
	}
	final RingerActivity activity;
	public void onClick(DialogInterface dialog, int which) {
		((CancellableTask) ServiceLocator.get(CancellableTask.class)).finish();
	};
}
