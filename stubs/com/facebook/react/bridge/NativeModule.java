// Stand-in for React Native in this host: a module JavaScript calls by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called once when the instance is torn down. */
    void onCatalystInstanceDestroy();
}
