/*
 * When run, sets the entry's logFilename to "NONE.txt", then calls saveToFile on the store's
 * owner.
 */
package unnamed;

class LogSaveTask implements Runnable {
	private final CallLogEntry entry;
	final CallLogSaver store;
	LogSaveTask(final CallLogSaver store, final CallLogEntry entry) {
		this.store = store;
		this.entry = entry;
	}
	@Override
	public void run() {
		entry.logFilename = "NONE.txt";
		store.owner.saveToFile();
	}
}
