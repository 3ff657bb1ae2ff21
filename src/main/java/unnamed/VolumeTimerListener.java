/*
 * A Listener, so implementers can be registered on the ServiceLocator bus for both callbacks.
 */
package unnamed;

/**
 * Listener told when the volume timer is set and when it is stopped or runs out.
 */
public interface VolumeTimerListener extends Listener {
    void onVolumeTimerStarted();

    void onVolumeTimerStopped();
}
