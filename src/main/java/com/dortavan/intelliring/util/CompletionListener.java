/*
 * Remembers the stream volume in force before a SoundPlayer changed it and counts overlapping
 * plays. When playback completes or is paused, it posts a delayed RestoreVolumeRunnable, and the
 * last of those puts the saved volume back.
 */
package com.dortavan.intelliring.util;

import android.media.MediaPlayer;

import com.dortavan.intelliring.RingerApp;

import java.util.concurrent.atomic.AtomicInteger;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundPlayer owner;

    int savedVolume;

    AtomicInteger pendingCount;

    CompletionListener(SoundPlayer theOwner) {
            owner = theOwner;
            savedVolume = -1;
            pendingCount = new AtomicInteger(0);
        }

        public void acquire(int volume) {
            // -1 means nothing is saved, so only the first of overlapping plays records the volume
            // to restore; later plays only raise the count.
            if (savedVolume == -1) {
                savedVolume = volume;
            }
            pendingCount.incrementAndGet();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            SoundPlayer.log.debug("onCompletion()");
            scheduleRestore();
        }

        final void scheduleRestore() {
            if (savedVolume != -1) {
                RingerApp.instance.handler.postDelayed(
                        new RestoreVolumeRunnable(this, savedVolume), 300);
            }
        }
    }
