// Stand-in for React Native in this host: an array as JavaScript hands it over; numbers are
// doubles.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);

    /** Plain Java values: nested maps and arrays become HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
