/*
 * Marker Listener subtype declaring no methods.
 */
package unnamed;

public interface SimpleListener extends Listener {
    // marker
}
