// Stand-in for React Native in this host: the context React views and modules live in. It reaches
// the JavaScript side, the current activity and the native modules of the running instance.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import javax.annotation.Nullable;

public abstract class ReactContext extends ContextWrapper {
    private LayoutInflater mInflater;

    protected ReactContext(Context base) {
        super(base);
    }

    public abstract <T> T getJSModule(Class<T> jsInterface);

    public abstract boolean hasActiveCatalystInstance();

    @Nullable
    public abstract Activity getCurrentActivity();

    public abstract <T extends NativeModule> T getNativeModule(Class<T> moduleInterface);

    /** Views inflated through this context keep it as their context, as the callers cast it. */
    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
