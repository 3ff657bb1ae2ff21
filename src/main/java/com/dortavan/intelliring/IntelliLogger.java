/*
 * Tagged logger that writes each message to the platform log, to RingerLog, or to both. Every tag
 * starts with "IntelliRing". Messages sent to the platform log get a short timestamp prefix, while
 * messages sent to RingerLog carry the plain text. A per-instance switch, turned off through
 * disable(), silences debug and info output. Error, warning, exception and write calls ignore that
 * switch.
 */
package com.dortavan.intelliring;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.RingerLog;

public class IntelliLogger {
    /**
     * Checked only by debug and info. The other levels log even after disable().
     */
    private boolean enabled;
    private final String tag;

    public IntelliLogger(String tag) {
        this.enabled = true;
        // The tag is "IntelliRing." + tag, or just "IntelliRing" when tag is empty; a null tag
        // throws.
        this.tag = new StringBuilder("IntelliRing").append(tag.length() > 0 ? "." + tag : "").toString();
    }

    /**
     * Returns this instance, so a call such as new IntelliLogger("x").disable() can be chained.
     */
    public IntelliLogger disable() {
        this.enabled = false;
        return this;
    }

    public final void debug(String msg) {
        debug(msg, true);
    }

    /**
     * Debug output goes only to RingerLog, never to the platform log, and only when logging is
     * enabled and logToFile is true.
     */
    public final void debug(String msg, boolean logToFile) {
        if (this.enabled && logToFile) {
            RingerLog.log('d', this.tag, msg);
        }
    }

    /**
     * Writes a line to RingerLog only, whatever the switch.
     */
    public final void write(String msg) {
        RingerLog.log('i', this.tag, msg);
    }

    public final void error(String msg) {
        error(msg, true);
    }

    public final void error(String msg, boolean logToFile) {
        // The prefix is the current time in milliseconds modulo 1,000,000, divided by 1000. For
        // example, 1234567890 ms gives 567890 and then "567.89", which is seconds within a
        // repeating 1000-second window.
        Log.e(this.tag, new StringBuilder(String.valueOf(((float) (System.currentTimeMillis() % 1000000)) / 1000.0F)).append(" ").append(msg).toString());
        if (logToFile) {
            RingerLog.log('e', this.tag, msg);
        }
    }

    public final void logException(String msg, Throwable th) {
        logException(msg, th, true);
    }

    public final void logException(String msg, Throwable th, boolean logToFile) {
        // The throwable goes to the platform log as a separate argument, so its stack trace is
        // printed there as well.
        Log.e(this.tag, new StringBuilder(String.valueOf(((float) (System.currentTimeMillis() % 1000000)) / 1000.0F)).append(" ").append(msg).toString(), th);
        if (logToFile) {
            writeToFile('e', msg, th);
        }
    }

    /**
     * Writes the full stack trace into a string so RingerLog receives it as one message, in the
     * form "msg exception <trace>".
     */
    private void writeToFile(char type, String msg, Throwable th) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        pw.close();
        RingerLog.log(type, this.tag, new StringBuilder(String.valueOf(msg)).append(" exception ").append(sw.toString()).toString());
    }

    public final void info(String msg) {
        info(msg, true);
    }

    /**
     * Unlike debug, info also writes to the platform log, but it still does nothing at all once
     * logging is disabled.
     */
    public final void info(String msg, boolean logToFile) {
        if (this.enabled) {
            Log.i(this.tag, new StringBuilder(String.valueOf(((float) (System.currentTimeMillis() % 1000000)) / 1000.0F)).append(" ").append(msg).toString());
            if (logToFile) {
                RingerLog.log('i', this.tag, msg);
            }
        }
    }

    public final void warn(String msg) {
        warn(msg, true);
    }

    /**
     * Warnings always reach the platform log. The flag only controls the RingerLog copy.
     */
    public final void warn(String msg, boolean logToFile) {
        Log.w(this.tag, new StringBuilder(String.valueOf(((float) (System.currentTimeMillis() % 1000000)) / 1000.0F)).append(" ").append(msg).toString());
        if (logToFile) {
            RingerLog.log('w', this.tag, msg);
        }
    }
}
