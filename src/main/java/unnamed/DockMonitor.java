/*
 * Keeps a singleton Boolean that is true while the configuration reports desk or car UI mode. The
 * value is read from the configuration when the monitor becomes active. After that it changes
 * through DockStateListener, which is registered with ServiceLocator on start and unregistered on
 * stop.
 */
package unnamed;

import android.content.res.Configuration;

import com.dortavan.intelliring.RingerApp;

/**
 * Monitor for dock plugged event.
 */
public class DockMonitor extends ObservableMonitor {
    private static DockMonitor instance;
    private StartStopListener listener;

    public static DockMonitor getInstance() {
        if (instance == null)
            instance = new DockMonitor();

        return instance;
    }

    public static boolean isDocked() {
        Configuration configuration = RingerApp.instance.getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK ||
                (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR;
    }

    @Override
    protected void onStart() {
        ServiceLocator.register(getListener());
    }

    @Override
    protected void onStop() {
        ServiceLocator.unregister(getListener());
    }

    /**
     * Created once and reused, so unregister receives the same object that was registered.
     */
    public StartStopListener getListener() {
        if (listener == null)
            listener = new DockStateListener(this);

        return listener;
    }

    @Override
    public Object computeValue() {
        return getDockState();
    }

    public Boolean getDockState() {
        return isDocked();
    }
}
