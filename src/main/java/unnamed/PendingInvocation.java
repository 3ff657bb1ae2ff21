/*
 * Captures a reflected call (target type, Method, arguments) so it can be applied to any listener
 * now or later. dispatch runs it directly and returns its result. For an Activity it instead posts
 * an InvocationTask to the UI thread and returns null. invokeDirect wraps each reflection
 * exception in a RuntimeException.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class PendingInvocation {
    Method method;
    Class targetType;
    private Object[] args;

    public PendingInvocation(Class type, Method method, Object[] args) {
        this.targetType = type;
        this.method = method;
        this.args = args;
    }

    public Object dispatch(Listener handler) {
        Object result = null;

        if (handler instanceof Activity) {
            //activities are invoked on their UI thread
            ((Activity) handler).runOnUiThread(new InvocationTask(this, handler));
        } else {
            result = invokeDirect(handler);
        }

        return result;
    }

    final Object invokeDirect(Listener handler) {
        Object result = null;

        try {
            result = method.invoke(handler, args);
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
