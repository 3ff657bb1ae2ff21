/*
 * Wraps one MediaPlayer loaded from a raw resource or from the default ringtone and played on a
 * chosen audio stream. play turns a percentage into a stream level, sets the stream to it and
 * starts playback from the beginning. A CompletionListener keeps the earlier volume and restores
 * it after completion or pause. Streams other than ring and music make play throw, through
 * VolumeScale.
 */
package com.dortavan.intelliring.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

import java.io.IOException;

public class SoundPlayer {

    static final IntelliLogger log = new IntelliLogger("SoundPlayer");
    private MediaPlayer mediaPlayer;

    private CompletionListener completionListener;

    /**
     * Package-visible, like audioManager, because RestoreVolumeRunnable reads both to put the
     * volume back.
     */
    int streamType;

    private boolean suppressCompletion;

    AudioManager audioManager;

    public SoundPlayer(
            int rawResourceId, boolean looping, 
            int audioStreamType, boolean suppressCompletion) {
        loadRawResource(rawResourceId, looping, audioStreamType, suppressCompletion);
    }

    public SoundPlayer(int audioStreamType, boolean looping, boolean suppressCompletion) {
        loadDefaultRingtone(looping, audioStreamType, suppressCompletion);
    }

    private void loadRawResource(int rawResourceId, boolean looping, int audioStreamType, boolean theSuppressCompletion) {
        RingerApp app = RingerApp.instance;

        streamType = audioStreamType;
        this.suppressCompletion = theSuppressCompletion;
        AssetFileDescriptor afd = app.getResources().openRawResourceFd(
                rawResourceId);

        try {
            Preconditions.checkNotNull(afd);
            // Player creation and setup happen under the app-wide RingerApp.lock.
            synchronized (RingerApp.lock) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                prepare(looping, audioStreamType);
            }
        } catch (Exception e) {
            // Clears the partly built state and rethrows as unchecked, so the constructor fails.
            completionListener = null;
            mediaPlayer = null;
            throw new RuntimeException(e);
        }
    }

    private void loadDefaultRingtone(boolean looping, int audioStreamType, boolean theSuppressCompletion) {
        Uri ringtoneUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        this.streamType = audioStreamType;
        this.suppressCompletion = theSuppressCompletion;

        try {
            synchronized (RingerApp.lock) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(RingerApp.instance, ringtoneUri);
                prepare(looping, audioStreamType);
            }
        } catch (Exception e) {
            completionListener = null;
            mediaPlayer = null;
            Preconditions.failWithCause(e);
        }
    }

    private void prepare(boolean looping, int audioStreamType) throws IOException {
        mediaPlayer.setAudioStreamType(audioStreamType);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setVolume(1.0f, 1.0f);
        // Each loaded player gets a fresh listener. Completion is wired only for players that do
        // not loop and are not suppressed, so for the others the volume is restored only through
        // pause.
        completionListener = new CompletionListener(this);
        if (!looping && !suppressCompletion)
            mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.prepare();
        // audioManager is set only after a successful prepare.
        audioManager = (AudioManager) RingerApp.instance
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public void stop() {
        releasePlayer();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The listener is dropped together with the player; a restore already posted still runs
     * through its own reference to the listener.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            completionListener = null;
        }
    }

    private void playAtVolume(int volLevel) {
        if (mediaPlayer != null) {
            // At level zero, or when the ringer mode is silent or vibrate, nothing plays and the
            // volume is left unchanged.
            if (volLevel == 0 || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                return;
            }
            // A play in progress is rewound, and its pause posts a restore that balances its
            // earlier acquire. For example, the count goes from 1 to 2 on the acquire below, and
            // the posted restore brings it back to 1, so the raised volume holds until this play
            // ends.
            if (mediaPlayer.isPlaying()) {
                pause();
            }
            int currentVolume = audioManager.getStreamVolume(streamType);
            completionListener.acquire(currentVolume);
            if (volLevel != currentVolume) {
                // The flag asks the platform not to play its own volume-change sound or vibration.
                audioManager.setStreamVolume(streamType, volLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            mediaPlayer.start();
        }
        log.debug("now exiting playsound mMediaPlayer = " + mediaPlayer + ", isPlaying = " + isPlaying());
    }

    public void play(int percent) {
        // For example, 50 percent on a music stream with a maximum of 15 gives 50 / 6.67 + 0.5 =
        // 8.0, which is level 8.
        playAtVolume(VolumeScale.toLevel(streamType, percent));
    }

    public void pause() {
        // Needs a loaded player. It rewinds to the start so the next play begins from zero, then
        // schedules the volume restore.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        completionListener.scheduleRestore();
    }

}
