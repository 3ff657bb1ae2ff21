/*
 * Row kinds; each ordinal also serves as the adapter's view type and the row's recycling key.
 */
package com.dortavan.common.ui.popup;

enum ItemType {
	LABEL,
	CHECKBOX,
	RADIO
}
