/*
 * Releases the beep player when it completes and puts back the music volume that playBeep saved,
 * then resets savedMusicVolume to -1 so the volume isn't restored twice.
 */
package com.dortavan.intelliring;

import android.media.AudioManager;
import android.media.MediaPlayer;

class RestoreVolumeListener implements MediaPlayer.OnCompletionListener {
    final PhoneCallInterceptor owner;
    private final AudioManager am;
    RestoreVolumeListener(PhoneCallInterceptor parent, AudioManager audioManager) {
        this.owner = parent;
        am = audioManager;
    }
    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
        // -1 means playBeep saved nothing.
        if (PhoneCallInterceptor.savedMusicVolume != -1) {
            PhoneCallInterceptor.LOG.debug("restoring music stream volume to " + PhoneCallInterceptor.savedMusicVolume);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, PhoneCallInterceptor.savedMusicVolume, 0);
            PhoneCallInterceptor.savedMusicVolume = -1;
        }
    }
}
