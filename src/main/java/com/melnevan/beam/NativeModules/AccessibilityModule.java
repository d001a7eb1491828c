/*
 * Lets JavaScript have the screen reader speak a string: announce builds a one-off announcement
 * event and hands it to the system accessibility manager. Nothing is sent when accessibility is
 * switched off or the service is unavailable.
 */
package com.melnevan.beam.NativeModules;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class AccessibilityModule extends ReactContextBaseJavaModule {

  /**
   * Doubles as the module name returned by getName, so renaming the class changes the name
   * JavaScript uses to find this module.
   */
  private static final String TAG = AccessibilityModule.class.getSimpleName();

  private final ReactApplicationContext mContext;

  public AccessibilityModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
  }

  @Nonnull
  @Override
  public String getName() {
    return TAG;
  }

  @SuppressWarnings("deprecation")
  @ReactMethod
  void announce(String text) {
    AccessibilityManager manager =
        (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
    if (manager != null && manager.isEnabled()) {
      AccessibilityEvent e = AccessibilityEvent.obtain();
      e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
      e.getText().add(text);
      e.setClassName(AccessibilityModule.class.getName());
      e.setPackageName(mContext.getPackageName());
      manager.sendAccessibilityEvent(e);
    }
  }
}
