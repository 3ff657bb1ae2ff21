/*
 * Runs on its own thread, started by CallLog.addEntry. It deletes the trimmed export files from
 * the cache directory, then has the snapshot write the new export. On an IOException it posts a
 * toast and a LogSaveTask to the app handler instead of acting on this worker thread.
 */
package unnamed;


import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Deletes the trimmed export files, then has the snapshot write the new one. exportFileName
 * holds that file name.
 */
class CallLogSaver extends Thread {
    final CallLog owner;
    private final List oldFiles;
    private final LogSnapshot snapshot;
    private final String exportFileName;
    private final CallLogEntry entry;

    CallLogSaver(CallLog owner, List oldFiles, LogSnapshot snapshot, String exportFileName, CallLogEntry entry) {
        this.owner = owner;
        this.oldFiles = oldFiles;
        this.snapshot = snapshot;
        this.exportFileName = exportFileName;
        this.entry = entry;
    }

    public void run() {
        for (Object oldFileObj : oldFiles) {
            String oldFileName = (String) oldFileObj;
            // The delete result is ignored; a file already gone is simply skipped.
            new File(RingerApp.instance.getCacheDir(), oldFileName).delete();
        }

        try {
            snapshot.saveToFile(exportFileName);
        } catch (IOException e) {
            // The null owner is allowed; ToastTask does not use it to show the message.
            RingerApp.instance.handler.post(new ToastTask(null, StringRes.toast_cannot_save_call_log_entry));
            RingerApp.instance.handler.post(new LogSaveTask(this, entry));
        }
    }
}
