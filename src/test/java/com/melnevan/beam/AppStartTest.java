/*
 * Starts the whole app through JsHarness, then checks that every package's modules and views are
 * registered, the bundle and entry names, the static state MainApplication sets, the Appboy
 * notification icon and the root view. Last, it sends one gamepad key through MainActivity.
 */
package com.melnevan.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.appboy.Appboy;
import com.appboy.configuration.AppboyConfig;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.melnevan.beam.testing.Gamepads;
import com.melnevan.beam.testing.JsHarness;
import com.melnevan.beam.utils.asynctask.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: run alone, it prints what the host started. It is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheHostWithEveryPackage() {
        // Each call to start gives a new host, activity and context.
        JsHarness js = JsHarness.start();

        List<String> modules = new ArrayList<>();
        // These are getName values, so renaming a module's JavaScript name fails the test even if
        // its class is unchanged.
        for (NativeModule module : js.context.getNativeModules()) {
            modules.add(module.getName());
        }
        List<String> views = new ArrayList<>();
        for (ViewManager viewManager : js.instance.getViewManagers()) {
            views.add(viewManager.getName());
        }
        System.out.println("Native modules: " + modules);
        System.out.println("View managers: " + views);
        System.out.println("Bundle: " + js.instance.getJSBundleFile() + ", main module: "
                + js.instance.getJSMainModuleName() + ", root component: " + js.activity.getMainComponentName());

        // List equality compares element by element, so a change in package or module order fails
        // the test as well as a missing or extra module.
        assertEquals(Arrays.asList("GPNControl", "GPNButton", "AccessibilityModule", "Analytics",
                "AppWindowState", "Build", "ChatView", "CodecInfo", "NavigationBar", "OSSettingsModule",
                "RemoteConfigManager", "UIManager"), modules);
        assertEquals(Arrays.asList("GPNFocusContainer", "GPNGamepadInteractable", "GPNGamepadScrollable",
                "ChatBoxView", "ChatMessageView", "PinnedMessagesView"), views);
        assertEquals("assets://index.android.bundle", js.instance.getJSBundleFile());
        assertEquals("index", js.instance.getJSMainModuleName());
        // These checks show that MainApplication's startup ran on the main looper's thread and
        // stored that activity's resources.
        assertSame(Looper.getMainLooper().getThread(), ThreadManager.UIThread);
        assertSame(js.activity.getResources(), MainApplication.Resources);
        // The React context must already know the started activity, because modules that use
        // getCurrentActivity depend on it.
        assertSame(js.activity, js.context.getCurrentActivity());
        AppboyConfig braze = ReflectionHelpers.getStaticField(Appboy.class, "sConfig");
        // The Appboy config stores the small notification icon as the resource id written as a
        // string.
        assertEquals(String.valueOf(R.mipmap.ic_notification), braze.smallNotificationIcon);
        ReactRootView root = js.activity.getReactRootView();
        // The ReactRootView must be the view with id 1 in the window's hierarchy.
        assertSame(root, js.activity.findViewById(android.R.id.content).getRootView().findViewById(1));

        // A gamepad's B button, released, goes through MainActivity to the focus manager, which
        // tells JavaScript to go back.
        KeyEvent back = Gamepads.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, InputDevice.SOURCE_GAMEPAD);
        // dispatchKeyEvent returns true only if the event was consumed.
        assertTrue(js.activity.dispatchKeyEvent(back));
        // The call to idle runs the queued work before the test counts events, and the count must
        // be exactly one.
        js.idle();
        System.out.println("JavaScript got: " + js.jsCalls());
        assertEquals(1, js.events("hardwareBackPress").size());
    }
}
