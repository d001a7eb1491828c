// Stand-in for Yoga, React Native's layout engine, in this host: measures a leaf node.
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /** Returns the size packed by YogaMeasureOutput.make. */
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
                 YogaMeasureMode heightMode);
}
