/*
 * Reports multi-window state to JavaScript in two ways: a promise query about the current
 * activity, and an event that native code pushes through the static instance. The static reference
 * points at the most recently constructed module and is cleared when the React instance is
 * destroyed, so callers of getInstance must handle null.
 */
package com.melnevan.beam.NativeModules;

import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AppWindowStateModule extends ReactContextBaseJavaModule {

    private static final String TAG = "AppWindowStateModule";

    private ReactContext _reactContext = null;
    private static AppWindowStateModule SINGLETON = null;

    public AppWindowStateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        SINGLETON = this;
    }

    public static AppWindowStateModule getInstance() {
        return SINGLETON;
    }

    @ReactMethod
    public void isInMultiWindow(Promise promise) {
        // Multi-window mode exists only from Android N onward, and with no current activity the
        // answer is false rather than an error.
        boolean isMultiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && getCurrentActivity() != null
                && getCurrentActivity().isInMultiWindowMode();
        promise.resolve(isMultiWindow);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        _reactContext = null;
        SINGLETON = null;
    }

    public void emitMultiWindowModeChangeEvent(boolean isMultiWindow) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("isMultiWindow", isMultiWindow);
        // The event is emitted only while a JavaScript instance is active; otherwise the change is
        // dropped, not queued for later.
        if (_reactContext.hasActiveCatalystInstance()) {
            _reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("multiWindowModeChanged", params);
        }
    }

    @Override
    public String getName() {
        return "AppWindowState";
    }
}
