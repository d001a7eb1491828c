package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The GamepadInteractable can emit Press, Focus, Blur and Measure events via RCTEventEmitter.receiveEvent().
 */
public final class GamepadInteractable extends FrameLayout {

    /**
     * This method is used to initialize the GamepadInteractable.
     *
     * @param context
     *
     * Sets this instance as focusable for global focus navigation.
     * Sets a listener to measure layout updates and send event data to Javascript.
     */
    public GamepadInteractable(Context context) {
        super(context);
        setFocusable(true);
        // setDefaultFocusHighlightEnabled exists only from API 26, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
        // This view takes focus ahead of its children.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        // Fires on every layout change with edges relative to the parent. They are reported to JS
        // as onMeasure in dp.
        this.addOnLayoutChangeListener((View view,
                                        int left,
                                        int top,
                                        int right,
                                        int bottom,
                                        int oldLeft,
                                        int oldTop,
                                        int oldRight,
                                        int oldBottom) -> {
            WritableMap event = Arguments.createMap();
            event.putInt("left", convertPixelToDP(left));
            event.putInt("right", convertPixelToDP(right));
            event.putInt("top", convertPixelToDP(top));
            event.putInt("bottom", convertPixelToDP(bottom));
            ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onMeasure", event);
        });
    }

    /**
     * GamepadInteractable can bubble a blur event to the parent GamepadInteractable or FocusContainer.
     */
    public void blurView() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onBlur", null);
    }

    /**
     * GamepadInteractable can bubble a focus event to the parent GamepadInteractable or FocusContainer.
     */
    public void focusView() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFocus", null);

        // The lambda below is called by the UI thread
        Activity activity = ((ReactContext) getContext()).getCurrentActivity();
        if (activity != null) {
            // requestFocus must run on the UI thread. With no current activity, onFocus is still
            // sent but focus is not requested.
            activity.runOnUiThread(() -> requestFocus());
        }
    }

    /**
     * GamepadInteractable can bubble a press event to the parent GamepadInteractable or FocusContainer.
     */
    public void sendPress() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPress", null);
    }

    /**
     * Example: densityDpi 480 gives a density of 3, so 100 px becomes 33.3 and is rounded up to 34
     * dp.
     */
    private final int convertPixelToDP(int pixelValue) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float dpi = dm.densityDpi;

        // Dividing densityDpi by the standard density DPI of 160 gives the number of pixels per dp.
        float displayDensity = dpi / DisplayMetrics.DENSITY_DEFAULT;
        float dp = pixelValue / displayDensity;

        // Round up to a whole dp value.
        return (int)Math.ceil(dp);
    }
}
