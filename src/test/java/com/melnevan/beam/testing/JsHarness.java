package com.melnevan.beam.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactApplicationContext.JSCall;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.melnevan.beam.MainActivity;
import com.melnevan.beam.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (MainApplication, then MainActivity) and plays its JavaScript:
 * it calls native modules, renders views through the UIManager and reads what JavaScript got.
 */
public final class JsHarness {
    /** View tags stay unique across tests, as the chat models are kept per view id. */
    private static final AtomicInteger nextTag = new AtomicInteger(1000);
    private static final Duration FRAME = Duration.ofMillis(20);

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactInstanceManager instance;
    public final ReactApplicationContext context;
    public final UIManagerModule ui;

    private JsHarness() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // A phone's window is in touch mode until a key or a controller is used.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        instance = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        context = instance.getCurrentReactContext();
        ui = context.getNativeModule(UIManagerModule.class);
    }

    public static JsHarness start() {
        return new JsHarness();
    }

    public static int newTag() {
        return nextTag.incrementAndGet();
    }

    /** A bridge map from key, value pairs. */
    public static WritableNativeMap map(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(values);
    }

    public void call(String module, String method, Object... args) {
        context.callNativeMethod(module, method, args);
    }

    public int create(String viewName, Object... props) {
        int tag = newTag();
        ui.createView(tag, viewName, 1, map(props));
        return tag;
    }

    public void children(int parentTag, Object... childTags) {
        ui.setChildren(parentTag, Arguments.makeNativeArray(Arrays.asList(childTags)));
    }

    public void layout(int tag, int x, int y, int width, int height) {
        ui.updateLayout(tag, x, y, width, height);
    }

    /** Creates a view in the root view, with props, laid out at the given frame. */
    public int render(String viewName, int x, int y, int width, int height, Object... props) {
        int tag = create(viewName, props);
        children(1, tag);
        layout(tag, x, y, width, height);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public <T> T view(int tag) {
        return (T) ui.resolveView(tag);
    }

    /**
     * Runs what is due on the main looper, over a few frames: while frames are paused, posted work
     * waits for the frame that lays views out, and that layout can ask for the next one.
     */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    /** Idles the main looper until the condition holds, while background threads do their part. */
    public void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public List<JSCall> jsCalls() {
        return context.getJSCalls();
    }

    /** The events JavaScript got under a name, from view events and device events alike. */
    public List<List<Object>> events(String name) {
        List<List<Object>> events = new ArrayList<>();
        for (JSCall call : jsCalls()) {
            if (call.method.equals("receiveEvent") && name.equals(call.args.get(1))) {
                events.add(Arrays.asList(call.args.get(0), call.args.get(2)));
            } else if (call.method.equals("emit") && name.equals(call.args.get(0))) {
                events.add(Arrays.asList(call.args.get(0), call.args.get(1)));
            }
        }
        return events;
    }

    /** The settled promises JavaScript got, oldest first: resolve values and reject codes. */
    public List<Object> promises() {
        List<Object> results = new ArrayList<>();
        for (JSCall call : jsCalls()) {
            if (call.module == Promise.class) {
                results.add(call.method.equals("resolve") ? call.args.get(0) : "reject:" + call.args.get(0));
            }
        }
        return results;
    }

    public Object lastPromise() {
        List<Object> results = promises();
        return results.get(results.size() - 1);
    }
}
