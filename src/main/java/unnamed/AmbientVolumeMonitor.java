/*
 * ObservableMonitor whose onStart and onStop bracket one AmbientLevelThread. onStart registers
 * this monitor with ServiceLocator and launches a new thread. onStop halts and drops the thread,
 * unregisters the monitor and clears any queued message 5 from the app handler. Values reach
 * setValue only through onIndex.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

/**
 * Monitor of the ambient ring volume in percent. While it has listeners an AmbientLevelThread
 * measures the microphone and posts each new volume as message 5, which the app handler hands
 * to this monitor as an IndexListener.
 */
public class AmbientVolumeMonitor extends ObservableMonitor implements IndexListener {
    private static AmbientVolumeMonitor instance;
    private AmbientLevelThread thread;

    /**
     * Created on the first call and shared afterwards.
     */
    public static AmbientVolumeMonitor getInstance() {
        if (instance == null)
            instance = new AmbientVolumeMonitor();

        return instance;
    }

    @Override
    protected void onStart() {
        ServiceLocator.register(this);
        // A Java thread can be started only once, so each start builds a new one.
        thread = new AmbientLevelThread();
        // The thread's loop exits at once unless running is set before start.
        thread.setRunning(true);
        thread.start();
    }

    /**
     * The thread may be parked in a wait with no timeout, so it is interrupted as well; it then
     * unregisters from AudioHub. A volume message still queued is dropped, so it is not replayed
     * to the next start as a pending call.
     */
    @Override
    protected void onStop() {
        thread.setRunning(false);
        thread.interrupt();
        thread = null;
        ServiceLocator.unregister(this);
        RingerApp.instance.handler.removeMessages(5);
    }

    /**
     * Message 5: the volume AmbientLevelThread published.
     */
    @Override
    public void onIndex(int volume) {
        // The volume is boxed and passed on unchanged, with no range check.
        setValue(Integer.valueOf(volume));
    }

    /**
     * A null value means updateActive notifies nobody until the thread publishes its first volume.
     */
    @Override
    public Object computeValue() {
        return null;
    }
}
