/*
 * Opens the system notification settings page for this app from JavaScript, using the package name
 * captured at construction. Without a current activity the call does nothing, and a failure to
 * launch the screen is logged rather than thrown back to JavaScript.
 */
package com.melnevan.beam.NativeModules;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OSSettingsModule extends ReactContextBaseJavaModule {

  private static final String TAG = OSSettingsModule.class.getSimpleName();
  private String packageName;

  public OSSettingsModule(ReactApplicationContext reactContext) {
    super(reactContext);

    packageName = reactContext.getPackageName();
  }

  @ReactMethod
  public void openNotificationSettings() {
    final Activity currentActivity = this.getCurrentActivity();
    if (currentActivity == null) {
      return;
    }

    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    // The settings screen reads EXTRA_APP_PACKAGE to choose which app's notification page to show.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
    try {
      currentActivity.startActivity(intent);
    } catch (Exception e) {
      Log.e(TAG, "Failed to open notification settings " + e.getLocalizedMessage());
    }
  }

  @Override
  public String getName() {
    return "OSSettingsModule";
  }
}
