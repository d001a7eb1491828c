/*
 * Bridges JavaScript calls to native chat views. Each exported method takes a React view tag, and
 * findNativeChatView queues a UI block on the UIManagerModule that resolves the tag to a ChatBox
 * and runs a handler on it only when the view is non-null. Message payloads arrive as serialized
 * strings; the message model is looked up by the view's id through ChatBoxViewManager, while
 * pinned-message state lives on the ChatBox itself. onComponentDidMount and onComponentWillUnmount
 * subscribe and unsubscribe the view's observer on that model, so they are expected in pairs.
 */
package com.melnevan.beam.NativeModules;

import androidx.annotation.CallSuper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.UIManagerModule;
import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.chat.ui.ChatBox;
import com.melnevan.beam.chat.ui.PinnedMessagesBox;
import com.melnevan.beam.utils.JavaUtil;

import java.util.Arrays;

public class ChatViewModule extends ReactContextBaseJavaModule {

    private static final String TAG = ChatViewModule.class.getSimpleName();
    private static final String MODULE_NAME = "ChatView";

    /** {UIManagerModule} lets us resolve native views in the current hierarchy by tag **/
    private UIManagerModule uiManagerModule;

    ChatViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @CallSuper
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /* Exported methods */
    @ReactMethod
    public void addMessagesToViewWithTag(final String messages, int viewTag) {
        // The handler runs later inside a UI block, so this method returns before the messages
        // reach the model; the raw string is passed straight through.
        findNativeChatView(viewTag, chatBox -> {
            ChatBoxViewManager.getChatModelByView(chatBox.getId()).addMessages(messages);
        });
    }

    @ReactMethod
    public void setHistoricalMessagesToViewWithTag(final String messages, int viewTag) {
        findNativeChatView(viewTag, chatBox -> {
            ChatBoxViewManager.getChatModelByView(chatBox.getId()).addHistory(messages);
        });
    }

    @ReactMethod
    public void updateMessagesInViewWithTag(final String messages, int viewTag) {
        // A null payload returns before any UI block is queued; the add and history methods do no
        // such check.
        if (messages == null) {
            return;
        }

        findNativeChatView(viewTag, chatBox -> {
            final ReduxChatDataTypes.ParsedMessage[] messageList = ReduxChatDataTypes.ParsedMessage.deserializeList(messages);
            // Deserialization happens inside the UI block. A null or empty list skips both
            // targets: the model that holds the message list and the ChatBox that holds the pinned
            // box.
            if (!JavaUtil.isNullOrEmpty(messageList)) {
                ChatBoxViewManager.getChatModelByView(chatBox.getId()).updateMessages(messageList);

                chatBox.updatePinnedMessages(messageList);
            }
        });
    }

    @ReactMethod
    public void removeMessagesFromViewWithTag(final String messages, int viewTag) {
        if (messages == null) {
            return;
        }

        findNativeChatView(viewTag, chatBox -> {
            final ReduxChatDataTypes.ParsedMessage[] messageList = ReduxChatDataTypes.ParsedMessage.deserializeList(messages);
            if (!JavaUtil.isNullOrEmpty(messageList)) {
                ChatBoxViewManager.getChatModelByView(chatBox.getId()).removeMessages(messageList);
                chatBox.removePinnedMessages(messageList);
            }
        });
    }

    @ReactMethod
    public void removeAllMessagesFromViewWithTag(int viewTag){
        findNativeChatView(viewTag, chatBox -> {
            ChatBoxViewManager.getChatModelByView(chatBox.getId()).removeAllMessages();
        });
    }

    @ReactMethod
    public void onComponentDidMount(int viewTag) {
        findNativeChatView(viewTag, chatView -> {
            ChatBoxViewManager.getChatModelByView(chatView.getId()).subscribe(chatView.getChatObserver());
        });
    }

    @ReactMethod
    public void onComponentWillUnmount(int viewTag) {
        findNativeChatView(viewTag, chatView -> {
            ChatBoxViewManager.getChatModelByView(chatView.getId()).unsubscribe(chatView.getChatObserver());
        });
    }

    @ReactMethod
    public void setInterceptTouch(int viewTag, boolean shouldInterceptTouch) {
        findNativeChatView(viewTag, chatView -> {
            chatView.setShouldInterceptTouch(shouldInterceptTouch);
        });
    }

    /**
     * Argument roles here: viewTag resolves to the PinnedMessagesBox and relativeViewTag to the
     * ChatBox, and the box is attached only when both resolve.
     */
    @ReactMethod
    public void setPinnedMessagesViewTagForChatViewWithTag(int viewTag, int relativeViewTag) {
        if (uiManagerModule == null) {
            uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        }

        uiManagerModule.addUIBlock(nativeViewHierarchyManager -> {
            final ChatBox chatBox = (ChatBox) nativeViewHierarchyManager.resolveView(relativeViewTag);
            final PinnedMessagesBox pinnedMessagesBox = (PinnedMessagesBox) nativeViewHierarchyManager.resolveView(viewTag);
            if (chatBox != null && pinnedMessagesBox != null) {
                chatBox.setChatPinningBox(pinnedMessagesBox);
            }
        });
    }

    @ReactMethod
    public void setPinnedMessagesToViewWithTag(final String messages, int viewTag) {
        findNativeChatView(viewTag, chatBox -> {
            ReduxChatDataTypes.ParsedMessage[] messagesList = ReduxChatDataTypes.ParsedMessage.deserializeList(messages);
            // Only null is filtered, so an empty list still reaches addPinnedMessages, unlike the
            // update and remove paths.
            if (messagesList != null) {
                chatBox.addPinnedMessages(Arrays.asList(messagesList));
            }
        });
    }

    @ReactMethod
    public void setPinnedMessageViewState(int viewTag, int state) {
        findNativeChatView(viewTag, chatBox -> {
            chatBox.setPinnedMessagesViewState(state);
        });
    }

    /**
     * The lookup module is fetched lazily on first use. The handler never runs synchronously and
     * may not run at all, so callers cannot learn whether the view was found.
     */
    private void findNativeChatView(int nativeViewTag, INativeViewHandler viewHandler) {
        if (uiManagerModule == null) {
            uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        }

        uiManagerModule.addUIBlock(nativeViewHierarchyManager -> {
            final ChatBox chatBox = (ChatBox) nativeViewHierarchyManager.resolveView(nativeViewTag);
            if (chatBox != null) {
                viewHandler.onFindViewByTag(chatBox);
            }
        });
    }

    interface INativeViewHandler {
        void onFindViewByTag(ChatBox nativeView);
    }
}
