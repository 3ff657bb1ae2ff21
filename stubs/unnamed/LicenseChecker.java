/*
 * Stand-in for the licence library's checker and its licence server (stubs/: outside code and a
 * server that cannot be had here). The server always refuses: every check records NOT_LICENSED in
 * the manager and reports it to the listener as a denial.
 */
package unnamed;

import android.content.Context;

public class LicenseChecker {
	private final LicenseManager manager;
	private final String publicKey;

	public LicenseChecker(Context context, LicenseManager manager, String publicKey) {
		this.manager = manager;
		this.publicKey = publicKey;
	}

	public void check(LicenseResultListener listener) {
		manager.processResponse(LicenseManager.NOT_LICENSED);
		listener.onDenied(LicenseManager.NOT_LICENSED);
	}

	public void destroy() {
	}
}
