package com.microsoft.react.gamepadnavigation;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * GamepadNavigationPackage registers native Android ViewManger implementations of:
 *      FocusContainer,
 *      GamepadInteractable,
 *      GamepadScrollable
 *
 * as well as native modules providing auxiliary functions:
 *      ButtonModule
 *      ControlModule
 *
 * @see FocusContainerManager
 * @see GamepadInteractableManager
 * @see GamepadScrollableManager
 * @see ControlModule
 * @see ButtonModule
 */
public class GamepadNavigationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // These native modules are created once per React context.
        return Arrays.<NativeModule>asList(
                new ControlModule(reactContext),
                new ButtonModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each manager exposes its view to JS under the name from its getName().
        return Arrays.<ViewManager>asList(
                new FocusContainerManager(),
                new GamepadInteractableManager(),
                new GamepadScrollableManager());
    }
}
