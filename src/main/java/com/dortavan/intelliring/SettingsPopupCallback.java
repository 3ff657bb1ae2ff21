/*
 * Passes the item number chosen in a popup, unchanged, to the settings activity's
 * onPopupItemSelected.
 */
package com.dortavan.intelliring;

import com.dortavan.common.ui.popup.ItemSelectedListener;

class SettingsPopupCallback implements ItemSelectedListener {
    final SettingsActivity activity;

    SettingsPopupCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int number) {
        activity.onPopupItemSelected(number);
    }
}
