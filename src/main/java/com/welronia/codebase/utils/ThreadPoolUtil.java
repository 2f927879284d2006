package com.welronia.codebase.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work. Every ThreadPoolMethodCallBack is called on the main
 * thread, so callbacks may touch views.
 */
public class ThreadPoolUtil {

    /**
     * A cached pool makes threads as needed with no upper bound, and idle threads end after a
     * while.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so its posts run on the UI thread whichever thread posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ThreadPoolMethodCallBack {
        /**
         * @param methodName the method that was run (executorMethod), or null after executeDelay
         * @param object     its return value; null for a void method, a failure or executeDelay
         */
        void callBack(String methodName, Object object);
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * Calls back on the main thread after delay milliseconds.
     */
    public static void executeDelay(long delay, final ThreadPoolMethodCallBack callBack) {
        // The wait happens on the main thread's message queue and takes no pool thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both arguments are null here, which tells this call apart from executorMethod.
                callBack.callBack(null, null);
            }
        }, delay);
    }

    /**
     * Runs target's method named methodName with args on the pool, then hands its return value to
     * callBack on the main thread. The method is found by name alone, first on target's own class
     * and then up its superclasses, whatever its visibility; the first one declared with that name
     * is used.
     */
    public static void executorMethod(final ThreadPoolMethodCallBack callBack, final Object target, final String methodName, final Object... args) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // args must fit the first method found with this name. Otherwise invoke
                    // throws, and the callback gets null.
                    Method method = findMethod(target.getClass(), methodName);
                    method.setAccessible(true);
                    result = method.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object value = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callBack is checked only here, so with a null callBack the method still
                        // runs.
                        if (callBack != null) callBack.callBack(methodName, value);
                    }
                });
            }
        });
    }

    private static Method findMethod(Class<?> cls, String methodName) throws NoSuchMethodException {
        // Interfaces are not searched, so a default method declared on an interface is not found.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName)) return method;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    /**
     * Thread.sleep without the checked exception; an interrupt just ends the sleep early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code after the sleep can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
