/*
 * Reports support unconditionally: isSupported always returns true.
 */
package unnamed;

public class SupportCheck {
    public static boolean isSupported() {
        return true;
    }
}
