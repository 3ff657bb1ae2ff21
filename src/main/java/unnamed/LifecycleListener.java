package unnamed;

/**
 * Listener with pause and resume callbacks named onPause2 and onResume2.
 */
public interface LifecycleListener extends Listener {
    void onPause2();

    void onResume2();
}
