/*
 * Lazily creates one shared player for the tick sound, non-looping, on the music stream, and plays
 * it at a given percentage. releasePlayer stops it and clears the instance, so the next play
 * builds a fresh one.
 */
package com.dortavan.intelliring.util;

import android.media.AudioManager;

import com.dortavan.intelliring.SoundRes;

public class TickPlayer extends SoundPlayer {

    private static TickPlayer instance;

    private static TickPlayer getInstance() {
        if (instance == null) {
            instance = new TickPlayer();
        }
        return instance;
    }

    private TickPlayer() {
        super(SoundRes.tick, false, AudioManager.STREAM_MUSIC, false);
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
