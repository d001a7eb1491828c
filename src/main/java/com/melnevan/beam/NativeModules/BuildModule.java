/*
 * Exposes build flags to JavaScript as constants of the module named "Build": BETA, SAMSUNG,
 * INTERNALBETA and DEV, each fixed to false. Because getConstants fills the map with literal
 * values, every call returns the same four entries.
 */
package com.melnevan.beam.NativeModules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class BuildModule extends ReactContextBaseJavaModule {

  private static final String IS_BETA_KEY = "BETA";
  private static final String IS_INTERNAL_BETA_KEY = "INTERNALBETA";
  private static final String IS_SAMSUNG_KEY = "SAMSUNG";
  private static final String IS_DEV = "DEV";

  public BuildModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public synchronized String getName() {
    return "Build";
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put(IS_BETA_KEY, false);
    constants.put(IS_SAMSUNG_KEY, false);
    constants.put(IS_INTERNAL_BETA_KEY, false);
    constants.put(IS_DEV, false);
    return constants;
  }
}
