// Stand-in for SoLoader, React Native's native-library loader. This host runs React Native's
// stand-in on the JVM and has no native libraries to load, so init only notes that it ran.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        Log.i("SoLoader", "init: no native libraries in this host");
    }
}
