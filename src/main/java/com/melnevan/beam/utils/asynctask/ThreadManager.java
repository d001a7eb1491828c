package com.melnevan.beam.utils.asynctask;

import android.os.Handler;

/**
 * The UI thread and its Handler, set by MainApplication.onCreate.
 */
public final class ThreadManager {

    public static Thread UIThread;
    public static Handler Handler;

    private ThreadManager() {
        throw new AssertionError("This class shouldn't be instantiated");
    }

    /**
     * Runs the runnable on the UI thread, after the work already queued there.
     */
    public static void UIThreadPost(Runnable runnable) {
        Handler.post(runnable);
    }
}
