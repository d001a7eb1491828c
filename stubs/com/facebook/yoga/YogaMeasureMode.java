// Stand-in for Yoga, React Native's layout engine, in this host: how a measured size is bounded.
package com.facebook.yoga;

public enum YogaMeasureMode {
    UNDEFINED,
    EXACTLY,
    AT_MOST
}
