/*
 * The app's React Native activity: it hosts the root component, sends key, generic motion and
 * touch input to GamepadNavigation before the default Activity handling, and passes multi-window
 * changes on to AppWindowStateModule.
 */
package com.melnevan.beam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.facebook.react.ReactActivity;
import com.melnevan.beam.NativeModules.AppWindowStateModule;
import com.microsoft.react.gamepadnavigation.GamepadNavigation;

public class MainActivity extends ReactActivity {

    /**
     * The name the JavaScript app registers its root component under.
     */
    @Override
    protected String getMainComponentName() {
        return "StreamViewer";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate because the ReactActivity setup in that call creates the
        // root view that getReactRootView returns.
        GamepadNavigation.initialize(this, getReactRootView());
    }

    // Input goes to gamepad navigation first; what it does not consume gets the usual handling.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from GamepadNavigation means the event is consumed, so the superclass
        // never sees it.
        return GamepadNavigation.dispatchKeyEvent(event, this) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return GamepadNavigation.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return GamepadNavigation.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // getInstance is null while no React instance is running (NativeModulesTest clears the
        // host to show this), and then no event is sent.
        AppWindowStateModule module = AppWindowStateModule.getInstance();
        if (module != null) {
            module.emitMultiWindowModeChangeEvent(isInMultiWindowMode);
        }
    }
}
