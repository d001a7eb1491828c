// Stand-in for React Native in this host: the instance's context. It holds the native modules, the
// current activity, and the JavaScript side: every call made to a JavaScript module or promise is
// recorded here, in order, and logged, and callNativeMethod makes JavaScript's calls to modules.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.uimanager.UIManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class ReactApplicationContext extends ReactContext {
    private static final String TAG = "ReactNativeJS";

    /** One call that JavaScript received: the interface, the method, its arguments and the thread. */
    public static final class JSCall {
        public final Class<?> module;
        public final String method;
        public final List<Object> args;
        public final Thread thread = Thread.currentThread();

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return module.getSimpleName() + "." + method + args;
        }
    }

    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private List<NativeModule> mNativeModules = Collections.emptyList();
    private boolean mActive;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void initializeWithInstance(List<NativeModule> modules) {
        mNativeModules = modules;
        mActive = true;
    }

    public void destroyInstance() {
        mActive = false;
        for (NativeModule module : mNativeModules) {
            module.onCatalystInstanceDestroy();
        }
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Calls on the returned proxy only go to the recorded list and the log, and each returns
        // null, whereas React Native's JavaScript module proxy sends them on to the JavaScript
        // thread.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : jsInterface.getSimpleName();
                    }
                    recordJSCall(jsInterface, method.getName(), args);
                    return null;
                });
    }

    private void recordJSCall(Class<?> module, String method, Object[] args) {
        JSCall call = new JSCall(module, method, args);
        mJSCalls.add(call);
        Log.i(TAG, call.toString());
    }

    /** What JavaScript has received so far, in order. */
    public List<JSCall> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    @Override
    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    @Nullable
    @Override
    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    @Override
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        // Before initializeWithInstance the module list is empty, so this gives null, whereas
        // React Native's context throws when it has no instance.
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public List<NativeModule> getNativeModules() {
        return mNativeModules;
    }

    /**
     * Calls a module's @ReactMethod by the names JavaScript uses, with JavaScript's values (numbers
     * as double). A method whose last parameter is a Promise, called without it, gets one that
     * settles on the JavaScript side: its resolve or reject is recorded like any call JavaScript
     * receives.
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        for (NativeModule module : mNativeModules) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = Arrays.copyOf(args, types.length);
                    if (args.length == types.length - 1 && types[types.length - 1] == Promise.class) {
                        values[args.length] = new Promise() {
                            @Override
                            public void resolve(@Nullable Object value) {
                                recordJSCall(Promise.class, "resolve", new Object[]{value});
                            }

                            @Override
                            public void reject(String code, String message) {
                                recordJSCall(Promise.class, "reject", new Object[]{code, message});
                            }
                        };
                    }
                    for (int i = 0; i < args.length; i++) {
                        values[i] = UIManagerModule.toJavaValue(values[i], types[i]);
                    }
                    try {
                        method.setAccessible(true);
                        // The module method runs at once, on the caller's thread, whereas React
                        // Native runs JavaScript's calls to native modules later, on its native
                        // modules thread.
                        method.invoke(module, values);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(moduleName + "." + methodName, e);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No native method " + moduleName + "." + methodName);
    }
}
