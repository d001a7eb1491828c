/*
 * Shadow node for the pinned-messages view. Its measure function takes whatever size Yoga offers,
 * so the layout constraints from React decide the box's size. The measure function is installed in
 * the constructor.
 */
package com.melnevan.beam.NativeViews.chatpining;

import android.content.Context;
import android.view.LayoutInflater;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

public class ChatPinningViewShadowNode extends LayoutShadowNode {

    private Context context;
    private LayoutInflater inflater;

    ChatPinningViewShadowNode(ReactApplicationContext context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initMeasureFunction();
    }


    private final YogaMeasureFunction measureFunction =
            new YogaMeasureFunction() {
                @Override
                public long measure(
                        YogaNode node,
                        float width,
                        YogaMeasureMode widthMode,
                        float height,
                        YogaMeasureMode heightMode) {
                    // Both modes are ignored, and the offered width and height are returned
                    // unchanged. For example, an offer of 360 by 120 yields 360 by 120.
                    return YogaMeasureOutput.make(width, height);
                }
            };

    /**
     * Field initializers run before the constructor body, so measureFunction is non-null here.
     */
    private void initMeasureFunction() {
        setMeasureFunction(measureFunction);
    }
}
