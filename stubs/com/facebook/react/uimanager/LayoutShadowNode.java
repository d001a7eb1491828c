// Stand-in for React Native in this host: the layout node of a view. It keeps the function Yoga
// measures a leaf with, and whether it must be measured again.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaNode;

public class LayoutShadowNode {
    private final YogaNode mYogaNode = new YogaNode();
    private YogaMeasureFunction mMeasureFunction;
    private boolean mDirty = true;

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }

    /** Marks the node for measuring again at the next layout. */
    public void dirty() {
        mDirty = true;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /**
     * Measures the node at most width wide and of any height, as Yoga measures a leaf, giving the
     * packed size; null when the node has no measure function.
     */
    Long measure(float width) {
        if (mMeasureFunction == null) {
            return null;
        }
        mDirty = false;
        return mMeasureFunction.measure(mYogaNode, width, YogaMeasureMode.AT_MOST, Float.NaN,
                YogaMeasureMode.UNDEFINED);
    }
}
