// Stand-in for React Native in this host: a map as JavaScript hands it over; numbers are doubles.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** Plain Java values: nested maps and arrays become HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
