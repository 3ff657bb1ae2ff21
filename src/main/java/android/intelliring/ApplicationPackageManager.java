package android.intelliring;

/**
 * Stub that always reports a fixed installer value.
 */
public class ApplicationPackageManager {
	/**
	 * Returns 1 on every call; no package lookup is made.
	 */
	public Integer getInstallerPackageName(){
		return 1;
	}
}
