/*
 * Dialog button handler that closes the dialog and sends the first crash entry found in the app's
 * call log. If the log holds no crash entry, it shows an error toast instead.
 */
package com.dortavan.intelliring;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dortavan.intelliring.ui.RingerLogListView;

import java.util.List;

import unnamed.CallLogEntry;
import unnamed.EventType;

class CrashLogClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    CrashLogClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Entries are scanned in list order. Only the first CRASH entry is sent, and the return
        // stops the toast below from showing.
        for (CallLogEntry e : (List<CallLogEntry>) RingerApp.instance.callLog.getEntries()) {
            if (e.eventType == EventType.CRASH) {
                RingerLogListView.sendLog(e, activity);
                return;
            }
        }
        // This toast is reached only when the loop finds no CRASH entry, including when the log is
        // empty.
        Toast.makeText(activity, StringRes.sorry_problem_reading_crashlog, Toast.LENGTH_LONG).show();
    }
}
