// Stand-in for React Native in this host: the kinds of value the bridge carries.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
