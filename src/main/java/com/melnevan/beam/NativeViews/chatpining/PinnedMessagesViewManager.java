/*
 * React Native view manager that creates a PinnedMessagesBox for each view and pairs it with a
 * shadow node that takes the full offered size. React props are forwarded straight to the box: the
 * maximum count, the pinning block, the levels and the progression flag. Three bubbling events are
 * exported for the box to send to JavaScript. getInstance holds one shared manager and creates it
 * the first time it is asked for.
 */
package com.melnevan.beam.NativeViews.chatpining;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.chat.ui.PinnedMessagesBox;
import com.melnevan.beam.utils.JavaUtil;

import java.util.Map;

import javax.annotation.Nullable;

public class PinnedMessagesViewManager extends SimpleViewManager<PinnedMessagesBox> {

    private static final String TAG = PinnedMessagesViewManager.class.getSimpleName();
    public static final String STATE_CHANGE_EVENT_NAME = "onPinnedMessagesStateChanged";
    public static final String MESSAGE_PINNED_EVENT_NAME = "onPinnedMessageDidPin";
    public static final String MESSAGE_TAPPED_EVENT_NAME = "onPinnedMessageTapped";
    private static PinnedMessagesViewManager instance;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static PinnedMessagesViewManager getInstance() {
        if (instance == null) {
            instance = new PinnedMessagesViewManager();
        }
        return instance;
    }

    @Override
    protected PinnedMessagesBox createViewInstance(ThemedReactContext reactContext) {
        return new PinnedMessagesBox(reactContext);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance(ReactApplicationContext reactApplicationContext) {
        return new ChatPinningViewShadowNode(reactApplicationContext);
    }

    @ReactProp(name = "maxPinnedCount")
    public void setMaxPinnedCount(PinnedMessagesBox surface, int maxPinnedMessageCount) {
        Log.i(TAG, "Max count : " + maxPinnedMessageCount);
        surface.setMaxPinnedCount(maxPinnedMessageCount);
    }

    @ReactProp(name = "shouldPreventMessagePinning")
    public void setShouldPreventMessagePinning(PinnedMessagesBox surface, boolean shouldPreventPinning) {
        surface.setShouldPreventPinning(shouldPreventPinning);
    }

    /**
     * A null or empty levelJson, or a parse that yields no levels, leaves the box's current levels
     * as they were. Only a non-empty array replaces them.
     */
    @ReactProp(name = "levelJson")
    public void setLevelJson(PinnedMessagesBox surface, String levelJson) {
        if (!TextUtils.isEmpty(levelJson)) {
            Level[] levels = Level.deserializeList(levelJson);

            if (!JavaUtil.isNullOrEmpty(levels)) {
                surface.setLevels(levels);
            }
        }
    }

    @ReactProp(name = "shouldShowChannelProgression")
    public void setShouldShowChannelProgression(PinnedMessagesBox surface, boolean shouldShowChannelProgression) {
        surface.setShouldShowChannelProgression(shouldShowChannelProgression);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event maps to phasedRegistrationNames with a bubbled handler of the same name. For
        // example, JavaScript listens for a tap through the onPinnedMessageTapped prop.
        return MapBuilder.<String, Object>builder()
                .put(STATE_CHANGE_EVENT_NAME, MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled",STATE_CHANGE_EVENT_NAME)))
                .put(MESSAGE_PINNED_EVENT_NAME, MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled",MESSAGE_PINNED_EVENT_NAME)))
                .put(MESSAGE_TAPPED_EVENT_NAME, MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled",MESSAGE_TAPPED_EVENT_NAME)))
                .build();
    }

    @Override
    public String getName() {
        // JavaScript refers to this native component by this name.
        return "PinnedMessagesView";
    }

}
