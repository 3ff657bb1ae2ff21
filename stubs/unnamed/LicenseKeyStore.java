/*
 * Stand-in for the licence library's key store (stubs/: outside code that cannot be had here).
 * It keeps the salt, package name and device id that the real library would obfuscate its cache with.
 */
package unnamed;

public class LicenseKeyStore {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public LicenseKeyStore(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
