package com.melnevan.beam.NativeViews.chatmessage;

import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Native view for chat messages. The view is built and laid out by ChatMessageViewShadowNode; this
 * manager only hands that view to React.
 */
public class ChatMessageViewManager extends SimpleViewManager<View> {

    private static final String TAG = ChatMessageViewManager.class.getSimpleName();
    private static final String CHAT_MESSAGE_ITEM_VIEW = "ChatMessageView";
    final Queue<ChatMessageViewShadowNode> shadowNodes = new ConcurrentLinkedQueue<>();

    @Override
    protected View createViewInstance(ThemedReactContext context) {
        Log.w(TAG, "createViewInstance");
        // Views are created in the order of their shadow nodes, so this returns the view of the
        // oldest node still waiting for one. It is null until that node has received messageJSON,
        // and null when no shadow node is waiting.
        ChatMessageViewShadowNode shadowNode = shadowNodes.poll();
        if (shadowNode != null) {
            return shadowNode.getView();
        }
        return null;
    }

    @ReactProp(name = "messageJSON")
    public void setMessageJSON(View view, String messageJSON) {
        Log.i(TAG, "setMessageJSON messageJSON: " + messageJSON);
    }

    @ReactProp(name = "rawBadgeURL")
    public void setRawBadgeURL(View view, String badgeURL) {
        Log.i(TAG, "setRawBadgeURL badgeURL: " + badgeURL);
    }

    @ReactProp(name = "levelJson")
    public void setLevelJson(View view, String levelJson) {
        Log.i(TAG, "setLevelJson levelJson: " + levelJson);
    }

    @ReactProp(name = "shouldShowChannelProgression")
    public void setShouldShowChannelProgression(View view, boolean shouldShowChannelProgression) {
        Log.i(TAG, "setShowChannelProgression showChannelProgression: " + shouldShowChannelProgression);
    }

    @ReactProp(name = "shouldHideAvatar")
    public void setHideAvatar(View view, boolean shouldHideAvatar) {
        Log.i(TAG, "shouldHideAvatar:" + shouldHideAvatar);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance(ReactApplicationContext reactApplicationContext) {
        Log.w(TAG, "createShadowNodeInstance");
        // Each new shadow node waits in line for its view.
        ChatMessageViewShadowNode shadowNode = new ChatMessageViewShadowNode(reactApplicationContext);
        shadowNodes.add(shadowNode);
        return shadowNode;
    }

    @Override
    public String getName() {
        // This must match the component name used on the JavaScript side.
        return CHAT_MESSAGE_ITEM_VIEW;
    }
}
