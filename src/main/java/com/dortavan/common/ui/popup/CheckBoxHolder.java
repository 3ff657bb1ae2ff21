/*
 * Holds a checkbox row's checkable control and its label, so a recycled row can be updated without
 * being rebuilt.
 */
package com.dortavan.common.ui.popup;

import android.widget.Checkable;
import android.widget.TextView;

class CheckBoxHolder {
	Checkable checkBox;
	TextView label ;
}
