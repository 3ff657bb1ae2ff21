package com.dortavan.intelliring.ui;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.dortavan.intelliring.RingerApp;

/**
 * Thread for redrawing the timer widget
 */
class TimerDrawingThread extends Thread {
    private static String threadName = "TimerWidgetDrawingThread";
    private TimerWidget widget;
    private boolean running = false;
    private boolean paused;
    // true if current frame has been drawn since last pause
    private boolean frameDrawn = false;
    private SurfaceHolder surfaceHolder;
    private long lastDrawTime;

    public TimerDrawingThread(TimerWidget widget) {
        super(threadName);
        this.widget = widget;
        // initially paused until woken
        paused = true;
    }

    public synchronized void setRunning(boolean run) {
        running = run;
        notify();
    }

    public synchronized void requestRedraw() {
        frameDrawn = false;
        notify();
    }

    @Override
    public void run() {
        boolean timerRunning = RingerApp.instance.isVolTimerRunning();
        // Runs until setRunning(false), whose notify wakes a waiting loop so it can exit.
        while (running) {
            Canvas c = null;
            SurfaceHolder sh = surfaceHolder;
            // Taken at frame start, even when no surface exists and nothing is drawn.
            lastDrawTime = SystemClock.uptimeMillis();
            if (sh != null) {
                try {
                    c = sh.lockCanvas();
                    // Drawing and marking the frame happen under the thread's lock. A
                    // requestRedraw arriving mid-draw therefore clears frameDrawn afterwards and
                    // is not lost.
                    synchronized (this) {
                        timerRunning = RingerApp.instance.isVolTimerRunning();
                        widget.drawClock(c, timerRunning);
                        frameDrawn = true;
                    }
                } finally {
                    // The canvas is posted in finally so it is released even if drawClock throws.
                    if (c != null) {
                        sh.unlockCanvasAndPost(c);
                        c = null;
                    } else {
                        timerRunning = RingerApp.instance.isVolTimerRunning();
                    }
                }
            } else {
                timerRunning = RingerApp.instance.isVolTimerRunning();
                // no surface yet, so treat the frame as drawn
                frameDrawn = true;
            }
            // wait if paused, or the timer isn't running
            if (paused || !timerRunning) {
                synchronized (this) {
                    // Checked under the lock so a redraw request that came before this point skips
                    // the wait instead of being missed. While paused it waits even with a redraw
                    // pending.
                    if (running && (frameDrawn || paused))
                        try {
                            wait();
                        } catch (InterruptedException ie) {
                        }
                }
            }
        }
    }

    /**
     * Set the surface holder
     */
    public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * There is no notify here: a loop drawing continuously stops only after its current frame.
     */
    public void pauseDrawing() {
        paused = true;
    }

    /**
     * Resume drawing thread operation
     */
    public synchronized void wake() {
        paused = false;
        notify();
    }

    /**
     * @return uptime in milliseconds at which the clock was last drawn
     */
    public long getLastDrawTime() {
        return lastDrawTime;
    }
}
