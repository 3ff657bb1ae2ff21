package unnamed;

/**
 * Marker of a handler that is unregistered after it has received one call.
 */
public interface OneShotListener extends Listener {
}
