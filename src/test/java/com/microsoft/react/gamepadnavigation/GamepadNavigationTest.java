/*
 * Drives the activity with synthetic gamepad key and motion events over view trees built through a
 * JavaScript harness, then checks focus, the events JavaScript receives, focus search and
 * controller mappings. The helpers container and frame build and lay out named containers of
 * interactables. The helpers hat and press send an input together with its release. The helpers
 * focused and tagsOf read back the focus manager's current view and the tags of recorded events.
 * Before each test the focus manager singleton is cleared and a new harness started; after each
 * test, mappings loaded from a file are dropped.
 */
package com.microsoft.react.gamepadnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactApplicationContext.JSCall;
import com.facebook.react.views.picker.ReactPicker;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.view.ReactViewGroup;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.melnevan.beam.MainApplication;
import com.melnevan.beam.testing.Gamepads;
import com.melnevan.beam.testing.JsHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gamepad focus navigation as MainActivity hands it input, over views JavaScript renders.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadNavigationTest {
    /**
     * Replaced in each test; every view, command, JavaScript call and recorded event in a test
     * goes through this one harness.
     */
    private JsHarness js;

    /** Each test starts with the focus manager of a fresh process. */
    @Before
    public void start() {
        // Clears the static INSTANCE field so a test never reuses a focus manager from an earlier
        // test.
        ReflectionHelpers.setStaticField(FocusManager.class, "INSTANCE", null);
        js = JsHarness.start();
    }

    @After
    public void dropFileMappings() {
        // One test loads mappings from YAML into this static field; nulling it after each test
        // keeps those mappings from changing other tests' button and axis lookups.
        ReflectionHelpers.setStaticField(GamepadInput.class, "controllerMappings", null);
    }

    /** A named container at a frame, holding an interactable at each x, y, width, height given. */
    private int[] container(String name, int x, int y, int width, int height, int[]... buttons) {
        // Index 0 holds the container's tag and index i + 1 the tag made for the i-th frame, which
        // is how tests name buttons as main[1], main[2] and so on.
        int[] tags = new int[buttons.length + 1];
        tags[0] = js.create("GPNFocusContainer", "name", name);
        // Every container is put under parent tag 1, so two containers in one test are siblings.
        js.children(1, tags[0]);
        js.layout(tags[0], x, y, width, height);
        Object[] children = new Object[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            tags[i + 1] = js.create("GPNGamepadInteractable");
            // Each interactable gets a plain view group child; aPressOpensAPickerInTheFocusedView
            // swaps that child for a picker.
            js.<GamepadInteractable>view(tags[i + 1]).addView(new ReactViewGroup(js.activity));
            children[i] = tags[i + 1];
        }
        js.children(tags[0], children);
        // Buttons are laid out only after all of them are attached to the container, in the order
        // their frames were given.
        for (int i = 0; i < buttons.length; i++) {
            js.layout(tags[i + 1], buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3]);
        }
        return tags;
    }

    private static int[] frame(int x, int y, int width, int height) {
        // Packs the values in the order container reads them back: [0] x, [1] y, [2] width, [3]
        // height.
        return new int[]{x, y, width, height};
    }

    /** A D-pad press, which comes back to the middle when released. */
    private boolean hat(float x, float y) {
        // Only the first event's result is returned; hat(0, 0) sends two centred events, which the
        // tests use to wake the controller without moving.
        boolean handled = js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_HAT_X, x, MotionEvent.AXIS_HAT_Y, y));
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_HAT_X, 0, MotionEvent.AXIS_HAT_Y, 0));
        return handled;
    }

    /** JavaScript hears of focus changes from the UI thread alone. */
    private void assertFocusEventsCameFromTheUIThread() {
        for (JSCall call : js.jsCalls()) {
            // The event name is argument 1; String.matches needs the whole string, so only
            // onFocus, onBlur, onContainerFocus and onContainerBlur are checked.
            if (call.method.equals("receiveEvent") && String.valueOf(call.args.get(1)).matches("on(Container)?(Focus|Blur)")) {
                assertSame(call.toString(), Looper.getMainLooper().getThread(), call.thread);
            }
        }
    }

    private boolean press(int keyCode) {
        // The press counts as handled if either half is; idle then runs queued work so the events
        // are recorded before the caller asserts.
        boolean down = js.activity.dispatchKeyEvent(Gamepads.key(KeyEvent.ACTION_DOWN, keyCode, InputDevice.SOURCE_GAMEPAD));
        boolean up = js.activity.dispatchKeyEvent(Gamepads.key(KeyEvent.ACTION_UP, keyCode, InputDevice.SOURCE_GAMEPAD));
        js.idle();
        return down || up;
    }

    private int focused() {
        // Reads the manager's field directly and gives -1 when no view has focus, the value tests
        // compare against.
        GamepadInteractable view = FocusManager.getInstance().currentFocusGamepadInteractableView;
        return view == null ? -1 : view.getId();
    }

    private List<Object> tagsOf(String event) {
        List<Object> tags = new ArrayList<>();
        // Argument 0 of each recorded event is the tag of the view that sent it.
        for (List<Object> call : js.events(event)) {
            tags.add(call.get(0));
        }
        return tags;
    }

    private void focusCommand(int containerTag) {
        // Command id 1 is focus, as the Commands constant checked in
        // viewManagerCommandsFocusAndBlurByName shows for GPNFocusContainer.
        js.ui.dispatchViewManagerCommand(containerTag, 1, null);
    }

    @Test
    public void theDpadAndStickMoveFocusAndButtonsAct() {
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50), frame(150, 10, 100, 50), frame(10, 100, 100, 50));
        focusCommand(main[0]);

        // The first move after the focus command lands on main[1]; the next one right reaches
        // main[2] at x 150.
        assertTrue(hat(1, 0));
        assertEquals(main[1], focused());
        assertTrue(hat(1, 0));
        assertEquals(main[2], focused());
        assertTrue(hat(-1, 0));
        // Left goes back to main[1], then down picks main[3] at y 100 below it; each change blurs
        // the view before, so onBlur runs one behind onFocus.
        assertTrue(hat(0, 1));
        assertEquals(main[3], focused());
        assertEquals(List.of(main[1], main[2], main[1], main[3]), tagsOf("onFocus"));
        assertEquals(List.of(main[1], main[2], main[1]), tagsOf("onBlur"));

        // The stick repeats its move while held, until it comes back to the middle.
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_Y, -0.9f, MotionEvent.AXIS_X, 0.3f));
        // Y at -0.9 with X at 0.3 points mostly up, and main[1] lies above main[3]; idleUntil is
        // needed because the move lands through queued work.
        js.idleUntil(() -> focused() == main[1]);
        // Y at 0.1 counts as back in the middle, which stops the repeat before the button checks.
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_Y, 0.1f));

        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(List.of(main[1]), tagsOf("onPress"));
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(1, js.events("hardwareBackPress").size());

        // A bumper fires once per press, however long it is held.
        js.activity.dispatchKeyEvent(Gamepads.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, InputDevice.SOURCE_GAMEPAD));
        press(KeyEvent.KEYCODE_BUTTON_L1);
        press(KeyEvent.KEYCODE_BUTTON_L1);
        press(KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals(2, js.events("leftBumper").size());
        assertEquals(1, js.events("rightBumper").size());

        // Keys from a keyboard, and keys no mapping knows, are left to the activity.
        assertFalse(js.activity.dispatchKeyEvent(Gamepads.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD)));
        // KEYCODE_BUTTON_Z has no default mapping (getButtonMapping returns -1 for it in the
        // mapping test), so it isn't handled.
        assertFalse(press(KeyEvent.KEYCODE_BUTTON_Z));
        assertEquals(1, tagsOf("onPress").size());
        assertFocusEventsCameFromTheUIThread();

        // After a reload, buttons reach the new instance's JavaScript alone.
        MainApplication application = (MainApplication) js.activity.getApplication();
        application.getReactNativeHost().clear();
        ReactApplicationContext reloaded = application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        press(KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(1, js.events("hardwareBackPress").size());
        assertEquals("emit", reloaded.getJSCalls().get(0).method);
    }

    @Test
    public void aPressOpensAPickerInTheFocusedView() {
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50));
        List<String> pickerKeys = new ArrayList<>();
        GamepadInteractable button = js.view(main[1]);
        button.removeAllViews();
        // The picker records each key it receives as "keyCode action" before its normal handling.
        button.addView(new ReactPicker(js.activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                pickerKeys.add(event.getKeyCode() + " " + event.getAction());
                return super.dispatchKeyEvent(event);
            }
        });
        focusCommand(main[0]);
        // Moving down from the focus command gives focus to the container's only button.
        hat(0, 1);
        // The picker gets the Enter press that opens it, instead of the view getting a press.
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER + " " + KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_ENTER + " " + KeyEvent.ACTION_UP), pickerKeys);
        assertTrue(tagsOf("onPress").isEmpty());
    }

    @Test
    public void focusMovesToRelatedContainersAndSkipsWhatInsetsHide() {
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50), frame(10, 150, 100, 40));
        // The related list names "side" and "missing"; no container called missing is ever made.
        // The inset of 60 on a height of 200 covers everything below y 140, so the second button
        // at y 150 is hidden.
        js.ui.updateView(main[0], "GPNFocusContainer", JsHarness.map("related", List.of("side", "missing"),
                "insets", Map.of("bottom", 60.0)));
        int[] side = container("side", 0, 250, 320, 100, frame(20, 20, 100, 50));
        focusCommand(main[0]);
        hat(0, 1);
        assertEquals(main[1], focused());

        // The second button sits under the bottom inset, so focus goes on to the related container.
        hat(0, 1);
        assertEquals(side[1], focused());
        assertEquals(List.of(side[0]), tagsOf("onContainerFocus"));
        // Moving up from side returns to main[1] and blurs the side container once.
        hat(0, -1);
        assertEquals(main[1], focused());
        assertEquals(List.of(side[0]), tagsOf("onContainerBlur"));
        // That blur ends the related container's focus: a touch does not blur it again.
        js.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(List.of(side[0]), tagsOf("onContainerBlur"));

        // Props JavaScript clears leave no insets and no related containers.
        js.ui.updateView(main[0], "GPNFocusContainer", JsHarness.map("related", null, "insets", null));
        hat(0, 1);
        hat(0, 1);
        assertEquals(main[2], focused());
        hat(0, 1);
        assertEquals(main[2], focused());
    }

    @Test
    public void scrollablesScrollAtTheirEndAndTriggersScrollThem() {
        int[] main = container("main", 0, 0, 320, 200);
        // Both props are checked through the view at 239 and 240.
        int scrollable = js.create("GPNGamepadScrollable", "horizontal", true, "hideDefaultHighlight", true);
        GamepadScrollable scrollableView = js.view(scrollable);
        ReactHorizontalScrollView scrollView = new ReactHorizontalScrollView(js.activity);
        ReactViewGroup content = new ReactViewGroup(js.activity);
        scrollableView.addView(scrollView);
        scrollView.addView(content);
        js.children(main[0], scrollable);
        js.layout(scrollable, 0, 0, 320, 100);
        // Content 900 wide inside a 320-wide scroller: items at x 20, 140 and 260, each 100 wide,
        // so items[2] ends at 360, past the visible edge.
        content.layout(0, 0, 900, 100);
        int[] items = new int[3];
        for (int i = 0; i < 3; i++) {
            items[i] = js.create("GPNGamepadInteractable");
            js.<GamepadInteractable>view(items[i]).addView(new ReactViewGroup(js.activity));
            content.addView(js.view(items[i]));
            js.layout(items[i], 20 + i * 120, 10, 100, 80);
        }
        assertTrue(scrollableView.isHorizontal());
        assertFalse(scrollableView.getDefaultFocusHighlightEnabled());
        focusCommand(main[0]);

        // The first move focuses items[0], the second items[1].
        hat(1, 0);
        hat(1, 0);
        assertEquals(items[1], focused());
        // The third item is beyond the scrollable's edge: the scrollable scrolls instead.
        hat(1, 0);
        assertEquals(items[1], focused());
        assertEquals(List.of(scrollable), tagsOf("onRightTrigger"));
        // Once the scroll has begun, focus goes on to the view it brings in.
        js.idleUntil(() -> focused() == items[2]);
        hat(-1, 0);
        assertEquals(items[1], focused());

        // Triggers scroll the focused view's scrollable once per pull.
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_BRAKE, 0.8f));
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_BRAKE, 0.9f));
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_BRAKE, 0.1f));
        js.activity.dispatchGenericMotionEvent(Gamepads.motion(MotionEvent.AXIS_GAS, 0.3f));
        assertEquals(List.of(scrollable), tagsOf("onLeftTrigger"));
        assertEquals(List.of(scrollable, scrollable), tagsOf("onRightTrigger"));
        // JavaScript scrolls the focused view out of sight: half a second after the last pull, focus
        // moves on in the scroll's direction and the focus manager lets the scrollable go.
        scrollView.scrollTo(250, 0);
        // Reads the manager's private currentGamepadScrollable by reflection; it becomes null once
        // the manager lets the scrollable go.
        js.idleUntil(() -> ReflectionHelpers.getField(FocusManager.getInstance(), "currentGamepadScrollable") == null);
        assertEquals(items[2], focused());
        assertFocusEventsCameFromTheUIThread();
    }

    @Test
    public void controlTogglesNavigationAndTouchSwitchesToTouchMode() {
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50), frame(150, 10, 100, 50), frame(10, 100, 100, 50));
        focusCommand(main[0]);
        // Even after the focus command the app is still in touch mode, since no controller input
        // has come yet.
        js.call("GPNControl", "getInTouchMode");
        assertEquals(true, js.lastPromise());

        js.call("GPNControl", "disableGamepadNavigation");
        // While disabled, neither the hat nor B is handled, touch mode is off and nothing has
        // focus.
        assertFalse(hat(0, 1));
        assertFalse(press(KeyEvent.KEYCODE_BUTTON_B));
        js.call("GPNControl", "getInTouchMode");
        assertEquals(false, js.lastPromise());
        assertEquals(-1, focused());

        js.call("GPNControl", "enableGamepadNavigation");
        // After enabling, two moves down give focus to main[1] and then to main[3].
        assertTrue(hat(0, 1));
        assertTrue(hat(0, 1));
        assertEquals(main[3], focused());

        // A touch turns on touch mode and blurs main[3], which is why onBlur holds main[1] and
        // main[3].
        js.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        js.call("GPNControl", "getInTouchMode");
        assertEquals(true, js.lastPromise());
        assertEquals(-1, focused());
        assertEquals(List.of(main[1], main[3]), tagsOf("onBlur"));

        // A controller leaves touch mode again: the view focused before the touch has focus back,
        // and the next move goes on from it.
        hat(0, 0);
        js.call("GPNControl", "getInTouchMode");
        assertEquals(false, js.lastPromise());
        assertEquals(List.of(main[1], main[3], main[3]), tagsOf("onFocus"));
        // Right from main[3] at (10, 100) reaches main[2] at (150, 10), the only button to its
        // right.
        hat(1, 0);
        assertEquals(main[2], focused());
    }

    @Test
    public void viewManagerCommandsFocusAndBlurByName() {
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50), frame(150, 10, 100, 50));
        int[] side = container("side", 0, 250, 320, 100, frame(10, 10, 100, 50));
        Map<String, Integer> commands = commands("GPNGamepadInteractable");
        assertEquals(Map.of("focus", 1, "initAutoFocus", 2, "blur", 3), commands);
        assertEquals(Map.of("focus", 1), commands("GPNFocusContainer"));

        // In touch mode, focus and blur commands wait for a controller.
        js.ui.dispatchViewManagerCommand(main[2], commands.get("focus"), null);
        // hat(0, 0) leaves touch mode, yet focused is still -1 straight after it. The second focus
        // command then reaches main[2] through queued work, so the test waits with idleUntil.
        hat(0, 0);
        assertEquals(-1, focused());

        js.ui.dispatchViewManagerCommand(main[2], commands.get("focus"), null);
        js.idleUntil(() -> focused() == main[2]);
        // initAutoFocus sets the container's remembered view to main[1]; onBlur later holding only
        // main[2] shows it didn't take focus from main[2].
        js.ui.dispatchViewManagerCommand(main[1], commands.get("initAutoFocus"), null);
        js.idleUntil(() -> js.<FocusContainer>view(main[0]).getLastFocusedView() == js.view(main[1]));
        js.ui.dispatchViewManagerCommand(main[2], commands.get("blur"), null);
        js.idleUntil(() -> focused() == -1);
        assertEquals(List.of(main[2]), tagsOf("onBlur"));
        assertFocusEventsCameFromTheUIThread();

        // The container remembers the auto-focus view, and gives it focus when focused again.
        focusCommand(side[0]);
        focusCommand(main[0]);
        assertEquals(main[1], focused());
        // Command id 9 is in neither Commands map, so dispatching it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> js.ui.dispatchViewManagerCommand(main[0], 9, null));

        // Layout changes are reported in dp.
        js.layout(main[1], 20, 30, 120, 80);
        // The last onMeasure event carries the tag and a map of edges; bottom is y plus height, 30
        // + 80 = 110.
        List<Object> measure = js.events("onMeasure").get(js.events("onMeasure").size() - 1);
        assertEquals(main[1], measure.get(0));
        assertEquals(110, ((com.facebook.react.bridge.ReadableMap) measure.get(1)).getInt("bottom"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Integer> commands(String viewName) {
        // The UIManager's constants map each view name to a map whose Commands entry maps command
        // names to ids.
        return (Map<String, Integer>) ((Map<String, Object>) js.ui.getConstants().get(viewName)).get("Commands");
    }

    @Test
    public void focusSearchPicksTheNearestViewInEachDirection() {
        // The frames give: grid[1] in the centre at (110, 110); grid[2] above, grid[3] below,
        // grid[4] left and grid[5] right of it; grid[6] at (0, 0); and grid[7] at (230, 230).
        int[] grid = container("grid", 0, 0, 320, 320,
                frame(110, 110, 100, 100), frame(110, 0, 100, 100), frame(110, 220, 100, 100),
                frame(0, 110, 100, 100), frame(220, 110, 100, 100), frame(0, 0, 100, 100), frame(230, 230, 80, 80));
        List<GamepadInteractable> all = new ArrayList<>();
        for (int i = 1; i < grid.length; i++) {
            all.add(js.view(grid[i]));
        }
        GamepadInteractable center = js.view(grid[1]);
        assertSame(js.view(grid[2]), FocusFinder.search(center, FocusDirection.Up, all, false));
        assertSame(js.view(grid[3]), FocusFinder.search(center, FocusDirection.Down, all, false));
        assertSame(js.view(grid[4]), FocusFinder.search(center, FocusDirection.Left, all, false));
        assertSame(js.view(grid[5]), FocusFinder.search(center, FocusDirection.Right, all, false));
        // Diagonal neighbours are reached when nothing lies straight ahead.
        GamepadInteractable top = js.view(grid[2]);
        // From grid[2] at (110, 0), grid[6] at (0, 0) is the view to its left; nothing lies above
        // y 0, so Up gives null.
        assertSame(js.view(grid[6]), FocusFinder.search(top, FocusDirection.Left, all, false));
        assertNull(FocusFinder.search(top, FocusDirection.Up, all, false));
        // With no start view, search returns the list's first entry, here the centre view; an
        // empty list gives null.
        assertSame(all.get(0), FocusFinder.search(null, FocusDirection.Down, all, false));
        assertNull(FocusFinder.search(center, FocusDirection.Down, new ArrayList<>(), false));
    }

    @Test
    public void controllerMappingsFromAFileOverrideTheDefaultsForTheirDevice() throws Exception {
        InputDevice pad = Gamepads.device(InputDevice.SOURCE_GAMEPAD);
        // Default mappings: A and X map to themselves, SELECT is BACK, Z has none (-1), GAS is the
        // right trigger and AXIS_X the left stick's X.
        assertEquals(GamepadInput.A, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(GamepadInput.BACK, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_SELECT));
        assertEquals(GamepadInput.X, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(-1, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_Z));
        assertEquals(MotionEvent.AXIS_GAS, GamepadInput.getInverseAnalogMapping(pad, GamepadInput.RIGHT_TRIGGER));
        assertEquals(GamepadInput.LEFT_STICK_X, GamepadInput.getAnalogMapping(pad, MotionEvent.AXIS_X));
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, GamepadInput.getInverseButtonMapping(pad, GamepadInput.B));

        // Reads the YAML resource with Jackson into ControllerMappings and puts it in the static
        // field that dropFileMappings clears.
        ReflectionHelpers.setStaticField(GamepadInput.class, "controllerMappings",
                new ObjectMapper(new YAMLFactory()).readValue(getClass().getResourceAsStream("/ControllerMappings.yaml"),
                        GamepadInput.ControllerMappings.class));
        // For this device the file moves A to the X key, leaves Y unmapped and maps AXIS_Z to the
        // right stick's X, both ways.
        assertEquals(GamepadInput.A, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(-1, GamepadInput.getButtonMapping(pad, KeyEvent.KEYCODE_BUTTON_Y));
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, GamepadInput.getInverseButtonMapping(pad, GamepadInput.A));
        assertEquals(GamepadInput.RIGHT_STICK_X, GamepadInput.getAnalogMapping(pad, MotionEvent.AXIS_Z));
        assertEquals(MotionEvent.AXIS_Z, GamepadInput.getInverseAnalogMapping(pad, GamepadInput.RIGHT_STICK_X));

        // Pressing X on that controller now presses the focused view.
        int[] main = container("main", 0, 0, 320, 200, frame(10, 10, 100, 50));
        focusCommand(main[0]);
        hat(0, 1);
        // X is now the A button, so pressing it sends onPress for the focused button.
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(List.of(main[1]), tagsOf("onPress"));
    }
}
