/*
 * Copies a range of LogRingBuffer slots into an unmodifiable list and writes it to a file in the
 * app cache directory. span gives the milliseconds from the first to the last copied entry, or -1
 * when empty. saveToFile writes entries newest first, each prefixed with its time since the oldest
 * entry.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogSnapshot {
	List entries;
	NumberFormat formatter = createFormatter();
	protected LogSnapshot() {
		entries = Collections.emptyList();
	}
	/**
	 * Takes slots from start up to end, wrapping at 1500, and equal indices mean a full lap. E.g.
	 * start 1400 and end 100 give 200 entries.
	 */
	protected LogSnapshot(final ArrayList src, int start, final int end) {
		int present;
		if (start == end)
			present = 1500;
		else {
			present = end - start;
			if (start > end)
				present += 1500;
		}
		int i = 0;
		entries = new ArrayList(present);
		for (; i < present; i++) {
			// The list holds the buffer's own LogEntry objects, so a later append that overwrites
			// one of those slots also changes what this snapshot shows.
			entries.add((LogEntry)src.get(start++));
			if (start == 1500) {
				start = 0;
			}
		}
		entries = Collections.unmodifiableList(entries);
	}
	private static NumberFormat createFormatter() {
		final NumberFormat form = NumberFormat.getInstance();
		// Pads to four digits with locale grouping, e.g. 5 becomes "0,005" and 12345 becomes
		// "12,345" where the comma is the group separator.
		form.setMinimumIntegerDigits(4);
		form.setGroupingUsed(true);
		return form;
	}
	public int span() {
		return entries.isEmpty() ? -1 : (int)(((LogEntry)entries.get(entries.size() - 1)).timeMillis - ((LogEntry)entries.get(0)).timeMillis);
	}
	public void saveToFile(final String fname) throws IOException {
		final BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(
						new FileOutputStream(new File(RingerApp.instance.getCacheDir(), fname))));
		// The oldest entry is the base, so its line shows zero; -1 only arises when the list is
		// empty and the loop writes nothing.
		final long sysTimeOffset = !entries.isEmpty() ? ((LogEntry)entries.get(0)).timeMillis : -1L;

		final List workEntries = new ArrayList(entries);
		// Reverses a working copy, because entries itself is unmodifiable.
		Collections.reverse(workEntries);
		try {
			for (LogEntry entry: (List<LogEntry>)workEntries){
				out.append(formatElapsed(entry.timeMillis, sysTimeOffset)).append('/').append(entry.message).append('\n');
			}
		} finally {
			// Closing in finally releases the file even if a write throws.
			out.close();
		}
	}
	private final String formatElapsed(final long time, final long elapsedBase) {
		return formatter.format(time - elapsedBase);
	}
}
