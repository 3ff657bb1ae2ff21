/*
 * Starts an AsyncTask through reflection, choosing at run time between executeOnExecutor and plain
 * execute. The first executeTask call probes AsyncTask for executeOnExecutor(Executor, Object[])
 * and the public field THREAD_POOL_EXECUTOR. It records the outcome in executorMode and caches the
 * chosen Method in executeOnExecutorMethod, so later calls skip the probe and invoke the cached
 * method directly. When both members exist, the task runs on that pool executor; otherwise it
 * falls back to execute(Object[]). Every reflective failure reaches the caller as an unchecked
 * RuntimeException.
 */
package com.dortavan.intelliring;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AsyncTaskCompat
{
    /**
     * Holds executeOnExecutor on the pool path but execute on the fallback path, despite its name;
     * executorMode says which argument shape it must be invoked with.
     */
    private static Method executeOnExecutorMethod = null;
    private static Field threadPoolExecutorField = null;
    /**
     * Stays UNINITED until the first executeTask call finishes probing, then holds API_LEVEL_11 or
     * API_LEVEL_9 for as long as the class stays loaded.
     */
    private static CompatStatus executorMode = CompatStatus.UNINITED;

    private static Method executeMethod = null;
    private static CompatStatus executeMode = CompatStatus.UNINITED;

    private static Method executeLegacyMethod = null;
    private static CompatStatus executeLegacyMode = CompatStatus.UNINITED;

    private static Method executeFallbackMethod = null;
    private static CompatStatus executeFallbackMode = CompatStatus.UNINITED;

    /**
     * Raw AsyncTask is used because the task's parameter types are unknown here; params is handed
     * to the task exactly as given.
     */
    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public static void executeTask(final AsyncTask task, final Object... params)
    {
        if (executorMode == CompatStatus.UNINITED)
        {
            boolean needsFallback = false;
            try
            {
                executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor", java.util.concurrent.Executor.class, Object[].class);
                try
                {
                    threadPoolExecutorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
                }
                catch (final NoSuchFieldException e)
                {
                    // Finding executeOnExecutor is not enough on its own: without this field the
                    // fallback branch below replaces the cached method with execute.
                    needsFallback = true;
                }
            }
            catch (final NoSuchMethodException e)
            {
                needsFallback = true;
            }

            if (needsFallback)
            {
                executorMode = CompatStatus.API_LEVEL_9;
                try
                {
                    executeOnExecutorMethod = AsyncTask.class.getMethod("execute", Object[].class);
                }
                catch (final Exception ex)
                {
                    throw new RuntimeException("FixMe: reflection problem. boo.");
                }
            }
            else
            {
                executorMode = CompatStatus.API_LEVEL_11;
            }
        }

        try
        {
            if (executorMode == CompatStatus.API_LEVEL_11)
            {
                // THREAD_POOL_EXECUTOR is static, so get ignores its argument; params fills the
                // Object[] parameter directly as the second value.
                executeOnExecutorMethod.invoke(task, threadPoolExecutorField.get(AsyncTask.class), params);
            }
            else if (executorMode == CompatStatus.API_LEVEL_9)
            {
                // execute has a single varargs parameter, so params is wrapped to arrive as that
                // one argument; with params {a, b} passed unwrapped, invoke would see two
                // arguments and throw IllegalArgumentException.
                executeOnExecutorMethod.invoke(task, new Object[]{ params });
            }
            else
            {
                throw new RuntimeException("FixMe: Reflection not done?");
            }
        }
        catch (final Exception e)
        {
            // Also catches the exception thrown just above and anything the invoked method throws
            // (delivered as InvocationTargetException), wrapping each in a RuntimeException.
            throw new RuntimeException(e);
        }

    }


}
