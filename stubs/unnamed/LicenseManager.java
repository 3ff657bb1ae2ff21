/*
 * Stand-in for the licence library's policy (stubs/: outside code that cannot be had here).
 * It records the last answer of the licence server; the stand-in server always refuses.
 */
package unnamed;

import android.content.Context;

public class LicenseManager {
	/** The server's answers. */
	public static final int LICENSED = 256;
	public static final int RETRY = 291;
	public static final int NOT_LICENSED = 561;

	private final LicenseKeyStore keyStore;
	private int status = RETRY;

	public LicenseManager(Context context, LicenseKeyStore keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * RETRY until a check has been answered, then the last answer.
	 */
	public synchronized int getStatus() {
		return status;
	}

	public synchronized boolean isLicensed() {
		return status == LICENSED;
	}

	synchronized void processResponse(int response) {
		status = response;
	}
}
