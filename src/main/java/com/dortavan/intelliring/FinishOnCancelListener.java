/*
 * Cancel handler that closes the welcome activity when its dialog is cancelled.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final WelcomeActivity activity;

    FinishOnCancelListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
