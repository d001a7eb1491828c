/*
 * Starts the React Native runtime for the app. onCreate initializes SoLoader, stores the app
 * Resources, the main thread and a Handler in static fields, then configures Braze push messaging.
 * The ReactNativeHost it exposes combines autolinked packages with manually added ones and loads
 * the JS bundle from the file CodePush reports, with index as the entry module.
 */
package com.melnevan.beam;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.configuration.AppboyConfig;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.melnevan.beam.NativeModules.ModulesOverrides.ModulesOverridePackage;
import com.melnevan.beam.NativeModules.NativeModulesPackage;
import com.melnevan.beam.NativeViews.NativeViewPackage;
import com.melnevan.beam.utils.asynctask.ThreadManager;
import com.microsoft.codepush.react.CodePush;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  public static Resources Resources;

  /**
   * Developer support follows BuildConfig.DEBUG, so release builds, where DEBUG is false, run
   * without it.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked are added manually here
          packages.add(new NativeViewPackage());
          packages.add(new NativeModulesPackage());
          packages.add(new ReactVideoPackage());
          packages.add(new ModulesOverridePackage());
          // Packages from ReactPackageManager come last, after the autolinked and manually added
          // ones.
          packages.addAll(ReactPackageManager.getPackages());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected String getJSBundleFile(){
        	// The bundle path comes from CodePush, so updates it has downloaded can replace the
        	// JavaScript shipped in the app.
        	return CodePush.getJSBundleFile();
        }

      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, false);
    initializeFlipper(this);
    Resources = getResources();
    // These are set in onCreate, which runs on the main thread, so ThreadManager.UIThread and the
    // no-argument Handler, bound to this thread's looper, both refer to the UI thread.
    ThreadManager.UIThread = Thread.currentThread();
    ThreadManager.Handler = new Handler();
    configureBraze(this);
  }

  private void configureBraze(Application application) {
    String packageName = application.getPackageName();
    // Braze uses this resource to set the icon for the default push notification image.
    int resourceId = application
    .getResources()
    .getIdentifier("ic_notification", "mipmap", packageName);

    application.registerActivityLifecycleCallbacks(new
    AppboyLifecycleCallbackListener());

    // setSmallNotificationIcon takes a string, so the resource id is passed as decimal text; if
    // ic_notification is missing, getIdentifier returns 0 and "0" is passed.
    Appboy.configure(application, new AppboyConfig.Builder()
            .setApiKey(BuildConfig.BRAZE_API_KEY)
            .setCustomEndpoint("sdk.iad-03.braze.com")
            .setIsFirebaseCloudMessagingRegistrationEnabled(true)
            .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
            .setHandlePushDeepLinksAutomatically(true)
            .setIsLocationCollectionEnabled(false)
            .setSmallNotificationIcon(Integer.toString(resourceId))
            .build());
  }

  /**
   * Flipper is not set up in this build, so this does nothing.
   */
  private static void initializeFlipper(Context context) {
  }
}
