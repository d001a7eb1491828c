package com.melnevan.beam.utils;

import android.util.Log;

/**
 * Reports a broken assumption. It logs and does not throw, so the caller decides how to go on.
 */
public final class AssertUtil {

    private static final String TAG = AssertUtil.class.getSimpleName();

    private AssertUtil() {
        throw new AssertionError("This class shouldn't be instantiated");
    }

    public static void fail(String message) {
        Log.e(TAG, message);
    }
}
