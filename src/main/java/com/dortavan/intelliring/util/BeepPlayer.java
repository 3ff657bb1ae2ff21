/*
 * Lazily creates one shared player for the beep sound, non-looping, on the music stream, and plays
 * it at a given percentage. releasePlayer stops it and clears the instance, so the next play
 * builds a fresh one.
 */
package com.dortavan.intelliring.util;

import android.media.AudioManager;

import com.dortavan.intelliring.SoundRes;

public class BeepPlayer extends SoundPlayer {

    private static BeepPlayer instance;

    private static BeepPlayer getInstance() {
        if (instance == null) {
            instance = new BeepPlayer();
        }
        return instance;
    }

    private BeepPlayer() {
        super(SoundRes.beep, false, AudioManager.STREAM_MUSIC, false);
    }

    public static synchronized void releasePlayer() {
        if (null != instance) {
            instance.stop();
            instance = null;
        }
    }

    public static synchronized void playAtVolume(final int pct) {
        getInstance().play(pct);
    }
}
