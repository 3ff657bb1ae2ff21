/*
 * Dialog button handler that records the click time on the settings activity, opens the system
 * accessibility settings and dismisses the dialog.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenAccessibilityDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    OpenAccessibilityDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The timestamp is stored on the activity before the settings screen starts, so the
        // activity holds the moment the user was sent away.
        activity.settingsClickTime = System.currentTimeMillis();
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        dialog.dismiss();
    }
}
