package com.microsoft.react.gamepadnavigation;

import android.os.Build;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * The viewmanager class initializes GamepadScrollable and provides:
 * 1. The name by which it is managed.
 * 2. The implementation of support for direct events - onLeftTrigger and onRightTrigger.
 * 3. The public ReactProp that can set horizontal to true if needed.
 */
public class GamepadScrollableManager extends ViewGroupManager<GamepadScrollable> {
    /**
     * JS refers to this view by this name.
     */
    private static String NAME = "GPNGamepadScrollable";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected GamepadScrollable createViewInstance(ThemedReactContext reactContext) {
        return new GamepadScrollable(reactContext);
    }

    /**
     * Receives the JS "horizontal" prop.
     */
    @ReactProp(name = "horizontal")
    public void setHorizontal(GamepadScrollable gamepadScrollable, Boolean horizontal) {
        gamepadScrollable.setHorizontal(horizontal);
    }

    /**
     * When true, the platform focus highlight is turned off. Before API 26 nothing happens.
     */
    @ReactProp(name = "hideDefaultHighlight")
    public void hideDefaultHighlight(GamepadScrollable view, boolean hideDefaultHighlight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setDefaultFocusHighlightEnabled(!hideDefaultHighlight);
        }
    }

    /**
     * Direct events go only to this view's own JS handler and do not bubble. The names match those
     * sent by GamepadScrollable.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onLeftTrigger",
                        MapBuilder.of("registrationName", "onLeftTrigger"))
                .put(
                        "onRightTrigger",
                        MapBuilder.of("registrationName", "onRightTrigger"))
                .build();
    }
}
