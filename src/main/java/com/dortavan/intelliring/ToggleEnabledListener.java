/*
 * Click handler for the app's on/off switch. It flips the enabled state and refreshes the
 * activity's tab icon, enabled controls and live test state. It then refreshes the volume
 * controller, shows a toast for the new state, and stops any ringing that is in progress.
 */
package com.dortavan.intelliring;

import android.view.View;
import android.widget.Toast;

import unnamed.VolumeController;

class ToggleEnabledListener implements View.OnClickListener {
    final SettingsActivity activity;

    ToggleEnabledListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean newState;
        // The new state is the opposite of the stored one, so each click toggles it.
        if (RingerApp.instance.isAppEnabled()) {
            newState = false;
        } else {
            newState = true;
        }
        // The state is saved before the UI refresh calls below, so they read the new value.
        RingerApp.instance.setAppEnabled(newState);
        activity.updateAmbientTabIcon();
        activity.updateUiEnabled();
        activity.updateLiveTestState();
        VolumeController.getInstance().refresh();
        Toast.makeText(activity.getApplicationContext(), newState ? StringRes.toast_app_enabled : StringRes.toast_app_disabled, Toast.LENGTH_SHORT).show();
        // Ringing is stopped regardless of the direction of the switch.
        if (activity.isRinging()) {
            activity.stopRing();
        }
    }
}
