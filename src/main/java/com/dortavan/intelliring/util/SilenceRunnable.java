/*
 * Runs on the app handler thread to reset ringing after SilenceListener detects a silence request.
 */
package com.dortavan.intelliring.util;

import com.dortavan.intelliring.PhoneCallInterceptor;

class SilenceRunnable implements Runnable {
    final SilenceListener listener;
    SilenceRunnable(SilenceListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        PhoneCallInterceptor.resetRinging();
    }
}
