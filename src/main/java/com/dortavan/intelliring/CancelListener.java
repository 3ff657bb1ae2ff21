/*
 * When a dialog is cancelled, this looks up the CancellableTask registered with ServiceLocator and
 * calls finish on it, the same action the confirm button takes.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

import unnamed.CancellableTask;
import unnamed.ServiceLocator;

/*package*/ class CancelListener  implements DialogInterface.OnCancelListener {
	CancelListener(RingerActivity activity) {
		this.activity = activity;
	}
	final RingerActivity activity;
	public void onCancel(DialogInterface dialog) {
		((CancellableTask) ServiceLocator.get(CancellableTask.class)).finish();
	}
}
