/*
 * Keeps a static map from each handler interface type to a list of HandlerRef entries, plus a
 * shared queue of calls that no handler could take. register files a handler under each type it
 * implements, then moves the queued calls it can take out of pending and runs them. get hands out
 * a proxy whose HandlerProxy works from the copies that getHandlers returns. The map is touched
 * only under the class lock. pending is locked on its own monitor when register walks it, inside
 * the class lock.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.dortavan.intelliring.IntelliLogger;

/**
 * The app's typed event bus. A handler is filed under every HandlerInterfaces type it implements,
 * and get returns a proxy of a type whose calls go to all handlers of that type (HandlerProxy).
 * Calls made while a type has no handler wait in pending and are replayed, in order, to the next
 * handler registered for that type. All state is static and guarded by the class lock, except
 * pending, which HandlerProxy fills without it.
 */
public class ServiceLocator {
    static final IntelliLogger log = new IntelliLogger("ServiceLocator");
    /**
     * Holds PendingInvocation entries in the order they were queued. The synchronized wrapper
     * covers single calls only, so any walk over it must hold its monitor, as register does.
     */
    static final List pending = Collections.synchronizedList(new ArrayList());
    /**
     * Iterated in register as the Class objects a handler can be filed under. A handler that
     * implements several of them goes into several lists.
     */
    private static final HandlerInterfaces types = new HandlerInterfaces();
    // type -> List of HandlerRef
    private static final Map handlers = new HashMap();

    /**
     * Made once per application: handlers and pending calls left from an earlier one are dropped.
     */
    public ServiceLocator() {
        synchronized (ServiceLocator.class) {
            handlers.clear();
            pending.clear();
        }
    }

    /**
     * Held weakly: the owner (activity, view, monitor) keeps the handler alive and unregisters it.
     */
    public static void register(Listener handler) {
        register(handler, true);
    }

    /**
     * With weak false the bus holds the handler itself until it is unregistered or released (tasks
     * that nothing else keeps). Pending calls of its types are replayed to it after it is filed.
     */
    public static void register(Listener handler, boolean weak) {
        List replay = new ArrayList();
        synchronized (ServiceLocator.class) {
            for (Object type : types) {
                if (((Class) type).isInstance(handler)) {
                    // Registering the same handler twice adds a second reference;
                    // unregisterHandler removes every matching one.
                    getHandlers((Class) type, true).add(weak ? new HandlerRef(new WeakReference(handler)) : new HandlerRef(handler));
                }
            }
            synchronized (pending) {
                for (Iterator i = pending.iterator(); i.hasNext();) {
                    PendingInvocation invocation = (PendingInvocation) i.next();
                    // Each queued call goes to the first registered handler that is an instance of
                    // its target type. It is then removed, so no later handler gets it again.
                    if (invocation.targetType.isInstance(handler)) {
                        replay.add(invocation);
                        i.remove();
                    }
                }
            }
        }
        // Replayed outside the lock, as HandlerProxy dispatches, so the handler may use the bus.
        // An activity registers from onCreate before its views exist, so its replay is posted.
        for (Object invocation : replay) {
            log.debug("replaying pending " + ((PendingInvocation) invocation).method.getName() + " on " + handler.getClass().getSimpleName());
            if (handler instanceof Activity) {
                // Each call is posted separately to the main looper, so they run in queue order
                // once the current main-thread work ends.
                new Handler(Looper.getMainLooper()).post(new InvocationTask((PendingInvocation) invocation, handler));
            } else {
                ((PendingInvocation) invocation).dispatch(handler);
            }
        }
        // A one-shot handler is dropped once it has taken at least one queued call. If nothing was
        // replayed, it stays registered.
        if (replay.size() > 0 && handler instanceof OneShotListener) {
            unregisterHandler(handler);
        }
    }

    public static void unregister(Listener handler) {
        unregisterHandler(handler);
    }

    /**
     * Same as unregister; used by tasks that the bus holds strongly.
     */
    public static void release(Listener handler) {
        unregisterHandler(handler);
    }

    /**
     * Removes the handler from every type it is filed under. An unregistered handler is ignored.
     */
    static synchronized void unregisterHandler(Listener handler) {
        // Every list is walked because the handler may be filed under several types. Lists left
        // empty stay in the map.
        for (Object list : handlers.values()) {
            for (Iterator i = ((List) list).iterator(); i.hasNext();) {
                if (((HandlerRef) i.next()).matches(handler)) {
                    i.remove();
                }
            }
        }
    }

    public static boolean isRegistered(Class type) {
        // Works on a copy, so the answer may be stale once the lock is released.
        return !getHandlers(type, false).isEmpty();
    }

    public static boolean has(Class type) {
        return isRegistered(type);
    }

    /**
     * Never null: a proxy of type and EventApi. With no handler registered, its calls are queued
     * in pending and return null.
     */
    public static <T> T get(Class<T> type) {
        // The proxy class is defined in type's class loader, so EventApi must be visible from it.
        // A new proxy is built on every call.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type, EventApi.class },
                new HandlerProxy(type, false));
    }

    /**
     * live true gives the type's own list, made on demand, for the bus to edit under its lock.
     * live false gives a copy, so dispatch can walk it while handlers unregister themselves.
     */
    static synchronized List getHandlers(Class type, boolean live) {
        // Static synchronized, so it takes the same class lock as register's block, which it
        // re-enters when called from there.
        List list = (List) handlers.get(type);
        if (live && list == null) {
            list = new ArrayList();
            handlers.put(type, list);
        }
        if (live) {
            return list;
        }
        // An unknown type gives a fresh empty list, so isRegistered is false and nothing is added
        // to the map.
        return list == null ? new ArrayList() : new ArrayList(list);
    }
}
