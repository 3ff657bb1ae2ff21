/*
 * Dialog button handler that runs an optional callback and then dismisses the dialog.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class RunOnOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    private final Runnable onConfirm;

    RunOnOkListener(SettingsActivity activity, Runnable onConfirm) {
        this.activity = activity;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback runs before dismiss(). A null callback only closes the dialog.
        if (onConfirm != null) {
            onConfirm.run();
        }
        dialog.dismiss();
    }
}
