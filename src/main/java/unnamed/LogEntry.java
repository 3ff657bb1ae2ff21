/*
 * One timestamped message; the fields stay mutable so LogRingBuffer.append can overwrite a reused
 * slot.
 */
package unnamed;

public class LogEntry {
	public long timeMillis;
	public String message;
	public LogEntry(final long timeMillis, final String message) {
		this.timeMillis = timeMillis;
		this.message = message;
	}
}
