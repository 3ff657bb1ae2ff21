/*
 * Starts the pattern repeating, then sleeps until interrupted, at which point it cancels the
 * vibration; the vibration lasts as long as the thread does.
 */
package com.dortavan.intelliring.util;

import android.os.Vibrator;

final class VibratorThread extends Thread {

    private Vibrator vibrator;

    private VibrationPattern pattern;

    VibratorThread(Vibrator vibrator, VibrationPattern pattern) {
        super();
        this.vibrator = vibrator;
        this.pattern = pattern;
        setName("VibratorThread");
    }

    @Override
    public void run() {
        try {
            // Repeat index 0 restarts the whole pattern, including its leading delay, after each
            // pass.
            vibrator.vibrate(pattern.pattern, 0 /* repeat[0] */);
            while (true) {
                sleep(5000);
            }
        } catch (InterruptedException e) {
            PocketVibrator.log.debug("interrupted");
        } finally {
            vibrator.cancel();
        }
        PocketVibrator.log.debug("exiting");
    }

}
