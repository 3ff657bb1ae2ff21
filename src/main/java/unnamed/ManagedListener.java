/*
 * Marker Listener subtype with no methods; CancellableTask and DoneListener extend it.
 */
package unnamed;

public interface ManagedListener extends Listener {
    // marker
}
