/*
 * Click handler that only dismisses the dialog; create() uses it for the positive button when no
 * positive listener was given.
 */
package com.dortavan.common;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {

	final AlertDialogBuilder builder;
	private final CommonDialog dialog;

	DismissOnClickListener(AlertDialogBuilder builder, CommonDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
