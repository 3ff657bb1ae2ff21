/*
 * Cancel handler that runs an optional callback when a dialog is cancelled. It leaves the dialog
 * itself untouched.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class RunOnCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;
    private final Runnable onCancel;

    RunOnCancelListener(SettingsActivity activity, Runnable onCancel) {
        this.activity = activity;
        this.onCancel = onCancel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null callback makes cancelling the dialog do nothing here.
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
