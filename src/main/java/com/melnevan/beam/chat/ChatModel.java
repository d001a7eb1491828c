/*
 * Keeps chat messages keyed by id in insertion order, capped at the chat box's maximum count,
 * along with the pinnable messages found in loaded history. Each public mutator runs while holding
 * the model's lock. It parses or takes the messages, skips null and invalid entries, and applies
 * an add, update or remove to the map. It then posts a CHAT_HISTORY or MESSAGE notification for
 * observers to the UI thread. Observers read the current messages through getMessages.
 * Unsubscribing any observer also empties the map.
 */
package com.melnevan.beam.chat;

import androidx.annotation.NonNull;

import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.chat.datatypes.ChatEvent;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.utils.IObserver;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.Observable;
import com.melnevan.beam.utils.asynctask.AsyncResult;
import com.melnevan.beam.utils.asynctask.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatModel extends Observable<ChatEvent> {

    private static final String TAG = "ChatModel";

    private final List<IMessage> pinnedMessageFromCurrentHistory = new ArrayList<>();
    /**
     * This check runs after each put, and once the size goes past the maximum the oldest inserted
     * entry is dropped. For example, with a maximum of 2, putting a, b and c evicts a. A put for
     * an existing id keeps that entry's place.
     */
    private final LinkedHashMap<String, IMessage> chatMessages = new LinkedHashMap<String, IMessage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, IMessage> eldest) {
            return size() > ChatBoxViewManager.getInstance().getMaxMessageCount();
        }
    };

    public void subscribe(IObserver<ChatEvent> observer) {
        addObserver(observer);
    }

    /**
     * Removing any single observer clears every stored message as well.
     */
    public synchronized void unsubscribe(IObserver<ChatEvent> observer) {
        removeObserver(observer);
        chatMessages.clear();
    }

    @NonNull
    public Collection<IMessage> getMessages() {
        synchronized (this) {
            return JavaUtil.safeCopy(chatMessages.values());
        }
    }

    public synchronized List<IMessage> getPinnedMessageFromCurrentHistory() {
        // Returns the list object itself rather than a copy, so a caller keeping it sees later
        // additions and resets.
        return pinnedMessageFromCurrentHistory;
    }

    public synchronized void resetPinnedMessagesFromCurrentHistory() {
        pinnedMessageFromCurrentHistory.clear();
    }

    public synchronized void addHistory(@NonNull String messagesJson) {
        ReduxChatDataTypes.ParsedMessage[] messages = ReduxChatDataTypes.ParsedMessage.deserializeList(messagesJson);
        // A null or unparsable payload changes nothing.
        if (messages == null) {
            return;
        }

        for (ReduxChatDataTypes.ParsedMessage iMessage : messages) {
            if (iMessage == null || !iMessage.isValid()) {
                continue;
            }
            chatMessages.put(iMessage.getId(), iMessage);

            // Only messages that are ember chat messages and should be pinned are collected. The
            // list is not deduplicated, so a message present in two history loads is added twice.
            if (iMessage.isEmberChatMessage() && iMessage.shouldPin()) {
                pinnedMessageFromCurrentHistory.add(iMessage);
            }
        }
        // The notification runs later on the UI thread, after this method has released the lock.
        // It is posted even when every message was skipped.
        ThreadManager.UIThreadPost(() -> notifyObservers(new AsyncResult<>(ChatEvent.CHAT_HISTORY, this, null)));
    }

    public synchronized void addMessages(@NonNull String messagesJson) {
        handleMessageUpdate(messagesJson, this::addMessage);
    }

    public synchronized void removeMessages(@NonNull IMessage[] messages) {
        handleMessageUpdate(messages, this::removeMessage);
    }

    public synchronized void updateMessages(@NonNull IMessage[] messages) {
        handleMessageUpdate(messages, this::updateMessage);
    }

    public synchronized void removeAllMessages() {
        chatMessages.clear();
        // Observers get a MESSAGE event, then find the collection empty.
        ThreadManager.UIThreadPost(() -> notifyObservers(new AsyncResult<>(ChatEvent.MESSAGE, this, null)));
    }

    /**
     * Used by addMessages. A JSON payload that fails to parse returns early, with no notification.
     */
    private void handleMessageUpdate(String messagesJson, IMessageHandler handler) {
        ReduxChatDataTypes.ParsedMessage[] messages = ReduxChatDataTypes.ParsedMessage.deserializeList(messagesJson);
        if (messages == null) {
            return;
        }

        for (ReduxChatDataTypes.ParsedMessage message : messages) {
            if (message == null || !message.isValid()) {
                continue;
            }
            handler.handleMessage(message);
        }
        ThreadManager.UIThreadPost(() -> notifyObservers(new AsyncResult<>(ChatEvent.MESSAGE, this, null)));
    }

    /**
     * Elements are not null-checked here, so every array entry must be non-null. The notification
     * is posted even if the array is empty.
     */
    private void handleMessageUpdate(IMessage[] messages, IMessageHandler handler) {
        for (IMessage message : messages) {
            if (!message.isValid()) {
                continue;
            }
            handler.handleMessage(message);
        }
        ThreadManager.UIThreadPost(() -> notifyObservers(new AsyncResult<>(ChatEvent.MESSAGE, this, null)));
    }

    private void addMessage(IMessage iMessage) {
        chatMessages.put(iMessage.getId(), iMessage);
    }

    /**
     * Only ids already present are replaced, and they keep their position. Unknown ids are ignored
     * rather than added.
     */
    private void updateMessage(IMessage iMessage) {
        IMessage messageToUpdate = chatMessages.get(iMessage.getId());

        if (messageToUpdate != null) {
            chatMessages.put(iMessage.getId(), iMessage);
        }
    }

    /**
     * Removing an id that is not stored does nothing.
     */
    private void removeMessage(IMessage iMessage) {
        chatMessages.remove(iMessage.getId());
    }

    /**
     * Lets both handleMessageUpdate overloads share the same skip-and-notify loop for add, update
     * and remove.
     */
    interface IMessageHandler {
        void handleMessage(IMessage message);
    }

}
