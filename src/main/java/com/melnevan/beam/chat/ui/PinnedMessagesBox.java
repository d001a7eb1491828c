/*
 * Shows pinned chat messages in two horizontal lists, a compact strip and a detail list of full
 * message views, both filled from one insertion-ordered set. Callers add or remove messages and
 * then call updateView, which copies the set, sorts it by skill cost and then timestamp (highest
 * and newest first), caps it at maxPinnedCount and refills both adapters with the same list. The
 * view state moves among COLLAPSED, VISIBLE and FULLSCREEN, and changes made through
 * setViewStateAndNotifyReactNative are reported to React Native as the state's ordinal. Tapping a
 * strip item opens the detail list and scrolls it to that index, and scrolling the detail list in
 * fullscreen scrolls the strip to match.
 */
package com.melnevan.beam.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.melnevan.beam.NativeViews.chatpining.PinnedMessagesViewManager;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ChatUtil;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.chat.ui.chatpinning.PinnedMessageDetailListView;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.ui.RNRecyclerView;
import com.melnevan.beam.utils.ui.StartSnapHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PinnedMessagesBox extends LinearLayout {
    /**
     * Converted with ChatUtil.getPixelValue once per detail adapter and used as the upper bound on
     * each detail item's width.
     */
    private static final int MESSAGE_MAX_WIDTH = 285;
    /**
     * Used as the start margin of every detail item and as the end margin of the last one only.
     */
    private static final int PINNED_MESSAGE_DETAIL_END_MARGIN = 8;
    private RNRecyclerView pinnedMessagesIconView;
    private PinnedMessageDetailListView pinnedMessagesDetailView;
    private PinnedMessagesAdapter adapter;
    private ChatMessagesAdapter detailViewAdapter;
    /**
     * Starts COLLAPSED; it changes only through setViewState, which refuses anything but COLLAPSED
     * while the set is empty.
     */
    private PinnedMessageViewState pinnedViewState = PinnedMessageViewState.COLLAPSED;
    private ReactContext reactContext;
    private String badgeURL;

    private static final int DEFAULT_MAX_PINNED_COUNT = 50;
    /**
     * Caps how many messages updateView shows, not how many the set holds; a new value takes
     * effect at the next updateView.
     */
    private int maxPinnedCount = DEFAULT_MAX_PINNED_COUNT;
    /**
     * While true, addItem drops new messages; messages already in the set stay.
     */
    private boolean shouldPreventPinning = false;


    /**
     * Equal messages are stored once and kept in insertion order. Reads and writes go through the
     * synchronized methods, and updateView works on a copy.
     */
    private final LinkedHashSet<IMessage> pinnedMessages;

    private PinnedMessageViewHolder.ICountDownAnimationListener animationEndListener;

    /**
     * Keeps the strip in step with the detail list, and only while FULLSCREEN.
     */
    private RecyclerView.OnScrollListener detailViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (pinnedViewState != PinnedMessageViewState.FULLSCREEN) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Both adapters get the same list, but the index is still checked against the
                // strip's count so it never scrolls the strip past its end.
                if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION
                        && firstCompletelyVisibleItemPosition < pinnedMessagesIconView.getAdapter().getItemCount()) {
                    pinnedMessagesIconView.scrollToPosition(firstCompletelyVisibleItemPosition);
                    // scrollToPosition takes effect on the next layout, so the item may not have a
                    // view yet and the result can be null.
                    View childView = pinnedMessagesIconView.getLayoutManager().findViewByPosition(firstCompletelyVisibleItemPosition);

                    if (childView != null) {
                        childView.requestFocus();
                    }
                }
            }

        }
    };


    public PinnedMessagesBox(Context context) {
        super(context);

        pinnedMessages = new LinkedHashSet<>();
        // Fires when a strip item's countdown ends: the message leaves the set and both lists are
        // rebuilt.
        animationEndListener = new PinnedMessageViewHolder.ICountDownAnimationListener() {
            @Override
            public void onAnimationEnd(IMessage message) {
                removeItem(message);
                updateView();
            }
        };

        // The context must be a ReactContext; any other context makes this cast throw.
        this.reactContext = (ReactContext) context;

        initView();
    }

    public void setBadgeURL(String badgeURL) {
        this.badgeURL = badgeURL;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater, the child views and adapters are never created.
        if (inflater != null) {
            inflater.inflate(R.layout.chat_pinning_box_layout, this);

            pinnedMessagesIconView = findViewById(R.id.chat_pinning_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(),
                    RecyclerView.HORIZONTAL, false);


            pinnedMessagesIconView.setLayoutManager(layoutManager);
            pinnedMessagesIconView.setItemAnimator(new DefaultItemAnimator());
            pinnedMessagesIconView.setHasFixedSize(true);

            adapter = new PinnedMessagesAdapter(this.getContext(), animationEndListener) {
                @Override
                public void onBindViewHolder(@NonNull PinnedMessageViewHolder.PinnedMessageViewHolderBase holder, int position) {
                    super.onBindViewHolder(holder, position);
                    // The listener is reset on every bind, so it captures the position of the
                    // latest bind.
                    holder.itemView.setOnClickListener(view -> {
                        // Visibility and state change only when not already fullscreen and shown.
                        // The notify call also returns early on an unchanged state, so no
                        // duplicate event is sent.
                        if (pinnedViewState != PinnedMessageViewState.FULLSCREEN ||
                                pinnedMessagesDetailView.getVisibility() != View.VISIBLE) {
                            pinnedMessagesDetailView.setVisibility(View.VISIBLE);
                            setViewStateAndNotifyReactNative(PinnedMessageViewState.FULLSCREEN);
                        }

                        LinearLayoutManager linearLayoutManager =
                                (LinearLayoutManager) pinnedMessagesDetailView.getLayoutManager();

                        if (linearLayoutManager != null) {
                            // The strip index is used directly in the detail list, which works
                            // because updateView fills both adapters from the same list.
                            pinnedMessagesDetailView.smoothScrollToPosition(position);
                        }

                        Object tag = holder.itemView.getTag();

                        if (tag != null) {
                            // A tag, when present, must be an Integer; it is sent to React Native
                            // as the emberValue string.
                            sendMessageTappedEvent((Integer) tag);
                        }
                    });
                }
            };

            pinnedMessagesIconView.setAdapter(adapter);

            pinnedMessagesDetailView = findViewById(R.id.pinned_message_detail_recycler_view);
            LinearLayoutManager detailViewLayoutManager = new LinearLayoutManager(this.getContext(),
                    RecyclerView.HORIZONTAL, false);

            pinnedMessagesDetailView.setLayoutManager(detailViewLayoutManager);
            pinnedMessagesDetailView.setItemAnimator(new DefaultItemAnimator());
            pinnedMessagesDetailView.setHasFixedSize(true);
            pinnedMessagesDetailView.setDetailViewOnScrollListener(detailViewOnScrollListener);

            // Keep the detail view from taking focus in touch mode.
            pinnedMessagesDetailView.setFocusableInTouchMode(false);

            detailViewAdapter = new ChatMessagesAdapter(this.getContext()) {
                private final int maxWidthInPixels = ChatUtil.getPixelValue(MESSAGE_MAX_WIDTH);

                @Override
                public void onBindViewHolder(@NonNull MessageViewHolder.MessageViewHolderBase holder, int position) {
                    IMessage message = this.getDataItem(position);

                    if (message != null) {
                        setBadgeToViewHolder(holder, message.getAscensionLevel(), position);
                        holder.setUpView(PinnedMessagesBox.this.getContext(), message, null, badgeURL, false);

                        // measure(0, 0) passes UNSPECIFIED on both axes, giving the content's
                        // natural width. For example, if the maximum converts to 570 px, a 700 px
                        // item is clamped to 570 while a 300 px item keeps 300.
                        holder.itemView.measure(0, 0);

                        int width = holder.itemView.getMeasuredWidth();
                        if (width > maxWidthInPixels) {
                            holder.itemView.getLayoutParams().width = maxWidthInPixels;
                        } else {
                            holder.itemView.getLayoutParams().width = width;
                        }

                        ViewGroup.MarginLayoutParams messageLayoutParams = ((ViewGroup.MarginLayoutParams) holder.messageRoot.getLayoutParams());
                        messageLayoutParams.setMarginStart(ChatUtil.getPixelValue(PINNED_MESSAGE_DETAIL_END_MARGIN));
                        messageLayoutParams.setMarginEnd(position == getItemCount() - 1 ? ChatUtil.getPixelValue(PINNED_MESSAGE_DETAIL_END_MARGIN) : 0);

                        holder.messageRoot.setLayoutParams(messageLayoutParams);
                    }
                }
            };

            pinnedMessagesDetailView.setAdapter(detailViewAdapter);
            StartSnapHelper detailViewSnapHelper = new StartSnapHelper();
            // Snaps scrolling so an item's start lines up with the list's start.
            detailViewSnapHelper.attachToRecyclerView(pinnedMessagesDetailView);
        }
    }

    /**
     * Refuses any state but COLLAPSED while the set is empty and ignores a repeat of the current
     * state. Only the FULLSCREEN to VISIBLE change hides the detail list and clears strip focus,
     * and nothing is sent to React Native from here.
     */
    public void setViewState(PinnedMessageViewState state) {
        if (pinnedMessages.isEmpty() && state != PinnedMessageViewState.COLLAPSED) {
            return;
        }

        if (pinnedViewState == state) {
            return;
        }

        PinnedMessageViewState prevViewState = pinnedViewState;
        pinnedViewState = state;

        if (prevViewState == PinnedMessageViewState.FULLSCREEN && state == PinnedMessageViewState.VISIBLE) {
            pinnedMessagesDetailView.setVisibility(View.GONE);
            // Called after the field is updated, so the FULLSCREEN check inside
            // cleanPinnedMessageFocus passes.
            cleanPinnedMessageFocus();
        }
    }

    /**
     * The event carries the state as it stands after setViewState, which can differ from the
     * request. With an empty set and a COLLAPSED box, asking for VISIBLE leaves the state
     * COLLAPSED and sends ordinal 0.
     */
    public void setViewStateAndNotifyReactNative(PinnedMessageViewState state) {
        if (state == pinnedViewState) {
            return;
        }

        setViewState(state);

        WritableMap event = Arguments.createMap();
        event.putInt("state", pinnedViewState.ordinal());
        this.reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), PinnedMessagesViewManager.STATE_CHANGE_EVENT_NAME, event);
    }

    public void sendMessagePinnedEvent(IMessage message) {
        WritableMap event = Arguments.createMap();
        // The skill cost is sent as a string under emberValue, the same key the tap event uses.
        event.putString("emberValue", Integer.toString(message.getSkillCost()));
        event.putInt("timeLeft", message.getTimeLeftToBePinned());
        this.reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), PinnedMessagesViewManager.MESSAGE_PINNED_EVENT_NAME, event);
    }

    /**
     * Only messages whose shouldPin() is true are kept; the lists change only at the next
     * updateView.
     */
    public synchronized void addItem(IMessage message) {
        if (message.shouldPin() && !shouldPreventPinning) {
            pinnedMessages.add(message);
        }
    }

    public synchronized void removeItem(IMessage message) {
        pinnedMessages.remove(message);
    }

    public synchronized void clearItems() {
        pinnedMessages.clear();
    }

    public void updateView() {
        // getPinnedMessages returns a fresh copy, so sorting and sublisting below never touch the
        // shared set.
        final List<IMessage> pinnedMessages = getPinnedMessages();
        if (!JavaUtil.isNullOrEmpty(pinnedMessages)) {
            // Only a COLLAPSED box is opened; VISIBLE and FULLSCREEN are left as they are.
            if (pinnedViewState == PinnedMessageViewState.COLLAPSED) {
                setViewStateAndNotifyReactNative(PinnedMessageViewState.VISIBLE);
            }

            Collections.sort(pinnedMessages, new PinnedOrderComparator());

            List<IMessage> pinnedMessagesToShow = pinnedMessages;
            if (pinnedMessages.size() > this.maxPinnedCount) {
                // With 60 pinned messages and a cap of 50, only the first 50 after sorting are
                // shown.
                pinnedMessagesToShow = pinnedMessages.subList(0, this.maxPinnedCount);
            }

            this.adapter.clear();
            this.adapter.addAll(pinnedMessagesToShow);

            this.detailViewAdapter.clear();
            this.detailViewAdapter.addAll(pinnedMessagesToShow);
        } else if (pinnedMessages.isEmpty()) {
            this.adapter.clear();
            this.detailViewAdapter.clear();
            setViewStateAndNotifyReactNative(PinnedMessageViewState.COLLAPSED);
        }

        // Runs on both paths, so the lists also redraw after they are cleared.
        this.adapter.notifyDataSetChanged();
        this.detailViewAdapter.notifyDataSetChanged();
    }

    public void setIsKeyboardShowing(boolean isKeyboardShowing) {
        // A keyboard opening in fullscreen drops to VISIBLE, which hides the detail list through
        // setViewState.
        if (isKeyboardShowing && !pinnedMessages.isEmpty() && pinnedViewState == PinnedMessageViewState.FULLSCREEN) {
            setViewStateAndNotifyReactNative(PinnedMessageViewState.VISIBLE);
        }
    }

    /**
     * Copies under the same lock as add, remove and clear, so the copy is never taken during one
     * of those changes.
     */
    private synchronized List<IMessage> getPinnedMessages() {
        return new ArrayList<IMessage>(pinnedMessages);
    }

    private void sendMessageTappedEvent(int emberValue) {
        WritableMap event = Arguments.createMap();
        event.putString("emberValue", Integer.toString(emberValue));
        this.reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), PinnedMessagesViewManager.MESSAGE_TAPPED_EVENT_NAME, event);
    }

    /**
     * Does nothing in fullscreen or without a current activity, and clears focus only when the
     * focused view is a direct child of the strip.
     */
    private void cleanPinnedMessageFocus() {
        if (pinnedViewState == PinnedMessageViewState.FULLSCREEN) {
            return;
        }

        if (reactContext == null || reactContext.getCurrentActivity() == null) {
            return;
        }

        View focused = reactContext.getCurrentActivity().getCurrentFocus();
        if (focused != null && focused.getParent() == pinnedMessagesIconView) {
            focused.clearFocus();
        }
    }

    public void setMaxPinnedCount(int maxPinnedCount) {
        this.maxPinnedCount = maxPinnedCount;
    }

    public void setShouldPreventPinning(boolean shouldPreventPinning) {
        this.shouldPreventPinning = shouldPreventPinning;
    }

    public void setLevels(@NonNull Level[] levels) {
        // The levels go to the detail adapter only; the strip adapter never receives them.
        this.detailViewAdapter.setLevels(Arrays.asList(levels));
    }

    public void setShouldShowChannelProgression(boolean shouldShowChannelProgression) {
        this.detailViewAdapter.setShouldShowChannelProgression(shouldShowChannelProgression);
    }

    /**
     * The ordinal is what React Native receives, so the constant order is part of that contract;
     * getState maps an ordinal back and returns null for one with no constant.
     */
    enum PinnedMessageViewState {
        COLLAPSED, VISIBLE, FULLSCREEN;

        private static Map<Integer, PinnedMessageViewState> map = new HashMap<>();

        static {
            for (PinnedMessageViewState type : PinnedMessageViewState.values()) {
                map.put(type.ordinal(), type);
            }
        }

        public static PinnedMessageViewState getState(int ordinal) {
            return map.get(ordinal);
        }
    }

    /**
     * Null messages sort first, then higher skill cost, then a later timestamp. Costs 100 and 50
     * give 50 - 100 = -50, putting the 100 message first; with equal costs, timestamps 1000 on the
     * left and 2000 on the right give 1000, putting the newer message first.
     */
    class PinnedOrderComparator implements Comparator<IMessage>, Serializable {
        @Override
        public int compare(IMessage messageLeft, IMessage messageRight) {
            if (messageLeft == null && messageRight == null) {
                return 0;
            }

            if (messageLeft == null) {
                return -1;
            }

            if (messageRight == null) {
                return 1;
            }

            int skillCostDifference = messageRight.getSkillCost() - messageLeft.getSkillCost();

            if (skillCostDifference == 0) {
                return (int) (messageRight.getTimestamp() - messageLeft.getTimestamp());
            } else {
                return skillCostDifference;
            }
        }
    }
}
