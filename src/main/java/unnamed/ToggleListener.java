/*
 * Listener told through onEnabledChanged when an enabled state changes.
 */
package unnamed;

public interface ToggleListener extends Listener {
    void onEnabledChanged(boolean enabled);
}
