package com.melnevan.beam.NativeViews;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.NativeViews.chatmessage.ChatMessageViewManager;
import com.melnevan.beam.NativeViews.chatpining.PinnedMessagesViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native views: the chat box, a chat message and the pinned messages box. The
 * chat box and pinned box managers are shared singletons.
 */
public class NativeViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                ChatBoxViewManager.getInstance(),
                new ChatMessageViewManager(),
                PinnedMessagesViewManager.getInstance());
    }
}
