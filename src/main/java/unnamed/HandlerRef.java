/*
 * Holds a listener either strongly or through a WeakReference; exactly one of the two is set and
 * the constructors reject null. matches compares by identity. getHandler fails with "forgot to
 * unregister handler" once a weak referent is gone.
 */
package unnamed;

import java.lang.ref.WeakReference;

import com.dortavan.common.Preconditions;

class HandlerRef {
    private final WeakReference weakHandler;
    private final Listener strongHandler;

    public HandlerRef(Listener h) {
        Preconditions.checkNotNull(h);
        strongHandler = h;
        weakHandler = null;
    }

    public HandlerRef(WeakReference wh) {
        Preconditions.checkNotNull(wh);
        weakHandler = wh;
        strongHandler = null;
    }

    public boolean matches(Listener h) {
        boolean result;

        if (weakHandler != null) {
            // A cleared weak reference returns null here, so it matches only null.
            result = weakHandler.get() == h;
        } else {
            result = strongHandler == h;
        }

        return result;
    }

    public boolean isWeak() {
        return weakHandler != null;
    }

    public void clearReference() {
        // Only weak references can be cleared; a strong handler stays held.
        if (weakHandler != null) {
            weakHandler.clear();
        }
    }

    public Listener getHandler() {
        Listener result;

        if (weakHandler != null) {
            result = (Listener) weakHandler.get();
        } else {
            result = strongHandler;
        }

        Preconditions.checkNotNullWithMessage("forgot to unregister handler", result);
        return result;
    }
}
