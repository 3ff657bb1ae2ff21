/*
 * Handles list row clicks. A disabled row's position goes to the builder's choiceListener and the
 * dialog stays open. Any other row goes to itemsListener with the dialog and position, and then
 * the dialog is dismissed.
 */
package com.dortavan.common;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final AlertDialogBuilder builder;
	private final Dialog dialog;

	ItemClickListener(AlertDialogBuilder builder, Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ChoiceAdapter adapter = (ChoiceAdapter) parent.getAdapter();
		if (adapter.isItemDisabled(position)) {
			builder.choiceListener.onItemSelected(position);
		} else {
			this.builder.itemsListener.onClick(this.dialog, position);
			this.dialog.dismiss();
		}
	}
}
