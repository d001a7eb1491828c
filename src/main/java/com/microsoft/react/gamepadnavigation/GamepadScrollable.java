package com.microsoft.react.gamepadnavigation;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The GamepadScrollable can emit LeftTrigger and RightTrigger events via RCTEventEmitter.receiveEvent().
 */
public final class GamepadScrollable extends FrameLayout {
    /**
     * Indicates if the container is horizontal or vertical.
     */
    private boolean horizontal;

    /**
     * Creates a non-focusable scrollable container.
     */
    public GamepadScrollable(Context context) {
        super(context);

        // Not focusable, so navigation focus lands on interactables inside it instead.
        this.setFocusable(false);
    }

    /**
     * Getter for horizontal value.
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Setter for horizontal value.
     */
    public void setHorizontal(boolean horizontal) {
        // Set from the JS "horizontal" prop by GamepadScrollableManager.
        this.horizontal = horizontal;
    }

    /**
     * Sends a left trigger event.
     */
    public void onLeftTrigger() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLeftTrigger", null);
    }

    /**
     * Sends a right trigger event.
     */
    public void onRightTrigger() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRightTrigger", null);
    }
}
