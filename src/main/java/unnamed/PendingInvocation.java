package unnamed;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A captured listener call, a method plus its arguments, that can be replayed on any handler.
 */
class PendingInvocation {
    Method method;
    Class targetType;
    private Object[] args;

    public PendingInvocation(Class type, Method method, Object[] args) {
        this.targetType = type;
        this.method = method;
        this.args = args;
    }

    public Object dispatch(Listener l) {
        Object result = null;

        // For activities this returns null at once, and the call runs later on their UI thread.
        if (l instanceof Activity) {
            //activities are invoked on their UI thread
            ((Activity) l).runOnUiThread(new InvocationTask(this, l));
        } else {
            result = invokeDirect(l);
        }

        return result;
    }

    final Object invokeDirect(Listener l) {
        Object result = null;

        // Reflection failures, including exceptions thrown by the handler itself, surface as
        // unchecked RuntimeException.
        try {
            result = method.invoke(l, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }

        return result;
    }
}
