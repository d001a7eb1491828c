package com.melnevan.beam.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ChatModel;
import com.melnevan.beam.chat.datatypes.ChatEvent;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.utils.AssertUtil;
import com.melnevan.beam.utils.IObserver;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.asynctask.ThreadManager;
import com.melnevan.beam.utils.ui.RNRecyclerView;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

public class ChatBox extends LinearLayout {

    private static final String TAG = "ChatBox";

    /**
     * RecyclerView of the ChatBox that displays the chat messages.
     */
    private RNRecyclerView chatRecyclerView;

    private Context context;

    /**
     * ChatMessagesAdapter of the chatRecyclerView that has a list of IMessage messages.
     *
     * @see IMessage
     */
    private ChatMessagesAdapter adapter;

    /**
     * PinnedMessagesBox which is attached from the setChatPinningBox(PinnedMessagesBox) method.
     */
    private PinnedMessagesBox pinnedMessagesBox;

    private String badgeURL;

    /**
     * Boolean variable set when the ChatBox is scrolled. It helps to identify if the ChatBox has
     * been scrolled to end or not.
     */
    private boolean chatBoxScrolledDown = false;

    /**
     * Messages whose rows scrolled off screen since the last layout. The set keeps order and drops
     * a message detached twice.
     */
    private final LinkedHashSet<IMessage> messagesCache = new LinkedHashSet<>();

    /**
     * chatObserver observes changes in ChatModel and refreshes the chat list. On chat history,
     * the pinned messages from that history are also added to the PinnedMessagesBox.
     */
    private IObserver<ChatEvent> chatObserver = observeResult -> {
        // Must run on the UI thread because it changes the adapter and views.
        if (Thread.currentThread() != ThreadManager.UIThread) {
            AssertUtil.fail("chatObserver update is not called in UIThread");
            return;
        }

        if (observeResult.getResult() == ChatEvent.MESSAGE) {
            updateChatList();
        } else if (observeResult.getResult() == ChatEvent.CHAT_HISTORY) {
            ChatModel chatModel = ChatBoxViewManager.getChatModelByView(getId());

            // Add pinned messages from current history before reset it.
            addPinnedMessages(chatModel.getPinnedMessageFromCurrentHistory());
            chatModel.resetPinnedMessagesFromCurrentHistory();

            updateChatList();
        }
    };

    private RecyclerView.OnScrollListener chatBoxScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // A negative dy means the list moved toward earlier items. Any other scroll clears the
            // flag, so only the latest scroll counts.
            if (dy < 0) {
                chatBoxScrolledDown = true;
            } else {
                chatBoxScrolledDown = false;
            }
        }
    };

    /**
     * Listens to message and username press events from ChatBox
     */
    public interface MessageEventListener {

        /**
         * Called when a message is clicked
         */
        void onMessagePressed(IMessage message);

        /**
         * Called when a username is clicked
         */
        void onUsernamePressed(String username, int userID);
    }

    public ChatBox(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
    }

    public ChatBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(this.context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chatbox_layout, this);
        this.chatRecyclerView = findViewById(R.id.chatRecyclerView);

        this.adapter = new ChatMessagesAdapter(context);
        this.chatRecyclerView.setAdapter(this.adapter);
        this.chatRecyclerView.setHasFixedSize(true);

        // After every layout, messages that left the screen are offered to the pinned box, unless
        // the user scrolled toward earlier items. The cache and flag are always reset, so each
        // layout only sees its own detachments.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (!chatBoxScrolledDown) {
                    addPinnedMessages(messagesCache);
                }
                messagesCache.clear();

                chatBoxScrolledDown = false;
            }
        };
        // Anchors content to the bottom so the newest messages sit at the end.
        layoutManager.setStackFromEnd(true);
        this.chatRecyclerView.setLayoutManager(layoutManager);
        this.chatRecyclerView.setItemAnimator(new DefaultItemAnimator());

        this.setChatBoxTransparency(false);

        this.chatRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Detach/attach tracking only runs once a pinned box is attached.
                if (pinnedMessagesBox != null) {

                    // The tag is the adapter position set in onBindViewHolder; a row that was
                    // never bound has no tag and the cast would fail.
                    int position = (int) view.getTag();
                    // The list may have shrunk since the row was bound, so stale positions are
                    // ignored.
                    if (position < adapter.getItemCount()) {
                        messagesCache.remove(adapter.getDataItem(position));
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (pinnedMessagesBox != null) {

                    int position = (int) view.getTag();
                    if (position < adapter.getItemCount()) {
                        messagesCache.add(adapter.getDataItem(position));
                    }
                }
            }
        });

        this.chatRecyclerView.addOnScrollListener(chatBoxScrollListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.i(TAG, "onFinishInflate");
    }

    public void setChatBoxTransparency(boolean isTransparent) {
        this.chatRecyclerView.setVerticalFadingEdgeEnabled(isTransparent);
    }

    /**
     * This method sets the ChatMessageEventListener of ChatBox that listens events from ChatBox
     *
     * @param messageEventListener ChatMessageEvent listener for ChatBox
     * @see MessageEventListener
     */
    public void setChatMessageEventListener(MessageEventListener messageEventListener) {
        this.adapter.setMessageEventListener(messageEventListener);
    }

    /**
     * Sets the badgeURL used for the chat messages
     */
    public void setBadgeURL(String badgeURL) {
        this.badgeURL = badgeURL;
        this.adapter.setBadgeURL(this.badgeURL);
    }

    public void setLevels(@NonNull Level[] levels) {
        this.adapter.setLevels(Arrays.asList(levels));
    }

    public void setShouldShowChannelProgression(boolean showChannelProgression) {
        this.adapter.setShouldShowChannelProgression(showChannelProgression);
    }

    public void setShouldHideAvatar(boolean hideAvatar) {
        this.adapter.setShouldHideAvatar(hideAvatar);
    }

    /**
     * Sets whether the chat list intercepts touch events and tells the PinnedMessagesBox
     * whether the keyboard is showing.
     *
     * @param isShowingKeyboard true if the keyboard is showing
     */
    public void setShouldInterceptTouch(boolean isShowingKeyboard) {
        this.chatRecyclerView.setShouldInterceptTouch(isShowingKeyboard);

        if (pinnedMessagesBox != null) {
            pinnedMessagesBox.setIsKeyboardShowing(isShowingKeyboard);
        }
    }

    /**
     * Sets PinnedMessagesBox of ChatBox.
     */
    public void setChatPinningBox(PinnedMessagesBox pinnedMessagesBox) {
        // Must not be null. The box only gets the badge URL current at this call; a later
        // setBadgeURL reaches the adapter only.
        this.pinnedMessagesBox = pinnedMessagesBox;
        this.pinnedMessagesBox.setBadgeURL(this.badgeURL);
    }

    /**
     * Adds PinnedMessage to the PinnedMessagesBox for each message in messages which pinned
     */
    public void addPinnedMessages(Collection<IMessage> messages) {
        // A null or empty collection, or no pinned box, is a no-op.
        if (pinnedMessagesBox == null || JavaUtil.isNullOrEmpty(messages)) {
            return;
        }

        boolean isUpdated = false;

        for (IMessage message : messages) {
            if (message == null) {
                continue;
            }

            // Only ember chat messages that should pin are added, and each one fires a pinned
            // event.
            if (message.isEmberChatMessage() && message.shouldPin()) {
                pinnedMessagesBox.addItem(message);
                // Notifies that the message was pinned.
                pinnedMessagesBox.sendMessagePinnedEvent(message);
                isUpdated = true;
            }
        }

        // We want it to only update if items were added
        if (isUpdated) {
            pinnedMessagesBox.updateView();
        }

    }

    /**
     * Removes the message from PinnedMessage if it's no longer pinned
     *
     * @param messages current messages
     */
    public void updatePinnedMessages(@NonNull IMessage[] messages) {
        if (pinnedMessagesBox == null) {
            return;
        }

        // Removes messages that should no longer pin. The view is refreshed even when nothing was
        // removed.
        for (IMessage message : messages) {
            if (message != null && !message.shouldPin()) {
                pinnedMessagesBox.removeItem(message);
            }
        }
        pinnedMessagesBox.updateView();
    }

    /**
     * Removes deleted messages from PinnedMessage
     *
     * @param deletedMessages deleted messages
     */
    public void removePinnedMessages(@NonNull IMessage[] deletedMessages) {
        if (pinnedMessagesBox == null) {
            return;
        }

        for (IMessage message : deletedMessages) {
            if (message != null && message.isEmberChatMessage()) {
                pinnedMessagesBox.removeItem(message);
            }
        }
        pinnedMessagesBox.updateView();
    }

    /**
     * Checks whether the list was showing its last item before new messages were added.
     *
     * @return true if the last completely visible item is the last of the old items
     */
    private boolean shouldScrollToEnd(int oldItemCount) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.chatRecyclerView.getLayoutManager();
        int position = layoutManager.findLastCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION && position == oldItemCount - 1;
    }

    private void updateChatList() {
        // A hidden box skips the refresh entirely, including the data change notice.
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }

        ChatModel chatModel = ChatBoxViewManager.getChatModelByView(this.getId());
        Collection<IMessage> messages = chatModel.getMessages();
        if (!JavaUtil.isNullOrEmpty(messages)) {

            // Read before clear() so the scroll check compares against the previous list.
            int oldItemCount = this.adapter.getItemCount();

            this.adapter.clear();
            this.adapter.addAll(messages);

            if (shouldScrollToEnd(oldItemCount)) {
                this.chatRecyclerView.scrollToPosition(this.adapter.getItemCount() - 1);
            }
        } else if (messages.isEmpty()) {
            this.adapter.clear();
            if (this.pinnedMessagesBox != null) {
                this.pinnedMessagesBox.clearItems();
            }
        }

        // Runs for both the filled and the empty branch.
        this.adapter.notifyDataSetChanged();
    }

    public void setPinnedMessagesViewState(int pinnedMessageState) {
        if (this.pinnedMessagesBox != null) {
            PinnedMessagesBox.PinnedMessageViewState state = PinnedMessagesBox.PinnedMessageViewState.getState(pinnedMessageState);
            this.pinnedMessagesBox.setViewState(state);
        }
    }

    /**
     * Returns chatObserver, the observer of ChatEvent updates.
     *
     * @see IObserver
     * @see ChatEvent
     */
    public IObserver<ChatEvent> getChatObserver() {
        return this.chatObserver;
    }
}
