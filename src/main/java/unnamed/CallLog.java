/*
 * Keeps the newest-first list of call-log entries and stores it in the cache file "calllog" as
 * JSON chunks, each followed by ';'. The list is read lazily: getEntries and addEntry go through
 * ensureLoaded, which parses the file once and does not read it again until reload clears the
 * flag. addEntry puts an entry at the front, trims the list to 20, starts a CallLogSaver thread to
 * delete the trimmed export files and write the new one, then rewrites the list file.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CallLog {

    /**
     * CallLogEntry objects, newest at index 0; null until loadFromFile or initEmpty assigns it.
     */
    private List entries;
    private boolean loaded = false;

    public List getEntries() {
        ensureLoaded();
        // A read-only view, so changes go only through addEntry.
        return Collections.unmodifiableList(entries);
    }

    /**
     * The next getEntries reads the file again.
     */
    public void reload() {
        loaded = false;
    }

    private final void ensureLoaded() {
        if (!loaded) {
            loadFromFile();
            loaded = true;
        }
    }

    /**
     * Gives an empty list when no file exists but leaves loaded false, so the next ensureLoaded
     * still runs loadFromFile, which then also yields an empty list.
     */
    public void initEmpty() {
        File file = new File(RingerApp.instance.getCacheDir(), "calllog");
        if (!file.exists()) {
            entries = new LinkedList();
        }
    }

    /**
     * A missing file or an IOException while reading leaves a new empty list.
     */
    private void loadFromFile() {
        try {
            File file = new File(RingerApp.instance.getCacheDir(), "calllog");
            if (file.exists()) {
                char[] buffer = new char[1024];
                FileReader freader = new FileReader(file);
                BufferedReader reader = new BufferedReader(freader);
                StringBuilder builder = new StringBuilder();
                int charsRead;
                // Reads up to 1024 chars per pass until read returns -1 at end of file.
                while ((charsRead = reader.read(buffer, 0, buffer.length)) > 0) {
                    builder.append(buffer, 0, charsRead);
                }
                reader.close();
                entries = parseEntries(builder.toString());
                return;
            }
        } catch (IOException e) {
            // ignore, create a new list below
        }
        entries = new LinkedList();
    }


    /**
     * Writes nothing until the list has been loaded, so a list that was never read never replaces
     * the stored file; write errors become a RuntimeException.
     */
    final void saveToFile() {
        if (loaded) {
            try {
                File file = new File(RingerApp.instance.getCacheDir(), "calllog");
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileWriter writer = new FileWriter(file);
                writer.write(serializeEntries(entries));
                writer.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List parseEntries(String entriesStr) {
        List result = new LinkedList();
        // split drops trailing empty strings, so "a;b;" gives two chunks; an empty file gives one
        // empty chunk, which is skipped below.
        List chunks = Arrays.asList(entriesStr.split(";"));
        for (Object chunk : chunks) {
            String json = (String) chunk;
            if (json.length() > 0) {
                CallLogEntry entry = CallLogEntry.fromJson(json);
                result.add(entry);
            }
        }
        return result;
    }

    private static String serializeEntries(List entries) {
        StringBuilder builder = new StringBuilder();
        for (Object entryObj : entries) {
            CallLogEntry entry = (CallLogEntry) entryObj;
            // Every entry, the last included, ends with ';'; an empty list gives an empty string.
            builder.append(CallLogEntry.toJson(entry)).append(';');
        }
        return builder.toString();
    }

    public void addEntry(final CallLogEntry entry, final LogSnapshot snapshot) {
        ensureLoaded();

        // Calendar.MONTH counts from 0, hence the + 1; fields are not zero-padded and the year is
        // left out, e.g. March 5 at 14:07:09.042 gives "log-3-5-14-7-9.42.txt".
        String exportFileName = "log-" + (1 + entry.timeDate.get(Calendar.MONTH)) + "-" + entry.timeDate.get(Calendar.DAY_OF_MONTH) + "-" + entry.timeDate.get(Calendar.HOUR_OF_DAY) + "-" + entry.timeDate.get(Calendar.MINUTE) + "-" + entry.timeDate.get(Calendar.SECOND) + "." + entry.timeDate.get(Calendar.MILLISECOND) + ".txt";
        entry.logFilename = exportFileName;

        entries.add(0, entry);

        // remove oldest, keep at most 20 entries
        final List oldFiles = new ArrayList(1);
        // Index 20 is the oldest surplus entry; its export file is queued for deletion unless it
        // is "NONE.txt".
        while (entries.size() > 20) {
            CallLogEntry oldEntry = (CallLogEntry) entries.get(20);
            if (!"NONE.txt".equals(oldEntry.logFilename)) {
                oldFiles.add(oldEntry.logFilename);
            }
            entries.remove(20);
        }

        // delete and export files on a background thread
        CallLogSaver saver = new CallLogSaver(this, oldFiles, snapshot, exportFileName, entry);
        saver.start();
        // The list file is written on this thread while the saver runs.
        saveToFile();
        // The current log is mailed as soon as this returns, so its file must be written by then.
        if (entry.eventType == EventType.CURRENT_LOG) {
            try {
                // An interrupt ends the wait early and is swallowed.
                saver.join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
