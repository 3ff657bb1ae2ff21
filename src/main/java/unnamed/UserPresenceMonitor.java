/*
 * Reports whether the user is at the phone as an ObservableMonitor value. The first value comes
 * from the keyguard state; later ones come from ToggleListener calls the bus delivers while the
 * monitor is started.
 */
package unnamed;

import com.dortavan.intelliring.UserPresenceReceiver;

/**
 * Monitor for user presence: false on screen off, true on unlock, as UserPresenceReceiver reports
 * it through ToggleListener.
 */
public class UserPresenceMonitor extends ObservableMonitor implements ToggleListener {
    private static UserPresenceMonitor instance;

    public static UserPresenceMonitor getInstance() {
        if (instance == null)
            instance = new UserPresenceMonitor();

        return instance;
    }

    /**
     * Presence reports are taken only while this monitor has observers.
     */
    @Override
    protected void onStart() {
        // Held weakly by the bus while the static instance keeps it alive. ToggleListener calls
        // queued in the meantime are replayed here.
        ServiceLocator.register(this);
    }

    @Override
    protected void onStop() {
        ServiceLocator.unregister(this);
    }

    /**
     * Enabled is user present (true), disabled absent (false).
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        setValue(Boolean.valueOf(enabled));
    }

    @Override
    public Object computeValue() {
        return getPresenceState();
    }

    /**
     * Present while the keyguard is dismissed, the same test UserPresenceReceiver starts from.
     */
    public Boolean getPresenceState() {
        return UserPresenceReceiver.isUnlocked();
    }
}
