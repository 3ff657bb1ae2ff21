/*
 * Array adapter for dialog list rows that disables and greys out each row whose position is in a
 * disabled list. The list is sorted once in the constructor, so isItemDisabled can binary-search
 * it both from getView and from the item click listener.
 */
package com.dortavan.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

public class ChoiceAdapter extends ArrayAdapter {
	int[] disabledItems;
	int enabledTextColor;
	int disabledTextColor;

	public ChoiceAdapter(Context context, int resource, int textViewResourceId,
			CharSequence[] objects, int[] disabledItems) {
		super(context, resource, textViewResourceId, objects);

		// Null means no row is disabled.
		if (null == disabledItems) {
			disabledItems = new int[] {};
		}
		// Arrays.sort works in place, so the caller's array order changes; the binary search below
		// depends on this ascending order.
		Arrays.sort(disabledItems);

		this.disabledItems = disabledItems;

		// The disabled color below subtracts 0x88000000, lowering only the alpha byte: an opaque
		// color with alpha 0xFF becomes alpha 0x77 with the same RGB.
		enabledTextColor = context.getResources().getColor(
				android.R.color.primary_text_light);
		// lower alpha for disabled items
		disabledTextColor = enabledTextColor - 0x88000000;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (row instanceof TextView) {
			TextView tv = (TextView) row;
			// Both branches set enabled state and color because a recycled convertView still
			// carries the previous row's state.
			if (isItemDisabled(position)) {
				tv.setEnabled(false);
				tv.setTextColor(disabledTextColor);
			} else {
				tv.setEnabled(true);
				tv.setTextColor(enabledTextColor);
			}
		}
		return row;
	}

	/**
	 * Binary search over the half-open range from startIndex to endIndex. With disabled {2,5,9}
	 * and position 4, it checks 5 (end becomes 1), then 2 (start becomes 1); the range is then
	 * empty, so it returns false.
	 */
	public boolean isItemDisabled(int position) {
		boolean hasPosition = false;
		int startIndex = 0;
		int endIndex = disabledItems.length;
		while (endIndex > startIndex) {
			int currentIndex = startIndex + ((endIndex - startIndex) >> 1);
			if (disabledItems[currentIndex] == position) {
				hasPosition = true;
				break;
			} else if (position < disabledItems[currentIndex]) {
				endIndex = currentIndex;
			} else {
				startIndex = currentIndex + 1;
			}
		}
		return hasPosition;
	}
}
