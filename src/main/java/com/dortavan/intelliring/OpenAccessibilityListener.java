/*
 * Click handler that opens the system accessibility settings from the welcome activity.
 */
package com.dortavan.intelliring;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class OpenAccessibilityListener implements View.OnClickListener {
    final WelcomeActivity activity;

    OpenAccessibilityListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
