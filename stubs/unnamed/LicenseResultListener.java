/*
 * Stand-in for the licence library's callback (stubs/: outside code that cannot be had here).
 */
package unnamed;

public interface LicenseResultListener {
	void onAllowed(int reason);
	void onDenied(int reason);
	void onError(int errorCode);
}
