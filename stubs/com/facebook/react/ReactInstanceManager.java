// Stand-in for React Native in this host: the running instance. It creates every package's
// native modules and view managers once, in the packages' order, adds the UIManager, and tears
// them down. There is no JavaScript engine: the JavaScript side is what the application context
// records and what runs and tests call.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactNative";
    private static final String DEFAULT_BUNDLE = "assets://index.android.bundle";

    private final ReactApplicationContext mReactContext;
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final String mJSBundleFile;
    private final String mJSMainModuleName;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                         String jsMainModuleName) {
        mJSBundleFile = jsBundleFile != null ? jsBundleFile : DEFAULT_BUNDLE;
        mJSMainModuleName = jsMainModuleName;
        mReactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(mReactContext));
            mViewManagers.addAll(reactPackage.createViewManagers(mReactContext));
        }
        modules.add(new UIManagerModule(mReactContext, mViewManagers));
        mReactContext.initializeWithInstance(modules);
        Log.i(TAG, "Instance started: bundle " + mJSBundleFile + ", main module " + mJSMainModuleName);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    public List<ViewManager> getViewManagers() {
        return mViewManagers;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public void onHostResume(Activity activity) {
        mReactContext.setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (mReactContext.getCurrentActivity() == activity) {
            mReactContext.setCurrentActivity(null);
        }
    }

    void destroy() {
        mReactContext.destroyInstance();
    }
}
