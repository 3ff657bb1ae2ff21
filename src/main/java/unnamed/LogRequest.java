/*
 * Pairs a buffer cursor with the CallLogEntry that RingerLog.dispatch fills in and then clears.
 */
package unnamed;

public class LogRequest {
	LogCursor cursor = null;
	CallLogEntry entry = null;
	public CallLogEntry getEntry() {
		return entry;
	}
}
