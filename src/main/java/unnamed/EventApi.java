package unnamed;

/**
 * Calls of this type, made on a ServiceLocator proxy, run on the proxy's own HandlerProxy instead
 * of going to the registered handlers.
 */
public interface EventApi {
}
