/*
 * Holds a label row's text view, so a recycled row can be reused.
 */
package com.dortavan.common.ui.popup;

import android.widget.TextView;

class LabelHolder {
	TextView label ;
}
