package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles reading user defined gamepad button mappings.
 */
public class GamepadInput {

    // Virtual button constants used by default button and analog mappings. To override these
    // declare your desired override mapping in a ControllerMappings.yaml file placed
    // under the assets folder.
    public static final int DIRECTIONAL_PAD_UP = 0;
    public static final int DIRECTIONAL_PAD_DOWN = 1;
    public static final int DIRECTIONAL_PAD_LEFT = 2;
    public static final int DIRECTIONAL_PAD_RIGHT = 3;
    public static final int START = 4;
    public static final int BACK = 5;
    public static final int LEFT_STICK_BUTTON = 6;
    public static final int RIGHT_STICK_BUTTON = 7;
    public static final int LEFT_SHOULDER = 8;
    public static final int RIGHT_SHOULDER = 9;
    public static final int GUIDE = 10;
    public static final int MISC = 11;
    public static final int A = 12;
    public static final int B = 13;
    public static final int X = 14;
    public static final int Y = 15;
    /**
     * Analog values start at 17, so none of them equals a button value above.
     */
    public static final int LEFT_STICK_X = 17;
    public static final int LEFT_STICK_Y = 18;
    public static final int RIGHT_STICK_X = 19;
    public static final int RIGHT_STICK_Y = 20;
    public static final int DIRECTIONAL_PAD_X = 21;
    public static final int DIRECTIONAL_PAD_Y = 22;
    public static final int LEFT_TRIGGER = 23;
    public static final int RIGHT_TRIGGER = 24;

    /**
     * Stays null when ControllerMappings.yaml is missing or fails to parse. Every lookup then
     * falls back to defaultControllerMapping.
     */
    private static ControllerMappings controllerMappings;
    /**
     * All lookup methods read this without a null check, so it must be built before the first
     * lookup.
     */
    public static MappingGroup defaultControllerMapping;

    /**
     * Defaults are built first so they exist even when the asset cannot be read. Jackson parse
     * errors are IOExceptions, so a malformed file is logged here rather than thrown.
     */
    public static void loadControllerMappings(Activity activity) {
        createDefaultControllerMap();

        BufferedReader reader = null;
        try {
            // Throws IOException when the asset is absent, which the catch below logs.
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("ControllerMappings.yaml"), "UTF-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and YAML depends on them, so each line is rejoined
                // with a newline. This leaves one leading blank line.
                stringBuilder.append("\n" + line);
            }

            // YAML map keys are read into Integer keys, so the file's mapping keys must be
            // integers.
            controllerMappings = new ObjectMapper(new YAMLFactory()).readValue(stringBuilder.toString(), ControllerMappings.class);
        } catch (IOException e) {
            Log.e("Controller Mappings", e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e("Controller Mappings", e.toString());
            }
        }
    }

    /**
     * Creates the default control mappings.
     */
    public static void createDefaultControllerMap() {
        // Each call replaces the whole group, so its inverted caches start empty again. The
        // controllers list is left null because this group is never matched against a device.
        defaultControllerMapping = new MappingGroup();
        defaultControllerMapping.buttonMappings = new HashMap<Integer, Integer>();
        defaultControllerMapping.analogMappings = new HashMap<Integer, Integer>();

        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_A, A);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_B, B);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_X, X);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_Y, Y);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_START, START);
        // SELECT and BACK both map to BACK, as MODE and HOME both map to GUIDE below. An inverse
        // lookup of BACK or GUIDE therefore returns only one of each pair.
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_SELECT, BACK);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BACK, BACK);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_THUMBL, LEFT_STICK_BUTTON);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_THUMBR, RIGHT_STICK_BUTTON);

        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_L1, LEFT_SHOULDER);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_R1, RIGHT_SHOULDER);

        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_BUTTON_MODE, GUIDE);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_HOME, GUIDE);

        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_DPAD_UP, DIRECTIONAL_PAD_UP);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_DPAD_DOWN, DIRECTIONAL_PAD_DOWN);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_DPAD_LEFT, DIRECTIONAL_PAD_LEFT);
        defaultControllerMapping.buttonMappings.put(KeyEvent.KEYCODE_DPAD_RIGHT, DIRECTIONAL_PAD_RIGHT);

        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_X, LEFT_STICK_X);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_Y, LEFT_STICK_Y);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_Z, RIGHT_STICK_X);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_RZ, RIGHT_STICK_Y);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_HAT_X, DIRECTIONAL_PAD_X);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_HAT_Y, DIRECTIONAL_PAD_Y);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_BRAKE, LEFT_TRIGGER);
        defaultControllerMapping.analogMappings.put(MotionEvent.AXIS_GAS, RIGHT_TRIGGER);
    }

    /**
     * Retrieves the button value key mapped to the value in the parameter using the controller mappings.
     *
     * @param inputDevice   The controller which has a mapping set.
     * @param keyCode       The actual value in the button pressed which is to be mapped.
     * @return              The new value mapped to the button.
     */
    public static int getButtonMapping(InputDevice inputDevice, int keyCode) {
        // The first controller, in file order, whose vendor and product ids match and whose API
        // range fits wins. A bound of 0 means no limit. minApiLevel is inclusive and maxApiLevel
        // exclusive, so min 21 and max 26 match SDK 21 through 25.
        if (controllerMappings != null) {
            for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
                for (Controller controller : mappingGroup.controllers) {
                    if (controller.getVendorId() == inputDevice.getVendorId() && controller.getProductId() == inputDevice.getProductId()
                        && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel) && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel))
                    {
                        // Once a group matches, a key it does not list yields -1, not the default
                        // mapping. The group must declare buttonMappings.
                        Integer mappedKey = mappingGroup.buttonMappings.get(keyCode);
                        return (mappedKey != null ? mappedKey : -1);
                    }
                }
            }
        }

        // -1 means the key code has no mapping.
        Integer mappedKey = defaultControllerMapping.buttonMappings.get(keyCode);
        return (mappedKey != null ? mappedKey : -1);
    }

    /**
     * Retrieves the button value key mapped to the value in the parameter using the controller mappings.
     *
     * @param inputDevice   The controller which has a mapping set.
     * @param keyCode       The mapped value in the button pressed which is to be mapped.
     * @return              The actual value mapped to the button.
     */
    public static int getInverseButtonMapping(InputDevice inputDevice, int keyCode) {
        // Same device and API matching as getButtonMapping, but it maps a virtual button back to a
        // platform key code.
        if (controllerMappings != null) {
            for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
                for (Controller controller : mappingGroup.controllers) {
                    if (controller.getVendorId() == inputDevice.getVendorId() && controller.getProductId() == inputDevice.getProductId()
                        && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel) && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel))
                    {
                        // A matching group without a value for keyCode returns -1 and does not
                        // fall back to the defaults.
                        Integer mappedKey = mappingGroup.getInvertedButtonMappings().get(keyCode);
                        return (mappedKey != null ? mappedKey : -1);
                    }
                }
            }
        }

        Integer mappedKey = defaultControllerMapping.getInvertedButtonMappings().get(keyCode);
        return (mappedKey != null ? mappedKey : -1);
    }

    /**
     * Retrieves the button value key mapped to the value in the parameter using the controller mappings.
     *
     * @param inputDevice   The controller which has a mapping set.
     * @param axis          The actual value in the button pressed which is to be mapped.
     * @return              The new value mapped to the button.
     */
    public static int getAnalogMapping(InputDevice inputDevice, int axis) {
        // Same device and API matching as getButtonMapping, applied to MotionEvent axes. The
        // matching group must declare analogMappings.
        if (controllerMappings != null) {
            for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
                for (Controller controller : mappingGroup.controllers) {
                    if (controller.getVendorId() == inputDevice.getVendorId() && controller.getProductId() == inputDevice.getProductId()
                        && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel) && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel))
                    {
                        Integer mappedKey = mappingGroup.analogMappings.get(axis);
                        return (mappedKey != null ? mappedKey : -1);
                    }
                }
            }
        }
        Integer mappedKey = defaultControllerMapping.analogMappings.get(axis);
        return (mappedKey != null ? mappedKey : -1);
    }

    /**
     * Retrieves the button value key mapped to the value in the parameter using the controller mappings.
     *
     * @param inputDevice   The controller which has a mapping set.
     * @param axis          The mapped value in the button pressed which is to be mapped.
     * @return              The actual value mapped to the button.
     */
    public static int getInverseAnalogMapping(InputDevice inputDevice, int axis) {
        // Maps a virtual analog value back to a MotionEvent axis. The rules are the same as
        // getInverseButtonMapping.
        if (controllerMappings != null) {
            for (MappingGroup mappingGroup : controllerMappings.mappingGroups) {
                for (Controller controller : mappingGroup.controllers) {
                    if (controller.getVendorId() == inputDevice.getVendorId() && controller.getProductId() == inputDevice.getProductId()
                            && (controller.minApiLevel == 0 || Build.VERSION.SDK_INT >= controller.minApiLevel) && (controller.maxApiLevel == 0 || Build.VERSION.SDK_INT < controller.maxApiLevel))
                    {
                        Integer mappedKey = mappingGroup.getInvertedAnalogMappings().get(axis);
                        return (mappedKey != null ? mappedKey : -1);
                    }
                }
            }
        }
        Integer mappedKey = defaultControllerMapping.getInvertedAnalogMappings().get(axis);
        return (mappedKey != null ? mappedKey : -1);
    }

    /**
     * Corresponds to the ControllerMappings.yaml file schema
     */
    public static class ControllerMappings {
        @JsonProperty
        private List<MappingGroup> mappingGroups;
    }

    /**
     * Corresponds to the ControllerMappings.yaml file schema
     */
    public static class MappingGroup {
        @JsonProperty
        private List<Controller> controllers;
        @JsonProperty
        private Map<Integer, Integer> buttonMappings;
        @JsonProperty
        private Map<Integer, Integer> analogMappings;

        /**
         * Built on first use and never rebuilt. Later edits to the forward maps are not reflected
         * here.
         */
        private Map<Integer, Integer> invertedButtonMappings;
        private Map<Integer, Integer> invertedAnalogMappings;

        private Map<Integer, Integer> getInvertedButtonMappings() {
            if (invertedButtonMappings == null) {
                invertedButtonMappings = new HashMap<Integer, Integer>();
                // If two key codes share one value, whichever comes later in HashMap iteration
                // order wins. That order is not defined.
                for (Map.Entry mapping : buttonMappings.entrySet()) {
                    invertedButtonMappings.put((Integer)mapping.getValue(), (Integer)mapping.getKey());
                }
            }

            return invertedButtonMappings;
        }

        private Map<Integer, Integer> getInvertedAnalogMappings() {
            if (invertedAnalogMappings == null) {
                invertedAnalogMappings = new HashMap<Integer, Integer>();
                for (Map.Entry mapping : analogMappings.entrySet()) {
                    invertedAnalogMappings.put((Integer)mapping.getValue(), (Integer)mapping.getKey());
                }
            }

            return invertedAnalogMappings;
        }
    }

    /**
     * Corresponds to the ControllerMappings.yaml file schema
     */
    public static class Controller {
        /**
         * Read as strings and passed to Integer.decode, so "0x10" and "16" both give 16. "010" is
         * read as octal and gives 8.
         */
        @JsonProperty
        private String vendorId;
        @JsonProperty
        private String productId;
        /**
         * Omitted levels deserialize to 0, which the lookups treat as unbounded.
         */
        @JsonProperty
        private int maxApiLevel;
        @JsonProperty
        private int minApiLevel;

        /**
         * 0 also marks "not yet decoded", so an id of 0 is decoded again on every call. A null or
         * undecodable id throws from the lookup methods.
         */
        private int decodedVendorId;
        private int decodedProductId;

        private int getVendorId() {
            if (decodedVendorId == 0) {
                decodedVendorId = Integer.decode(vendorId);
            }

            return decodedVendorId;
        }

        private int getProductId() {
            if (decodedProductId == 0) {
                decodedProductId = Integer.decode(productId);
            }

            return decodedProductId;
        }
    }
}
