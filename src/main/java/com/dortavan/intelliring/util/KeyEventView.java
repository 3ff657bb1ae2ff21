/*
 * An overlay view that SilenceListener adds to the window manager; key dispatch is its only
 * behaviour, and it uses SilenceListener's logger and overlay removal.
 */
package com.dortavan.intelliring.util;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.dortavan.intelliring.PhoneCallInterceptor;

/**
 * Transparent overlay view that receives key events.
 * BACK, VOLUME, POWER and MUTE stop the ringing; HEADSETHOOK removes the view.
 * Other keys are ignored.
 */
class KeyEventView extends View {

    public KeyEventView(Context c) {
        super(c);
        // Focus, clicks and keep-screen-on are all turned off and the background is transparent,
        // so the view stays invisible and does nothing apart from key dispatch.
        setFocusableInTouchMode(false);
        setFocusable(false);
        setClickable(false);        
        setKeepScreenOn(false);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int code = event.getKeyCode();
        switch (code) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            SilenceListener.log.debug("KeyEvent received (" + code + "), stopping manual playback");
            PhoneCallInterceptor.resetRinging();
            break;
            
        case KeyEvent.KEYCODE_HEADSETHOOK:
            SilenceListener.log.debug("KeyEvent received (" + code + "), remove view");
            // Takes the SilenceListener.class monitor, the same one held by the static
            // synchronized startListening and stopListening, so this removal cannot interleave
            // with theirs.
            synchronized (SilenceListener.class) {
                SilenceListener.removeOverlay();
            }
            break;
        default:
            SilenceListener.log.debug("KeyEvent received (" + code + "), ignore");
            break;
        }

        // Returning false reports every key as unhandled.
        return false;
    }
}
