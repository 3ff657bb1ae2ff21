/*
 * Dismisses the dialog on click; create() uses it for the negative button when no negative
 * listener was set.
 */
package com.dortavan.common;

import android.view.View;

class NegativeDismissListener implements View.OnClickListener {

	final AlertDialogBuilder builder;
	private final CommonDialog dialog;

	NegativeDismissListener(AlertDialogBuilder builder, CommonDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
