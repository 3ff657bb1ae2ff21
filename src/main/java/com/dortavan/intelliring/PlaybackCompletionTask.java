/*
 * Completion step for one notification playback. It releases that playback's media player, if
 * there is one, and decrements a counter shared by the pending playbacks. It abandons audio focus
 * only when the counter reaches zero, and it always releases the notification tied to its request.
 */
package com.dortavan.intelliring;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

class PlaybackCompletionTask implements Runnable {
    final NotificationStreamListenerService service;
    private final RingRequest request;
    private final AtomicInteger pendingCount;
    private final MediaPlayer player;

    PlaybackCompletionTask(NotificationStreamListenerService service, MediaPlayer player, AtomicInteger pendingCount, RingRequest request) {
        this.service = service;
        this.player = player;
        this.pendingCount = pendingCount;
        this.request = request;
    }

    @Override
    public void run() {
        NotificationStreamListenerService.log.debug("custom OnComplete");
        if (player != null) {
            player.release();
        }
        // Only the completion that brings the counter to zero gives up audio focus. With two
        // playbacks pending, the first completion leaves 1 and keeps focus, and the second reaches
        // 0 and abandons it.
        if (pendingCount.decrementAndGet() == 0) {
            service.abandonAudioFocus();
        }
        service.releaseNotification(request);
    }
}
