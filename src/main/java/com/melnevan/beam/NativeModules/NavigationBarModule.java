/*
 * Reports navigation bar visibility to JavaScript as "onNavBarVisibilityChanged" events carrying
 * navBarVisible. setNavigationBarListener installs a system UI visibility listener on the current
 * activity's decor view, posting that work to the activity's main looper, where views must be
 * touched. It also clears the hide-navigation flag so the bar starts shown.
 */
package com.melnevan.beam.NativeModules;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NavigationBarModule extends ReactContextBaseJavaModule {

  private static final String TAG = "NavigationBarModule";
  /**
   * Set as soon as the work is posted, before the listener is actually installed, and never reset.
   * A call made while there is no activity returns early and leaves it false, so a later call can
   * retry.
   */
  private boolean hasSetNavigationBarListener = false;

  public NavigationBarModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void setNavigationBarListener() {
    if (hasSetNavigationBarListener) {
      Log.e(TAG, "setNavigationBarListener - has set");
      return;
    }

    final Activity currentActivity = this.getCurrentActivity();
    if (currentActivity == null) {
      Log.e(TAG, "setNavigationBarListener - currentActivity is null");
      return;
    }
    final Handler mainHandler = new Handler(currentActivity.getMainLooper());
    mainHandler.post(
        () -> {
          if (currentActivity == null) {
            Log.e(TAG, "setNavigationBarListener - currentActivity is null in mainHandler");
            return;
          }
          final View decorView = currentActivity.getWindow().getDecorView();
          if (decorView != null) {
            decorView.setOnSystemUiVisibilityChangeListener(
                (visibility) -> {
                  // When the hide-navigation flag is clear, the bar is visible.
                  final boolean navBarVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) <= 0;
                  WritableMap params = Arguments.createMap();
                  params.putBoolean("navBarVisible", navBarVisible);

                  getReactApplicationContext()
                      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                      .emit("onNavBarVisibilityChanged", params);
                });
            // Only the hide-navigation bit is cleared; any other system UI flags already set are
            // kept.
            decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
          } else {
            Log.e(TAG, "setNavigationBarListener - decorView is null");
          }
        });

    hasSetNavigationBarListener = true;
  }

  @Override
  public String getName() {
    return "NavigationBar";
  }
}
