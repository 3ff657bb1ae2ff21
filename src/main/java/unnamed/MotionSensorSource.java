package unnamed;

import com.dortavan.intelliring.UserPresenceReceiver;

/**
 * Monitor for user presence: false on screen off, true on unlock, as UserPresenceReceiver reports
 * it through ToggleListener.
 */
public class MotionSensorSource extends ObservableMonitor {
    private static MotionSensorSource instance;
    private ToggleListener listener;

    public static MotionSensorSource getInstance() {
        if (instance == null)
            instance = new MotionSensorSource();

        return instance;
    }

    /**
     * The presence listener is registered only while this monitor has observers.
     */
    @Override
    protected void onStart() {
        ServiceLocator.register(getListener());
    }

    @Override
    protected void onStop() {
        ServiceLocator.unregister(getListener());
    }

    /**
     * Returns the same instance every time so that unregister gets the object that was registered.
     */
    private ToggleListener getListener() {
        if (listener == null)
            listener = new PresenceListener(this);

        return listener;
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
