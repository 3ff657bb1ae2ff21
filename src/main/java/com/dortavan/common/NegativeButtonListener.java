/*
 * Forwards negative button clicks to the builder's negativeListener with BUTTON_NEGATIVE, reading
 * the listener at click time; the dialog is not dismissed here.
 */
package com.dortavan.common;

import android.content.DialogInterface;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener {

	final AlertDialogBuilder builder;
	private final CommonDialog dialog;

	NegativeButtonListener(AlertDialogBuilder builder, CommonDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
