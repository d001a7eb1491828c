/*
 * Makes input events that appear to come from one plugged-in controller. device builds a
 * Robolectric input device and sets its id, sources, vendor id and product id by reflection on
 * private fields. from attaches such a device, with gamepad and joystick sources, to each event
 * before returning it. key and motion stamp their events with SystemClock.uptimeMillis, the clock
 * the tests advance, and carry DEVICE_ID so the event's device id matches the device attached to
 * it.
 */
package com.melnevan.beam.testing;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game controller plugged into the test device, and the events it sends.
 */
public final class Gamepads {
    /**
     * Used both on the device and in each event's constructor, so the two report the same id.
     */
    public static final int DEVICE_ID = 7;
    public static final int VENDOR_ID = 0x045e;
    public static final int PRODUCT_ID = 0x02ea;

    private Gamepads() {
    }

    /** A controller with the given input sources, on every event these methods make. */
    public static InputDevice device(int sources) {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed("Controller");
        ReflectionHelpers.setField(device, "mId", DEVICE_ID);
        ReflectionHelpers.setField(device, "mSources", sources);
        ReflectionHelpers.setField(device, "mVendorId", VENDOR_ID);
        ReflectionHelpers.setField(device, "mProductId", PRODUCT_ID);
        return device;
    }

    /**
     * The attached device always has gamepad and joystick sources, whatever source the event
     * itself was given.
     */
    private static <T extends InputEvent> T from(T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(device(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK));
        return event;
    }

    public static KeyEvent key(int action, int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        return from(new KeyEvent(now, now, action, keyCode, 0, 0, DEVICE_ID, 0, 0, source));
    }

    /** A joystick motion with the given axes set, as axis, value pairs. */
    public static MotionEvent motion(float... axesAndValues) {
        // Pairs are read two at a time with each axis cast from float to int, so an odd count
        // throws on the missing value.
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axesAndValues.length; i += 2) {
            coords.setAxisValue((int) axesAndValues[i], axesAndValues[i + 1]);
        }
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        long now = SystemClock.uptimeMillis();
        // One pointer with default properties, ACTION_MOVE, precision 1 on both axes, no meta,
        // button or edge state, joystick source.
        return from(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, DEVICE_ID, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }
}
