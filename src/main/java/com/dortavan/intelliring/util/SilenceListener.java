/*
 * startListening adds a one-pixel-high, full-width overlay at the bottom of the screen and starts
 * a single listener thread. stopListening removes the overlay, signals the thread and waits for it
 * to end. The thread reads WindowManager info lines from logcat. When the window manager logs that
 * a volume key silenced the ringer within the last four seconds, the thread posts a
 * SilenceRunnable to the app handler and exits. The static fields are guarded by the class
 * monitor, which KeyEventView also takes.
 */
package com.dortavan.intelliring.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Listens for logcat events that inform us we should silence the ringer,
 * and keeps an overlay view that receives key events.
 */
public class SilenceListener extends Thread {

    static final IntelliLogger log = new IntelliLogger("RSEL");
    
    private static SilenceListener instance;

    private static KeyEventView overlayView;
    
    /**
     * Volatile so the listener thread sees the write from stopListening without holding the lock.
     */
    private volatile boolean running = false;

    public SilenceListener() {
        super("RSEL");
    }

    @Override
    public void run() {
        log.debug("entering run loop");
        
        // Matches the leading timestamp of "-v time" output, which has month, day and time but no
        // year.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        long sleepMillis = 0;
        Process logcat = null;
        try {
            // Reads only the main buffer, showing tag WindowManager at info level and above, with
            // timestamps.
            logcat = Runtime.getRuntime().exec("logcat -v time -b main -s WindowManager:I");
            BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line = "";
            while (this.running) {
                // Polling ready() instead of blocking in readLine lets the loop see running turn
                // false. Each idle pass adds 100 ms to sleepMillis, and an interrupt during sleep
                // ends the loop.
                if (! in.ready()) {
                    sleep(100);
                    sleepMillis += 100;
                }
                else {
                    line = in.readLine();
                    // A fresh volume key-down message while ringing is our silence request
                    if (line != null 
                            // sleepMillis check rejects events that happen at start
                            && sleepMillis >= 300 
                            && line.contains("interceptKeyBeforeQueueing: VOLUME key-down while ringing: Silence ringer!")) {
                        // The first 18 characters are the timestamp in the formatter's pattern.
                        String date = line.substring(0, 18);
                        long millis;
                        try {
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            cal.setTime(formatter.parse(date));
                            // Parsing gives the pattern's default year, so the current year is put
                            // back. A line logged just before New Year and read just after it
                            // would land a year ahead and fail the check below.
                            cal.set(Calendar.YEAR, year);
                            millis = cal.getTimeInMillis();
                        } catch (ParseException e) {
                            log.error("parse error:" + line);
                            continue;
                        }
                        long now = System.currentTimeMillis();
                        // Only entries from the last 4000 ms count: one logged 2500 ms ago passes,
                        // while an old buffered line or one with a future time is skipped.
                        if (now > millis && now - millis <= 4000) {
                            log.debug("Silence the ringer requested by window manager.");
                            RingerApp.instance.handler.post(new SilenceRunnable(this));
                            // After one silence request the thread stops reading. running and
                            // instance stay set until stopListening, so startListening reports
                            // "already listening" until then.
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            log.logException("Error in RSEL: ", e);
        } catch (InterruptedException e) {
            log.debug("interrupted");
        } finally {
            // Ends the logcat child and closes its output, however the loop was left.
            if (logcat != null) logcat.destroy();
        }

        log.debug("out of run loop");
    }

    private static WindowManager getWindowManager() {
        return (WindowManager)RingerApp.instance.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized void startListening() {
            // The overlay and the thread are handled separately, so a failed addView still lets
            // the listener thread start.
            if (overlayView == null) {
                log.debug("startListening: adding view");
                // Full width, 1 pixel high, at offset 0,0, as a system alert window. It is not
                // touchable, so touches reach whatever lies below it.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, 1, 
                        0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.BOTTOM;
                overlayView = new KeyEventView(RingerApp.instance);
                try {
                    getWindowManager().addView(overlayView, params);
                }
                catch (Exception e) {
                    log.error("startListening: failed to add view " + e.getMessage());
                    // Clearing the reference lets the next startListening try to add the view
                    // again.
                    overlayView = null;
                }
            }
        if (instance != null) {
            log.debug("startListening: already listening");
        }
        else {
            log.debug("startListening");
            SilenceListener.instance = new SilenceListener();
            SilenceListener.instance.running = true;
            SilenceListener.instance.start();
        }
    }

    public static synchronized void stopListening() {
        removeOverlay();
        if (instance != null) {
            log.debug("stopListening");
            instance.running = false;
            // The interrupt wakes the thread from sleep so it exits at once instead of after its
            // next poll.
            instance.interrupt();
            boolean needJoin = true;
            // join is retried until it returns, swallowing interrupts to the caller, so the thread
            // has ended before instance is cleared.
            while (needJoin) {
                try {
                    instance.join();
                    needJoin = false;
                }
                catch (InterruptedException e) {
                }
            }
            instance = null;
            log.debug("stopListening done");
        }
        else {
            log.debug("stopListening: not listening");
        }
    }

    /**
     * The caller must hold the SilenceListener class lock: stopListening holds it by being static
     * synchronized, and KeyEventView takes it explicitly.
     */
    static void removeOverlay() {
        if (overlayView != null) {
            try {
                getWindowManager().removeView(overlayView);
                log.debug("view removed");
            }
            catch (Exception e) {
                log.error("failed to remove view " + e.getMessage());
            }
            // Cleared even when removeView fails, so the next startListening adds a fresh view.
            overlayView = null;
        }
    }
}
