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
            map.putValue(entry.getKey(), toBridge(entry.getValue()));
        }
        return map;
    }

    /** A bridge array of plain Java values, as JavaScript would send them; numbers become double. */
    public static WritableNativeArray makeNativeArray(List<?> values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            array.pushValue(toBridge(value));
        }
        return array;
    }

    /** A plain Java value in the form the bridge keeps it. */
    @SuppressWarnings("unchecked")
    private static Object toBridge(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value == null || value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }
}
