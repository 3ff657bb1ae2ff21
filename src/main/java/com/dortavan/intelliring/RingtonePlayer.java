/*
 * Plays a looping ringtone on a given stream for PhoneCallInterceptor. The constructor tries the
 * requested URI, then the system default, then a bundled sound, and keeps the first player that
 * loads. play interrupts the silencer, applies the target level and starts playback.
 * applyTargetVolume can be called again during playback to change the level, and stop releases the
 * player.
 */
package com.dortavan.intelliring;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dortavan.intelliring.util.VolumeScale;

class RingtonePlayer  {
    int streamType;
    MediaPlayer player;

    public RingtonePlayer(Uri ringtoneUri, int streamType) {
        this.streamType = streamType;
        // null asks for the default ringtone.
        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        
        // Try to load the ringtone, if specified
        if (!initPlayer(ringtoneUri)) {
            // Nope. Lets try the default ringtone.
            // If custom is already default - forget it, give up.
            if (RingtoneManager.isDefault(ringtoneUri)
                    || !initPlayer(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))) {
                // Its result is ignored; on failure player stays null, and play and stop then skip
                // it.
                initFallbackPlayer();
            }
        }
    }

    private boolean initPlayer(Uri ringtoneUri) {
        boolean success = true;
        try {
            player = new MediaPlayer();
            player.setDataSource(RingerApp.instance, ringtoneUri);
            player.setAudioStreamType(streamType);
            player.setLooping(true);
            player.prepare();
        }
        catch (Exception e) {
            // Releases a half-built player so that player is null after a failure and the next
            // attempt starts clean.
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
            PhoneCallInterceptor.LOG.logException("ERROR: unable to init a mediaplayer for the ringtone.", e);
            success = false;
        }
        return success;
    }

    private boolean initFallbackPlayer() {
        boolean success = true;
        try {
            // MediaPlayer.create returns an already prepared player, so no prepare call follows.
            player = MediaPlayer.create(RingerApp.instance, SoundRes.beep_low_high);
            player.setAudioStreamType(streamType);
            player.setLooping(true);
        }
        catch (Exception e) {
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
            PhoneCallInterceptor.LOG.logException("ERROR: unable to init a mediaplayer for fallback ringtone.", e);
            PhoneCallInterceptor.closeSession();
            success = false;

        }
        return success;
    }

    public void play() {
        // Cuts the silencer's initial wait short; silencerThread is set by silenceRinger before
        // any player exists.
        PhoneCallInterceptor.silencerThread.interrupt();
        // The level is set before start so that the first sound plays at the target.
        applyTargetVolume();

        if (player != null)
            player.start();
    }
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }        
    }
    
    public void applyTargetVolume() {
        // setup volume: calculate, reset and acknowledge..

        AudioManager am = (AudioManager) RingerApp.instance.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = am.getStreamVolume(streamType);
        // The percentage becomes a stream level through VolumeScale; storing it in targetVolume
        // also ends the -1 state in which RingVolumeChangeReceiver ignores broadcasts.
        PhoneCallInterceptor.targetVolume = VolumeScale.toLevel(streamType, PhoneCallInterceptor.ringVolume);
        PhoneCallInterceptor.LOG.debug("setting target volume for manual ringtone playback: target=" + PhoneCallInterceptor.ringVolume
                + "%, [" + PhoneCallInterceptor.targetVolume + "/" + am.getStreamMaxVolume(streamType) + "]");

        int newRingerMode;
        // Suppression brackets the volume and mode changes, as it does in silenceRinger.
        RingerModeChangeReceiver.ringerChangeSuppressed = true;
        if (currentVolume != PhoneCallInterceptor.targetVolume) {
            am.setStreamVolume(streamType, PhoneCallInterceptor.targetVolume, 0);
        }        
        newRingerMode = am.getRingerMode();
        // On the ring stream the mode is set back to normal, which undoes the silent mode set by
        // silenceRinger.
        if (streamType == AudioManager.STREAM_RING && newRingerMode != AudioManager.RINGER_MODE_NORMAL) {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            newRingerMode = AudioManager.RINGER_MODE_NORMAL;
        }
        RingerModeChangeReceiver.requestedRingerMode = newRingerMode;
        RingerModeChangeReceiver.ringerChangeSuppressed = false;
    }
}
