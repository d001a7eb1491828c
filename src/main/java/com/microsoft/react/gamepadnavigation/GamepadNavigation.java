package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class provides public interface for the Gamepad Navigation capabilities.
 * To initialize support for the navigation, your Activity must call the initialize() method.
 * To provide support in keyDown/keyUp, genericMotion and touch events you need to present a globalListener
 * for these events and call the corresponding methods in this class.
 */
public class GamepadNavigation {

    /**
     * How to initialize Gamepad support for your application.
     *
     * @param activity
     * @param gamepadListenerView
     *
     * Your activity must call this method to initialize gamepad support for your application.
     * You'll then need to provide a globalListener for all the events and pass them to the methods in this class to handle.
     * The method calls initializeGlobalFocusListener to initialize focus.
     * To support controller mappings defined in a ControllerMappings.yaml file,
     * put this file in the android assets folder; it is read by loadControllerMappings.
     */
    public static void initialize(Activity activity, View gamepadListenerView) {
        // GamepadInput lookups need the default map that loadControllerMappings builds, so call
        // this before dispatching input events.
        FocusManager.getInstance().initializeGlobalFocusListener(gamepadListenerView);
        GamepadInput.loadControllerMappings(activity);
    }

    /**
     * You should override and replace the onTouch() method in your globalListener
     * to call this method to handle touch events.
     *
     * @param event
     * @return returns false so no specific event support is necessary for the touch event.
     *
     * Sets the gamepad navigation to touch mode and returns false.
     */
    public static boolean dispatchTouchEvent(MotionEvent event) {
        // Incoming touch events enter touch mode and focus navigation is not required.
        FocusManager.getInstance().setInTouchMode(true);

        // Processing of touch for a specific view can be done through other handlers instead.
        return false;
    }

    /**
     * You should override and replace the onGenericMotion() method in your globalListener
     * to call this method to handle generic motion events.
     *
     * @param event
     * @return the result of handleGenericMotionEvent.
     *
     * Sets the gamepad navigation to not be in touch mode.
     * Returns calls handleGenericMotionEvent for gamepad control.
     */
    public static boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Navigation events are not supported in touch mode.
        FocusManager.getInstance().setInTouchMode(false);

        // Clearing touch mode here lets later focus and blur commands in
        // GamepadInteractableManager take effect again.
        return FocusManager.getInstance().handleGenericMotionEvent(event);
    }

    /**
     * You should override and replace the onKeyUp() and onKeyDown() methods in your globalListener
     * with one of these to call handleKeyEvent().
     *
     * @param event
     * @return the result of handleKeyEvent.
     *
     * Sets the gamepad navigation to not be in touch mode.
     * Returns calls handleKeyEvent for keydown/keyup events.
     */
    public static boolean dispatchKeyEvent(KeyEvent event, Activity activity) {
        // Navigation events are not supported in touch mode.
        FocusManager.getInstance().setInTouchMode(false);

        // Key events also leave touch mode first. The activity is passed through to
        // handleKeyEvent.
        return FocusManager.getInstance().handleKeyEvent(event, activity);
    }
}
