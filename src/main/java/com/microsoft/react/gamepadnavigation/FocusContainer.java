/*
 * A React view group that marks a region for gamepad focus. It holds a name, related container
 * names, insets and the last focused item, which FocusContainerManager fills from props. It
 * reports focus and blur to JavaScript as events tied to its view id. It gathers its
 * GamepadInteractable descendants with a depth-first walk that skips any subtree whose root has
 * zero alpha.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FocusContainer extends ReactViewGroup {

    public FocusContainer(Context context) {
        super(context);
        // setDefaultFocusHighlightEnabled exists only from API 26, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelated(List<String> related) {
        this.related = related;
    }

    public void setInsets(Map<String, Double> insets) {
        this.insets = insets;
    }

    public String getName() {
        return name;
    }

    public List<String> getRelated() {
        return related;
    }

    public Map<String, Double> getInsets() {
        return insets;
    }

    public void setLastFocusedView(GamepadInteractable lastFocusedView) {
        this.lastFocusedView = lastFocusedView;
    }

    public GamepadInteractable getLastFocusedView() {
        return lastFocusedView;
    }

    public void sendOnFocus() {
        // The cast holds because FocusContainerManager builds each view with a ThemedReactContext,
        // which is a ReactContext.
        ReactContext reactContext = (ReactContext)this.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(), "onContainerFocus", null);
    }

    public void sendOnBlur() {
        ReactContext reactContext = (ReactContext)this.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(), "onContainerBlur", null);
    }

    /**
     * Order follows the depth-first walk, so items come out in child-index order down each branch.
     */
    public List<GamepadInteractable> getFocusableChildren() {
        List<GamepadInteractable> itemList = new ArrayList<>();
        for (View view : getAllChildren(this)) {
            if (view instanceof GamepadInteractable) {
                GamepadInteractable item = (GamepadInteractable)view;
                itemList.add(item);

            }
        }
        return itemList;
    }

    /**
     * Example: visible group G with children A (alpha 1), B (alpha 0) and an empty group H gives
     * [G, A], because a group with no children adds nothing, not even itself.
     */
    private List<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            // Only alpha is checked, so a leaf hidden some other way is still listed.
            if(v.getAlpha() != 0)
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            // Tests the group's own alpha, which is the same on every pass, so a transparent group
            // drops itself and all of its descendants.
            if(v.getAlpha() != 0) {
                // The group itself is listed once, ahead of its first child.
                if (i == 0) {
                    result.add(v);
                }
                result.addAll(getAllChildren(child));
            }
        }
        return result;
    }

    private String name;
    private List<String> related;
    /**
     * Starts empty so getInsets returns a map before the prop arrives, while related stays null
     * until set.
     */
    private Map<String, Double> insets = new HashMap<>();

    private GamepadInteractable lastFocusedView;
}
