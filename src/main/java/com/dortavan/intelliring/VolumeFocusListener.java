package com.dortavan.intelliring;

import android.media.AudioManager;

/**
 * Tracks whether the transient music focus from onIncomingCall is still held; teardown abandons it only
 * when hasFocus is set. A transient loss leaves the flag unchanged.
 */
class VolumeFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            PhoneCallInterceptor.hasFocus = true;
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            PhoneCallInterceptor.hasFocus = false;
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            break;
        }
    }
}
