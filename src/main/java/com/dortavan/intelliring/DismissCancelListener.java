/*
 * Cancel handler that simply dismisses the dialog that was cancelled.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;

    DismissCancelListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
