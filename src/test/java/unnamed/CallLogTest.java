/*
 * Exercises the ringer log's entry store through the real dispatch path. dispatch() takes a
 * snapshot request, stamps it with a fixed time and the incoming-call type, hands it to RingerLog,
 * and joins every CallLogSaver thread so the entry and its file are written before any check.
 * Timestamps differ only in the second, so log file names stay distinct and predictable. Other
 * tests cover a ring buffer snapshot before the first wrap, the current log being written to disk,
 * and a save that fails because a directory holds the log file's name.
 */
package unnamed;

import com.dortavan.intelliring.R;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.ui.RingerLogListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ringer log's store: at most 20 entries with their log files in the cache dir, and a failed save. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * The entry's time and type are set before dispatch, while the request is still local, so the
     * saver sees them.
     */
    private static CallLogEntry dispatch(Calendar when) throws InterruptedException {
        LogRequest request = RingerLog.snapshotRequest();
        request.entry.timeDate = when;
        request.entry.eventType = EventType.INCOMING_CALL;
        CallLogEntry entry = request.entry;
        RingerLog.dispatch(request);
        // Every live saver thread is joined for up to 5 s each; threads that already ended are no
        // longer in the map.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CallLogSaver) thread.join(5000);
        }
        return entry;
    }

    private static Calendar at(int second) {
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 5, 14, 7, second);
        // The millisecond is fixed as well, because it is part of the file name.
        when.set(Calendar.MILLISECOND, 42);
        return when;
    }

    private static File cacheFile(String name) {
        return new File(RingerApp.instance.getCacheDir(), name);
    }

    @Test
    public void moreThanTwentyEntriesDeleteTheOldestLogFile() throws Exception {
        CallLogEntry oldest = dispatch(at(0));
        // Together with the oldest entry this gives exactly 20, a full store, before the 21st
        // arrives.
        for (int i = 1; i < 20; i++) dispatch(at(i));
        assertTrue(cacheFile(oldest.logFilename).exists());
        CallLogEntry newest = dispatch(at(20));

        CallLog log = RingerApp.instance.callLog;
        // Reloading reads the store back from disk, so the checks cover what was saved, not only
        // the list in memory.
        log.reload();
        assertEquals(20, log.getEntries().size());
        assertEquals(newest.logFilename, ((CallLogEntry) log.getEntries().get(0)).logFilename);
        // Newest first: index 19 is the entry dispatched at second 1, since the 21st entry pushed
        // out the one from second 0 together with its file.
        assertEquals("log-3-5-14-7-1.42.txt", ((CallLogEntry) log.getEntries().get(19)).logFilename);
        assertFalse(cacheFile(oldest.logFilename).exists());
        assertTrue(cacheFile("log-3-5-14-7-1.42.txt").exists());
    }

    @Test
    public void snapshotsBeforeTheFirstWrapHoldOnlyWhatWasLogged() {
        LogRingBuffer buffer = new LogRingBuffer();
        // An empty buffer's snapshot from a null cursor has a span of -1.
        assertEquals(-1, buffer.snapshot(null).span());
        for (int i = 0; i < 10; i++) buffer.append(1000 + i, "line " + i);
        // reaching back past the first line gives all ten
        assertEquals(9, buffer.snapshot(buffer.cursorAt(-20)).span());
    }

    @Test
    public void currentLogIsWrittenBeforeItIsMailed() {
        for (int i = 0; i < 1500; i++) RingerLog.log('d', "CallLogTest", "line " + i); // a full buffer to write
        // Each call to currentLog must leave a non-empty file, however many times it is repeated.
        for (int i = 0; i < 10; i++) {
            assertTrue(cacheFile(RingerLog.currentLog().logFilename).length() > 0);
        }
    }

    @Test
    public void failedSaveTellsTheUserAndKeepsTheEntryWithoutLog() throws Exception {
        // A directory takes the exact name the entry at second 9 will use, so writing its log file
        // fails.
        assertTrue(cacheFile("log-3-5-14-7-9.42.txt").mkdir()); // the log file cannot be written
        CallLogEntry entry = dispatch(at(9));
        ShadowLooper.idleMainLooper();
        assertEquals(RingerApp.instance.getString(R.string.toast_cannot_save_call_log_entry), ShadowToast.getTextOfLatestToast());
        RingerApp.instance.callLog.reload();
        // The entry is still stored, with the placeholder name NONE.txt in place of a log file.
        assertEquals("NONE.txt", ((CallLogEntry) RingerApp.instance.callLog.getEntries().get(0)).logFilename);

        RingerLogListView.sendLog(entry, RingerApp.instance); // tapping it sends nothing
        assertEquals(RingerApp.instance.getString(R.string.sorry_no_log_associated), ShadowToast.getTextOfLatestToast());
        // No activity is started, so no mail is sent for an entry without a log.
        assertNull(shadowOf(RingerApp.instance).getNextStartedActivity());
    }
}
