/*
 * Holds one static init method, whose body is empty.
 */
package unnamed;

/**
 * Start-up hook of the main screen. Nothing in the app says what it sets up, so it does nothing.
 */
public class KeyInitializer {
	public static void init(){
	}
}
