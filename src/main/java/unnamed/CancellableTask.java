/*
 * Managed listener for tasks that can be finished, cancelled with optional interrupt, and queried
 * for cancellation.
 */
package unnamed;

public interface CancellableTask extends ManagedListener {
    void finish();

    boolean cancel(boolean interrupt);

    boolean isCancelled();
}
