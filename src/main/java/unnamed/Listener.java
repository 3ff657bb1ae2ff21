package unnamed;

/**
 * Marker of every listener type that the ServiceLocator dispatches to.
 */
public interface Listener {
}
