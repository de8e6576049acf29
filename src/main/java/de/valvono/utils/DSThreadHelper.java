package de.valvono.utils;

import android.os.Handler;
import android.os.Looper;

import de.valvono.listener.RunnableListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs listeners on the main looper or on a shared pool of worker threads.
 */
public class DSThreadHelper {
    private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool();

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs at once when called on the main thread, otherwise it is posted to the main looper.
     */
    public static void runInMainThread(final RunnableListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.startRunInThread();
        } else {
            mainHandler().post(listener::startRunInThread);
        }
    }

    public static void runDelayedInMainThread(final RunnableListener listener, long delayMillis) {
        mainHandler().postDelayed(listener::startRunInThread, delayMillis);
    }

    public static void runInBackgroundThread(final RunnableListener listener) {
        sBackgroundExecutor.execute(listener::startRunInThread);
    }
}
