/*
 * Managed listener notified through onDone when some work completes.
 */
package unnamed;

public interface DoneListener extends ManagedListener {
    void onDone();
}
