/*
 * Forwards positive button clicks to the builder's positiveListener with BUTTON_POSITIVE. The
 * listener is read at click time and must dismiss the dialog itself if needed.
 */
package com.dortavan.common;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
	final AlertDialogBuilder builder;
	private final CommonDialog dialog;

	PositiveButtonListener(AlertDialogBuilder builder, CommonDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
