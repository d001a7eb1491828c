// Stand-in for React Native in this host: the UIManager. It knows every view manager and does what
// JavaScript's render asks for (create a view with props, update props, set children, dispatch a
// command) and what Yoga's layout would do (lay a view out at its frame, measuring a node that has
// a measure function first). UI blocks run on the UI thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureOutput;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UIManagerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "UIManager";

    private final Map<String, ViewManager> mViewManagers = new HashMap<>();
    private final Map<Integer, View> mTagsToViews = new HashMap<>();
    private final Map<Integer, ViewManager> mTagsToViewManagers = new HashMap<>();
    private final Map<Integer, LayoutShadowNode> mTagsToShadowNodes = new HashMap<>();
    private final NativeViewHierarchyManager mNativeViewHierarchyManager =
            new NativeViewHierarchyManager(mTagsToViews);
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private ThemedReactContext mThemedContext;
    private int mNextRootTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
        mThemedContext = new ThemedReactContext(reactContext, reactContext.getBaseContext());
    }

    @Override
    public String getName() {
        return TAG;
    }

    /** Each view manager's commands and events, by the name JavaScript knows it under. */
    @Override
    public Map<String, Object> getConstants() {
        // React Native's UIManager exports more for each view manager, such as its native props,
        // but this gives only commands and event types.
        Map<String, Object> constants = new HashMap<>();
        for (ViewManager viewManager : mViewManagers.values()) {
            Map<String, Object> config = new HashMap<>();
            config.put("Commands", viewManager.getCommandsMap());
            config.put("bubblingEventTypes", viewManager.getExportedCustomBubblingEventTypeConstants());
            config.put("directEventTypes", viewManager.getExportedCustomDirectEventTypeConstants());
            constants.put(viewManager.getName(), config);
        }
        return constants;
    }

    /** Registers a root view under a new root tag; views are then created with its context. */
    public int addRootView(View rootView, String moduleName) {
        int tag = mNextRootTag;
        mNextRootTag += 10;
        rootView.setId(tag);
        mTagsToViews.put(tag, rootView);
        mThemedContext = new ThemedReactContext(getReactApplicationContext(), rootView.getContext());
        Log.i(TAG, "Root view " + tag + " runs " + moduleName);
        return tag;
    }

    // This and the other @ReactMethod view operations change the native views at once, on the
    // caller's thread, whereas React Native queues them and applies them on the UI thread.
    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, @Nullable ReadableMap props) {
        ViewManager viewManager = mViewManagers.get(className);
        if (viewManager == null) {
            throw new IllegalArgumentException("No view manager named " + className);
        }
        LayoutShadowNode shadowNode = viewManager.createShadowNodeInstance(getReactApplicationContext());
        if (shadowNode != null) {
            mTagsToShadowNodes.put(tag, shadowNode);
            setProps(shadowNode, null, props);
        }
        View view = viewManager.createViewInstance(mThemedContext);
        view.setId(tag);
        mTagsToViews.put(tag, view);
        mTagsToViewManagers.put(tag, viewManager);
        setProps(viewManager, view, props);
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        LayoutShadowNode shadowNode = mTagsToShadowNodes.get(tag);
        if (shadowNode != null) {
            setProps(shadowNode, null, props);
        }
        setProps(mTagsToViewManagers.get(tag), mTagsToViews.get(tag), props);
    }

    @ReactMethod
    public void setChildren(int viewTag, ReadableArray childrenTags) {
        ViewGroup parent = (ViewGroup) mTagsToViews.get(viewTag);
        ViewManager viewManager = mTagsToViewManagers.get(viewTag);
        for (int i = 0; i < childrenTags.size(); i++) {
            View child = mTagsToViews.get(childrenTags.getInt(i));
            if (viewManager instanceof ViewGroupManager) {
                ((ViewGroupManager) viewManager).addView(parent, child, i);
            } else {
                parent.addView(child, i);
            }
        }
    }

    @ReactMethod
    public void dispatchViewManagerCommand(int reactTag, int commandId, @Nullable ReadableArray commandArgs) {
        mTagsToViewManagers.get(reactTag).receiveCommand(mTagsToViews.get(reactTag), commandId, commandArgs);
    }

    /**
     * Lays a view out at the frame Yoga computed, relative to its parent. A node with a measure
     * function is measured first, at most the frame's width, and takes the size it returns.
     */
    public void updateLayout(int tag, int x, int y, int width, int height) {
        LayoutShadowNode shadowNode = mTagsToShadowNodes.get(tag);
        Long size = shadowNode != null ? shadowNode.measure(width) : null;
        if (size != null) {
            // A dimension the function leaves undefined keeps the frame's.
            float measuredWidth = YogaMeasureOutput.getWidth(size);
            float measuredHeight = YogaMeasureOutput.getHeight(size);
            width = Float.isNaN(measuredWidth) ? width : (int) measuredWidth;
            height = Float.isNaN(measuredHeight) ? height : (int) measuredHeight;
        }
        View view = mTagsToViews.get(tag);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(x, y, x + width, y + height);
    }

    public void addUIBlock(UIBlock block) {
        // The block is posted to the main looper right away, whereas React Native runs UI blocks
        // only after the current batch of view operations has been applied.
        mUIHandler.post(() -> block.execute(mNativeViewHierarchyManager));
    }

    @Nullable
    public View resolveView(int tag) {
        return mTagsToViews.get(tag);
    }

    @Nullable
    public LayoutShadowNode resolveShadowNode(int tag) {
        return mTagsToShadowNodes.get(tag);
    }

    /** A JavaScript value converted to the type a setter or method takes; numbers come as double. */
    public static Object toJavaValue(@Nullable Object value, Class<?> type) {
        if (value == null && type.isPrimitive()) {
            // A null prop reaches a primitive setter as false or zero here, whereas React Native
            // passes the default set in the @ReactProp annotation, such as defaultFloat or
            // defaultBoolean.
            return type == boolean.class ? Boolean.FALSE : toJavaValue(0, type);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }

    /** Hands each prop to the @ReactProp setter of that name, on a view manager or a shadow node. */
    private static void setProps(Object target, @Nullable View view, @Nullable ReadableMap props) {
        if (props == null) {
            return;
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method method : target.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String name = keys.nextKey();
            Method setter = setters.get(name);
            if (setter == null) {
                continue;
            }
            Class<?>[] types = setter.getParameterTypes();
            Object value = toJavaValue(valueOf(props, name), types[types.length - 1]);
            try {
                setter.invoke(target, view == null ? new Object[]{value} : new Object[]{view, value});
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Prop " + name + " of " + target.getClass().getSimpleName(), e);
            }
        }
    }

    private static Object valueOf(ReadableMap map, String name) {
        switch (map.getType(name)) {
            case Boolean:
                return map.getBoolean(name);
            case Number:
                return map.getDouble(name);
            case String:
                return map.getString(name);
            case Map:
                return map.getMap(name);
            case Array:
                return map.getArray(name);
            default:
                return null;
        }
    }
}
