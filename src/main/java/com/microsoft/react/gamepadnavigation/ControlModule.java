/*
 * Exposes gamepad navigation control to JavaScript under the name GPNControl, forwarding to the
 * FocusManager singleton to switch controller navigation on or off and to read the touch-mode
 * state.
 */
package com.microsoft.react.gamepadnavigation;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

final class ControlModule extends ReactContextBaseJavaModule {
    public ControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void enableGamepadNavigation() {
        FocusManager.getInstance().setEnableControllerNavigation(true);
    }

    @ReactMethod
    public void disableGamepadNavigation() {
        FocusManager.getInstance().setEnableControllerNavigation(false);
    }

    /**
     * The touch-mode value goes back through the promise because React methods return void.
     */
    @ReactMethod
    public void getInTouchMode(Promise promise) {
        promise.resolve(FocusManager.getInstance().getInTouchMode());
    }

    private static final String NAME = "GPNControl";
}
