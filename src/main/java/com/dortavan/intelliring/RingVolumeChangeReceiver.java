/*
 * Broadcast receiver that guards the ring volume while a call is intercepted. It acts only when
 * the broadcast is a volume change, PhoneCallInterceptor.active is set, extras are present and the
 * stream is STREAM_RING. The read of targetVolume and the correction both happen inside
 * PhoneCallInterceptor.lock. The correction goes through PhoneCallInterceptor's own silenceRinger
 * or setRingVolume.
 */
package com.dortavan.intelliring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

/**
 * While ringing, pushes the ring stream back to the target whenever something else changes it.
 */
class RingVolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                        
            // Any other action that reaches this receiver falls through without effect.
            if(action.equals(VolumeIntents.VOLUME_CHANGED_ACTION)) {
                PhoneCallInterceptor.LOG.debug("volumeChangedReceiver: volume changed");
                if (PhoneCallInterceptor.active) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing type reads as 0, which is not STREAM_RING, so such a broadcast
                        // is dropped. A missing value reads as 0.
                        int volumeType = extras.getInt(VolumeIntents.EXTRA_VOLUME_TYPE);
                        int newVolume = extras.getInt(VolumeIntents.EXTRA_VOLUME_VALUE);
                        if (volumeType == AudioManager.STREAM_RING) {
                            PhoneCallInterceptor.LOG.debug("volumeChangedReceiver: newVolume=" + newVolume + " target=" + PhoneCallInterceptor.targetVolume);
                            // For code that takes the same lock, holding it keeps targetVolume
                            // fixed between the check and the correction.
                            synchronized(PhoneCallInterceptor.lock) {
                                // A value equal to the target is our own change and is ignored, as
                                // is any change while the target is -1. A target of 0 re-silences
                                // the ringer; otherwise the saved percent is applied again without
                                // the toast.
                                if (newVolume != PhoneCallInterceptor.targetVolume && PhoneCallInterceptor.targetVolume != -1) {
                                    // Example: with target 5, a broadcast of 7 applies ringVolume
                                    // again and a broadcast of 5 does nothing. With target 0, a
                                    // broadcast of 3 silences the ringer again.
                                    PhoneCallInterceptor.LOG.debug("volumeChangedReceiver: Hah, yo VolumeSetter, gotcha!");
                                    if (PhoneCallInterceptor.targetVolume == 0) {
                                        PhoneCallInterceptor.silenceRinger();
                                    }
                                    else {
                                        PhoneCallInterceptor.setRingVolume(PhoneCallInterceptor.ringVolume, false);
                                    }
                                }                                                  
                            }
                        }
                    }                
                }
            }
        }
        
    }
