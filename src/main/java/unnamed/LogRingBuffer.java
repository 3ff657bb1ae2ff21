package unnamed;

import android.util.Log;

import com.dortavan.common.Preconditions;

import java.util.ArrayList;

/**
 * Ring of 1500 entries; head is the next slot to write and wraps counts completed laps.
 */
public class LogRingBuffer {
	ArrayList entries = new ArrayList(4000);
	int head;
	int wraps;
	public LogRingBuffer() {
		reset();
	}
	private void reset() {
		head = 0;
		wraps = 0;
		entries.clear();
	}
	public synchronized LogSnapshot snapshot(final LogCursor cursor) {
		LogSnapshot snapshot;
		if (cursor == null || !cursor.isValid()) {
			// Before the first wrap the oldest entry is slot 0; afterwards it is head, the slot
			// about to be overwritten.
			final int origin = wraps == 0 ? 0 : head;
			// With nothing appended yet, equal indices would read as a full lap.
			snapshot = entries.isEmpty() ? new LogSnapshot() : new LogSnapshot(entries, origin, head);
		}
		else if (cursor.isAtHead()) {
			snapshot = new LogSnapshot();
		}
		else {
			snapshot = new LogSnapshot(entries, cursor.index, head);
		}
		return snapshot;
	}
	public LogCursor cursor() {
		return cursorAt(0);
	}
	public synchronized LogCursor cursorAt(final int offset) {
		// Offset must be zero or negative.
		Preconditions.checkTrue(offset <= 0);
		int index = head + offset;
		int cursorWraps = wraps;
		if (index < 0) {
			// Reaching back past slot 0 lands in the previous lap, e.g. head 10, offset -20 gives
			// index 1490. Before the first wrap there is no previous lap, and null stands for the
			// whole buffer.
			index += 1500;
			cursorWraps--;
			if (index < 0 || cursorWraps < 0) return null;
		}
		return new LogCursor(this, index, cursorWraps);
	}
	public synchronized void append(final long timeMillis, final String message) {
		// The list grows until the first wrap; after that, slots are reused in place.
		if (entries.size() == head) {
			entries.add(new LogEntry(timeMillis, message));
		}
		else {
			final LogEntry entry = (LogEntry)entries.get(head);
			entry.message = message;
			entry.timeMillis = timeMillis;
		}
		head++;
		if (head == 1500) {
			head = 0;
			wraps++;
			Log.i("IntelliRing.CBL", "end-of-buffer reached, resetting");
		}
	}
}
