/*
 * Dialog button handler. Each click creates its own CalibrateTask, so two clicks start two tasks,
 * and the index of the pressed button is ignored.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

import unnamed.CalibrateTask;

/*package*/ class StartCalibrationClickListener implements DialogInterface.OnClickListener {
	/**
	 * Closes the dialog first, then runs a new calibration task with a null second argument.
	 */
	StartCalibrationClickListener(RingerActivity activity) {
		this.activity = activity;
	}
	final RingerActivity activity;
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();			
		AsyncTaskCompat.executeTask(new CalibrateTask(), null);
	}
		
}
