// Stand-in for React Native in this host: starts the application's instance, makes itself the
// current activity and shows the root view that JavaScript's views go into.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.uimanager.UIManagerModule;

public abstract class ReactActivity extends Activity {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    /** The name JavaScript registered its root component under. */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactInstanceManager = getReactInstanceManager();
        mReactInstanceManager.onHostResume(this);
        mReactRootView = new ReactRootView(this);
        setContentView(mReactRootView);
        mReactInstanceManager.getCurrentReactContext().getNativeModule(UIManagerModule.class)
                .addRootView(mReactRootView, getMainComponentName());
    }

    @Override
    protected void onDestroy() {
        mReactInstanceManager.onHostDestroy(this);
        super.onDestroy();
    }
}
