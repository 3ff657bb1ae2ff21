/*
 * Listener told of start and stop through onStart and onStop.
 */
package unnamed;

public interface StartStopListener extends Listener {
    void onStart();

    void onStop();
}
