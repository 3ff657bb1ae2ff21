/*
 * Reacts to music audio-focus changes for NotificationStreamListenerService and keeps the
 * service's static audioFocusGranted flag in step with the system. Any gain marks focus as granted
 * and may start the service's queue. Any loss clears the flag and, if the service had asked for
 * focus, mutes the stream again and requests focus anew.
 */
package com.dortavan.intelliring;

import android.media.AudioManager;

class NotificationAudioFocusListener  implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The service whose playing flag and determinator gate playback and whose requestAudioFocus is
     * called after a loss.
     */
    final NotificationStreamListenerService service;

    NotificationAudioFocusListener(NotificationStreamListenerService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        // All three gain kinds fall through to the same handling, so a transient or duckable gain
        // is treated like a full one.
        case AudioManager.AUDIOFOCUS_GAIN:
        // Resume playback
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            NotificationStreamListenerService.log.debug("have music audio focus: " + focusChange);
            NotificationStreamListenerService.audioFocusGranted = true;
            // The queue starts only when nothing is playing and a determinator is set, so repeated
            // gains don't restart playback.
            if (! service.playing && service.determinator != null) {
                service.playQueue();
            }
            break;
            
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            NotificationStreamListenerService.log.debug("music audio focus lost: " + focusChange);
            NotificationStreamListenerService.audioFocusGranted = false;
            // Possibly a notification is playing; remute the stream.
            if (NotificationStreamListenerService.focusRequested ) {
                NotificationStreamListenerService.log.debug("Focus has been stolen from us! Maybe notification playing? Remute, just to make sure.");
                NotificationStreamListenerService.log.debug("Our Mute status: " + (NotificationStreamListenerService.receiverRegistered ? "muted" : "not muted!?!" ) + ", remuting.");
                // Mutes first and then asks for focus again; a later gain then reaches the gain
                // case above.
                NotificationStreamListenerService.setStreamMuted(true, false);
                service.requestAudioFocus();
            }
            break;
        // Any other focus code changes nothing.
        default:
            break;
        }
    }

}
