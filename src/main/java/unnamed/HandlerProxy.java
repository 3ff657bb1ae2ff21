/*
 * Invocation handler for dynamic proxies of a listener type. Calls to EventApi methods run on this
 * object itself. Any other call is sent to every handler ServiceLocator lists for targetType, and
 * one-shot handlers are unregistered afterwards. When no handler received the call and
 * suppressPending is false, the call is queued in ServiceLocator.pending.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class HandlerProxy implements EventApi, InvocationHandler {
    boolean suppressPending;
    Class targetType;

    public HandlerProxy(Class type, boolean suppressPending) {
        this.targetType = type;
        this.suppressPending = suppressPending;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;

        if (method.getDeclaringClass().equals(EventApi.class)) {
            // EventApi methods act on the proxy's own state, not on the handlers.
            result = method.invoke(this, args);
        } else {
            //list iteration
            List handlers = ServiceLocator.getHandlers(targetType, false);
            boolean found = false;
            PendingInvocation op = new PendingInvocation(targetType, method, args);
            Set oneShots = new HashSet();

            //target handlers
            for (Object rawRef : handlers) {
                HandlerRef ref = (HandlerRef) rawRef;
                Listener h = ref.getHandler();

                // result is overwritten for each handler, so the last one dispatched wins;
                // handlers that are Activities contribute null because their call is posted.
                result = op.dispatch(h);
                if (h instanceof OneShotListener) {
                    oneShots.add(h);
                }
                found = true;
            }

            //perform post-loop operations
            if (oneShots.size() > 0) {
                Listener h;
                for (Object oneShot : oneShots) {
                    h = (Listener) oneShot;
                    ServiceLocator.unregisterHandler(h);
                }
            }
            //track pending calls to handle the case of the below condition
            if (!found && !suppressPending) {
                //no target handler for calling
                ServiceLocator.log.debug("na handler found for " + method.getDeclaringClass().getSimpleName() + "." + method.getName() + " method invocation -> pending invocations");
                //save the pending call
                ServiceLocator.pending.add(op);
            }

        }

        return result;
    }
}
