/*
 * Holds one static check method, whose body is empty, so calls return at once.
 */
package unnamed;

/**
 * Hook run when a calibration starts. Nothing in the app says what it guards, so it does nothing.
 */
public class ReflectionGuard {
	public static void check(){
	}
}
