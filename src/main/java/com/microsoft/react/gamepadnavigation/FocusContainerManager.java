/*
 * Creates FocusContainer views for React under the name GPNFocusContainer and copies the name,
 * related and insets props into them. A name change re-registers the container with the
 * FocusManager singleton, passing the previous name along. The one command, "focus", asks
 * FocusManager to move focus into the container. The two events the view sends are declared as
 * bubbling so JavaScript can listen through props.
 */
package com.microsoft.react.gamepadnavigation;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusContainerManager extends ViewGroupManager<FocusContainer> {
    private static final int COMMAND_FOCUS = 1;

    @Override
    protected FocusContainer createViewInstance(ThemedReactContext reactContext) {
        return new FocusContainer(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactProp(name = "name")
    public void setName(FocusContainer view, String name) {
        // Read before overwriting so FocusManager gets the old name as well as the view; on the
        // first set the old name is null.
        String oldName = view.getName();
        view.setName(name);
        FocusManager.getInstance().registerFocusContainer(view, oldName);
    }

    @ReactProp(name = "related")
    public void setRelated(FocusContainer view, ReadableArray related) {
        // A cleared prop leaves no related containers.
        List<Object> objects = related == null ? new ArrayList<>() : related.toArrayList();
        List<String> result = new ArrayList<>();
        for (Object o : objects) {
            // Each element is turned into its string form, so "list" stays "list".
            result.add(o.toString());
        }
        view.setRelated(result);
    }

    @ReactProp(name = "insets")
    public void setInsets(FocusContainer view, ReadableMap insets) {
        Map<String, Double> result = new HashMap<>();
        // A cleared prop leaves no insets, as before it was first set.
        Map<String, Object> objects = insets == null ? new HashMap<>() : insets.toHashMap();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            // Each value must be a JS number, which toHashMap returns as Double; any other type
            // fails the cast.
            result.put(entry.getKey(), (Double)entry.getValue());
        }
        view.setInsets(result);
    }

    @Override
    public void receiveCommand(FocusContainer root, int commandId, ReadableArray args) {
        switch (commandId) {
        case COMMAND_FOCUS:
            FocusManager.getInstance().takeFocus(root);
            break;
        default:
            // Any id other than 1 is rejected, including ids not listed in getCommandsMap.
            throw new IllegalArgumentException(String.format(
                "Unsupported command %d received by %s.", commandId, getName()));
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps the JS command name "focus" to the id that receiveCommand switches on.
        return MapBuilder.<String, Integer>builder()
            .put("focus", COMMAND_FOCUS)
            .build();
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers both event names with a bubbled phase, so JavaScript receives the events that
        // sendOnFocus and sendOnBlur raise through matching onContainerFocus and onContainerBlur
        // props.
        return MapBuilder.builder()
            .put("onContainerFocus",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onContainerFocus")))
            .put("onContainerBlur",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onContainerBlur")))
            .build();
    }

    private static final String NAME = "GPNFocusContainer";
}
