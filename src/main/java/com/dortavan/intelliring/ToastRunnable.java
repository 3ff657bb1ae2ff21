/*
 * Shows a message as a long toast, using the app as its context. It needs a thread with a Looper,
 * such as the main thread, because Toast requires one.
 */
package com.dortavan.intelliring;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final IrApp app;
    private final String message;

    ToastRunnable(IrApp app, String message) {
        this.app = app;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }
}
