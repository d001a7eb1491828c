/*
 * Converts in both directions between org.json trees and React Native bridge maps and arrays. Each
 * map converter and array converter recurses into the other for nested objects and arrays, so the
 * two pairs handle any depth and build fresh collections or JSON objects on every call. The
 * JSON-to-bridge direction picks a typed put or push by the runtime class of each value. The
 * bridge-to-JSON direction switches on the reported ReadableType. Numbers don't round-trip
 * exactly, because the bridge side reads every number back as a double.
 */
package com.melnevan.beam.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeJsonUtils {

    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            // Checks run from containers to scalars. Integer and Double get typed slots, while any
            // other value, such as a Long, falls through to the last branch and is stored as its
            // toString text: a Long 3000000000 becomes the string "3000000000".
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            // Same type order as convertJsonToMap, pushed in index order so positions are kept.
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null: {
                    // Stores the NULL sentinel because putting a Java null into a JSONObject
                    // removes the key; this keeps the key present.
                    object.put(key, JSONObject.NULL);
                    break;
                }
                case Boolean: {
                    object.put(key, readableMap.getBoolean(key));
                    break;
                }
                case Number: {
                    // The bridge exposes numbers only as doubles, so an integer 5 comes back as
                    // the double 5.0.
                    object.put(key, readableMap.getDouble(key));
                    break;
                }
                case String: {
                    object.put(key, readableMap.getString(key));
                    break;
                }
                case Map: {
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                }
                case Array: {
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
                }
            }
        }
        return object;
    }

    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null: {
                    // Entries use the same mapping as convertMapToJson and are appended in index
                    // order.
                    array.put(JSONObject.NULL);
                    break;
                }
                case Boolean: {
                    array.put(readableArray.getBoolean(i));
                    break;
                }
                case Number: {
                    array.put(readableArray.getDouble(i));
                    break;
                }
                case String: {
                    array.put(readableArray.getString(i));
                    break;
                }
                case Map: {
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                }
                case Array: {
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
                }
            }
        }
        return array;
    }
}
