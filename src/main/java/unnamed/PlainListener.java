/*
 * Marker Listener subtype declaring no methods.
 */
package unnamed;

public interface PlainListener extends Listener {
    // marker
}
