/*
 * Exposes GamepadInteractable to React Native under the name GPNGamepadInteractable, creating one
 * per element and turning the focus, initAutoFocus and blur commands into FocusManager calls. Each
 * command posts its work to a Handler on the main looper, so FocusManager is driven from the UI
 * thread. Focus and blur are ignored while FocusManager reports touch mode, whereas initAutoFocus
 * is posted regardless. The four events the view emits are registered as bubbling, so parent
 * components can handle them.
 */
package com.microsoft.react.gamepadnavigation;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

/**
 * The viewmanager class initializes GamepadInteractable and provides the implementation
 * support for bubbled events - onPress, onFocus, onBlur and onMeasure.
 */
public class GamepadInteractableManager extends ViewGroupManager<GamepadInteractable> {

    private static final String NAME = "GPNGamepadInteractable";

    /**
     * These ids are what receiveCommand switches on and must stay equal to the values paired with
     * the command names in getCommandsMap.
     */
    private static final int COMMAND_FOCUS = 1;
    private static final int COMMAND_INIT_AUTO_FOCUS = 2;
    private static final int COMMAND_BLUR = 3;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected GamepadInteractable createViewInstance(ThemedReactContext reactContext) {
        return new GamepadInteractable(reactContext);
    }

    @Override
    public void receiveCommand(final GamepadInteractable view, int commandType, ReadableArray args) {
        switch (commandType) {
            case COMMAND_FOCUS: {
                // Touch mode is checked when the command arrives, not when the posted runnable
                // later runs.
                if (!FocusManager.getInstance().getInTouchMode()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The view's enclosing FocusContainer, if any, takes focus first so
                            // the interactable is focused inside the active container; with no
                            // container the view is still focused.
                            FocusContainer focusContainerFromChild = FocusManager.getInstance().getFocusContainerFromChild(view);

                            if (focusContainerFromChild != null) {
                                FocusManager.getInstance().takeFocus(focusContainerFromChild);
                            }
                            FocusManager.getInstance().focusInteractable(view, true);
                        }
                    });
                }
                break;
            }
            case COMMAND_INIT_AUTO_FOCUS: {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        FocusManager.getInstance().initAutoFocus(view);
                    }
                });
                break;
            }
            case COMMAND_BLUR: {
                if (!FocusManager.getInstance().getInTouchMode()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The blur only applies if this view is still the focused interactable
                            // when the runnable runs; if focus moved elsewhere in the meantime,
                            // nothing happens.
                            if (FocusManager.getInstance().currentFocusGamepadInteractableView == view) {
                                FocusManager.getInstance().blurCurrentFocus();
                            }
                        }
                    });
                }
                break;
            }
            // An id outside the commands map throws, e.g. 4 gives "Unsupported command 4 received
            // by GPNGamepadInteractable."
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandType,
                        getName()));
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
                .put("focus", COMMAND_FOCUS)
                .put("initAutoFocus", COMMAND_INIT_AUTO_FOCUS)
                .put("blur", COMMAND_BLUR)
                .build();
    }

    /**
     * Each key must match an event name GamepadInteractable passes to receiveEvent; the bubbled
     * registration lets the event propagate up the component tree.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onPress",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPress")))
                .put(
                        "onFocus",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onFocus")))
                .put(
                        "onBlur",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onBlur")))
                .put(
                        "onMeasure",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onMeasure")))
                .build();
    }
}
