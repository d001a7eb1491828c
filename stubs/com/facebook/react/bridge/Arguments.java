// Stand-in for React Native in this host: makes the bridge's maps and arrays.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** A bridge map of plain Java values, as JavaScript would send them; numbers become double. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> values) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                map.putMap(entry.getKey(), makeNativeMap((Map<String, Object>) value));
            } else if (value instanceof List) {
                map.putArray(entry.getKey(), makeNativeArray((List<?>) value));
            } else if (value instanceof Number) {
                map.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value == null) {
                map.putNull(entry.getKey());
            } else {
                map.putString(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    /** A bridge array of plain Java values, as JavaScript would send them. */
    public static WritableNativeArray makeNativeArray(List<?> values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value == null) {
                array.pushNull();
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
