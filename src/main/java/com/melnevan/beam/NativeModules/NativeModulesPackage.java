/*
 * Builds a new instance of each of the app's native modules for the given context on every call,
 * with all of them bound to that context, and supplies no view managers.
 */
package com.melnevan.beam.NativeModules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules. Its views come from NativeViewPackage.
 */
public class NativeModulesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // AppStartTest expects the module names in this same order, after the gamepad modules and
        // before UIManager.
        return Arrays.<NativeModule>asList(
                new AccessibilityModule(reactContext),
                new AnalyticsModule(reactContext),
                new AppWindowStateModule(reactContext),
                new BuildModule(reactContext),
                new ChatViewModule(reactContext),
                new CodecInfoModule(reactContext),
                new NavigationBarModule(reactContext),
                new OSSettingsModule(reactContext),
                new RemoteConfigModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means this package adds no view managers to the host.
        return Collections.emptyList();
    }
}
