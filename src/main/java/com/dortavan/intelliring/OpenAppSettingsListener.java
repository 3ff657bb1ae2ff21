/*
 * Dialog button handler that opens the system settings page of the package named in the first
 * element of the activity's findConflictingPackage result.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;

class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    OpenAppSettingsListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires that first element to be a String.
        IntentHelper.openAppSettings(activity, (String) activity.findConflictingPackage().first);
    }
}
