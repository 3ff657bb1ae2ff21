/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class SettingsDismissClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDismissClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
