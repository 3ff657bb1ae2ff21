/*
 * Broadcast receiver that puts the notification stream back to muted whenever another component
 * changes the volume or ringer mode. It acts only while NotificationStreamListenerService reports
 * its receiver as registered. A volume change counts only when it affects the ring or notification
 * stream. A ringer-mode change counts only when the new mode is normal.
 */
package com.dortavan.intelliring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

class VolumeChangeReceiver extends BroadcastReceiver {
    VolumeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the static flag is false, every broadcast is ignored, even if this receiver is
        // still registered.
        if (NotificationStreamListenerService.receiverRegistered) {
            String action = intent.getAction();
            if (action != null) {
                Bundle extras = intent.getExtras();
                // Both cases read their values from the extras, so a broadcast without extras is
                // dropped.
                if (extras != null) {
                    if (action.equals(VolumeIntents.VOLUME_CHANGED_ACTION)) {
                        // getInt returns 0 when the extra is missing, and 0 matches neither stream
                        // checked below.
                        int streamType = extras.getInt(VolumeIntents.EXTRA_VOLUME_TYPE);
                        // ring or notification stream
                        if (streamType == AudioManager.STREAM_RING || streamType == AudioManager.STREAM_NOTIFICATION) {
                            NotificationStreamListenerService.log.debug("volumeChanged: remute notification stream");
                            NotificationStreamListenerService.setStreamMuted(true, true);
                        }
                    } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION) && extras.getInt(AudioManager.EXTRA_RINGER_MODE) == AudioManager.RINGER_MODE_NORMAL) {
                        NotificationStreamListenerService.log.debug("ringerModeChanged: remute notification stream");
                        NotificationStreamListenerService.setStreamMuted(true, true);
                    }
                }
            }
        }
    }
}
