/*
 * Sets a process-wide handler for uncaught exceptions. It logs the failure, stops sensor
 * monitoring, restores the ring stream volume, writes a crash report and flags a new crash entry,
 * then passes the exception to the handler that was installed before it.
 */
package com.dortavan.intelliring.util;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingStreamUtil;
import com.dortavan.intelliring.RingerApp;

import unnamed.BaseSensorMonitor;
import unnamed.RingerLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

 private static Thread.UncaughtExceptionHandler previousHandler;
    
    private static CrashHandler instance;

    private static final IntelliLogger log = new IntelliLogger("Exception");

    private static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public static void install() {
        if (null == previousHandler) {
            // Saves the handler already in place so uncaughtException can delegate to it after its
            // own cleanup.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(getInstance());
        }
    }

    private CrashHandler() {
        // do nothing
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        log.logException("on thread " + thread.getName() + "(" + thread.getId() + "): ", ex);
        // Each cleanup step has its own try, so a failure in one still lets the volume restore,
        // the crash report and the delegation run.
        try {
            BaseSensorMonitor.stopAll();
        }
        catch (Exception e) {
            log.logException("failed to unregister sensors", e);
        }
        try {
            RingStreamUtil.restoreRingStreamVolume(null);
        }
        catch (Exception e) {
            log.logException("failed to restore ringstream volume" , e);
        }
        RingerLog.crashReport();
        RingerApp.instance.setNewCrashEntry(true);
        // Delegating last keeps the previous handler's behaviour, and it runs only after the
        // cleanup above has finished.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

}
