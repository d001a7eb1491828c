/*
 * Shares one Gson for writing objects to JSON and reading JSON back. The three-argument reader
 * accepts another Gson, so a caller with a differently configured instance still gets the same
 * null result on failure.
 */
package com.melnevan.beam.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON reading and writing through Gson. Empty or unparsable JSON gives null.
 */
public final class GsonUtil {

    private static final String TAG = GsonUtil.class.getSimpleName();
    private static final Gson gson = new Gson();

    private GsonUtil() {
        throw new AssertionError("This class shouldn't be instantiated");
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T deserializeJson(String json, Class<T> type) {
        return deserializeJson(gson, json, type);
    }

    public static <T> T deserializeJson(Gson gson, String json, Class<T> type) {
        // TextUtils.isEmpty is true for both null and an empty string, so neither reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "deserializeJson - failed to parse " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
