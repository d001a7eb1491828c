package com.facebook.react;

import com.microsoft.react.gamepadnavigation.GamepadNavigationPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's autolinked packages, as React Native's build generates this list for the app. The list
 * is a new ArrayList on each call, so the app can add its manual packages to it.
 */
public class PackageList {

    /**
     * The generated list hands the host to packages that need it; none of the app's does.
     */
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new GamepadNavigationPackage()));
    }
}
