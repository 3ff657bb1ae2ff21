/*
 * Starts and stops a single background VibratorThread that repeats a vibration pattern. Both
 * methods lock the class, so at most one thread exists, and a start while one is running is
 * ignored, pattern included.
 */
package com.dortavan.intelliring.util;

import android.content.Context;
import android.os.Vibrator;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

public class PocketVibrator {

    private static VibratorThread vibratorThread;

    static final IntelliLogger log = new IntelliLogger("PocketVibrator");

    public static void start(VibrationPattern pattern) {
        synchronized (PocketVibrator.class) {
            if (vibratorThread == null) {
                log.debug("started");
                Vibrator vibrator = (Vibrator)RingerApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
                vibratorThread = new VibratorThread(vibrator, pattern);
                vibratorThread.start();
            }
        }
    }

    public static void stop() {
        synchronized (PocketVibrator.class) {
            if (vibratorThread != null) {
                vibratorThread.interrupt();
                try {
                    // Waits at most 250 ms for the thread to cancel the vibration, then drops the
                    // reference anyway, so a later start creates a new thread.
                    vibratorThread.join(250);
                } catch (InterruptedException e) {
                    // keep going
                }
                vibratorThread = null;
                log.debug("stopped");
            }
        }
    }

}
