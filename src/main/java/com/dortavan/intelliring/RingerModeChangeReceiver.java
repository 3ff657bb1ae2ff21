/*
 * Watches ringer-mode broadcasts and tells user changes from the app's own by comparing the
 * current mode with requestedRingerMode, which RingerApp sets whenever it changes the ringer.
 * While the volume timer runs, a user switch back to normal stops it with a toast. Otherwise, if
 * launching on ringer change is enabled, leaving normal (or an unrecorded mode) while the keyguard
 * is dismissed opens the main activity flagged as silent.
 */
package com.dortavan.intelliring;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import unnamed.SilentModeMonitor;

public class RingerModeChangeReceiver extends BroadcastReceiver {
    private static final IntelliLogger log = new IntelliLogger("RingerModeChangeReceiver");
    /**
     * -1 is not a ringer mode, so it marks that no mode has been recorded yet.
     */
    public static int unsetMode = -1;
    public static int requestedRingerMode=unsetMode;
    public static boolean ringerChangeSuppressed=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("fired.");
        if (ringerChangeSuppressed) return;

        int newRingerMode =
                ((AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        log.debug("new ringer ringerMode=" + newRingerMode + ", " +
                "requested=" + requestedRingerMode);

        // Equal modes mean the app made this change itself or it was already handled.
        if (newRingerMode == requestedRingerMode) return;

        SilentModeMonitor.getInstance().onRingerModeChanged(newRingerMode);

        if (RingerApp.instance.isVolTimerRunning()) {
            if (newRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                RingerApp.instance.stopVolTimer(false, false, true);
            }
        } else if (!RingerApp.instance.isLaunchTimerOnRingerChange()) {
            requestedRingerMode = newRingerMode;
            return;
        } else if (newRingerMode != AudioManager.RINGER_MODE_NORMAL &&
                (requestedRingerMode == AudioManager.RINGER_MODE_NORMAL
                        || requestedRingerMode == unsetMode) &&
                !RingerApp.instance.isVolTimerRunning() &&
                !((KeyguardManager) RingerApp.instance.
                        getSystemService(Context.KEYGUARD_SERVICE)).
                        inKeyguardRestrictedInputMode()) {
            Intent main = new Intent(RingerApp.instance, RingerApp.instance.getMainActivityClass());
            main.putExtra("com.dortavan.intelliring.EXTRA_INTENT_COUNTER", ++RingerApp.intentCounter);
            main.putExtra("com.dortavan.intelliring.EXTRA_SILENT", true);

            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RingerApp.instance.startActivity(main);
        }

        // The new mode is recorded on every path past the early returns, so the next broadcast
        // compares against it.
        requestedRingerMode = newRingerMode;
    }
}
