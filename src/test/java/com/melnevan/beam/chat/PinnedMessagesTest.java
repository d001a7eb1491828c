/*
 * Drives the chat module as JavaScript would: each test renders a chat box and a pinned messages
 * box through JsHarness, links them with setPinnedMessagesViewTagForChatViewWithTag, feeds in
 * message JSON built by Msg, then idles the main looper. Results are read back from two places.
 * The pinned ids come, in display order, from the adapter behind the icon RecyclerView. The state
 * values come from the onPinnedMessagesStateChanged events. Frames are paused before every test,
 * so pins and countdowns move only when JsHarness.idle advances the clock; only the countdown test
 * lets frames run freely.
 */
package com.melnevan.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimationHandler;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableMap;
import com.melnevan.beam.NativeViews.chatpining.ChatPinningViewShadowNode;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.ui.PinnedMessagesAdapter;
import com.melnevan.beam.chat.ui.PinnedMessagesBox;
import com.melnevan.beam.chat.ui.chatpinning.PinnedMessageDetailListView;
import com.melnevan.beam.testing.JsHarness;
import com.melnevan.beam.testing.Msg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinned messages box beside a chat box: what pins, what JavaScript hears, and what unpins.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedMessagesTest {
    /**
     * The values found under "state" in onPinnedMessagesStateChanged events, and the values passed
     * to setPinnedMessageViewState.
     */
    private static final int COLLAPSED = 0;
    private static final int VISIBLE = 1;
    private static final int FULLSCREEN = 2;

    /**
     * Set anew by renderPinnedBox, or by hand in the scroll test, so no harness or tag carries
     * over from one test to the next.
     */
    private JsHarness js;
    private int chatTag;
    private int pinnedTag;

    /** Frames, and with them the countdowns, only advance when the test moves the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Props go through as key, value pairs, so renderPinnedBox("maxPinnedCount", 2) sets one prop.
     * The pinned box is laid out 400 by 300 from the origin, and the first test checks that
     * height. The link call takes the pinned tag first and the chat tag second. The final idle
     * lets the link and the layout take effect before any message arrives.
     */
    private void renderPinnedBox(Object... props) {
        js = JsHarness.start();
        chatTag = ChatViewTest.renderChatBox(js, 1000);
        pinnedTag = js.render("PinnedMessagesView", 0, 0, 400, 300, props);
        js.call("ChatView", "setPinnedMessagesViewTagForChatViewWithTag", pinnedTag, chatTag);
        js.idle();
    }

    /**
     * Reads ids in adapter order, so a list equality checks the sort and the trim as well as which
     * messages pinned.
     */
    private List<String> pinnedIds() {
        RecyclerView icons = js.<PinnedMessagesBox>view(pinnedTag).findViewById(R.id.chat_pinning_recycler_view);
        PinnedMessagesAdapter adapter = (PinnedMessagesAdapter) icons.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getDataItem(i).getId());
        }
        return ids;
    }

    /**
     * Asserts that each event came from the pinned box's tag, so a state event from any other view
     * fails the test instead of being counted.
     */
    private List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (List<Object> event : js.events("onPinnedMessagesStateChanged")) {
            assertEquals(pinnedTag, event.get(0));
            states.add(((ReadableMap) event.get(1)).getInt("state"));
        }
        return states;
    }

    @Test
    public void emberMessagesFromHistoryPinAndUnpin() {
        // Of the three historical messages, only the ember attribution e1 pins; the attribution
        // paid in sparks and the basic message stay out. The ember value reaches JavaScript as the
        // string "120", and the first state event is VISIBLE.
        renderPinnedBox("maxPinnedCount", 5, "shouldPreventMessagePinning", false);
        assertTrue(js.ui.resolveShadowNode(pinnedTag) instanceof ChatPinningViewShadowNode);
        assertEquals(300, js.<View>view(pinnedTag).getHeight());

        Msg ember = Msg.skill(Msg.EMBER_ATTRIBUTION, "e1", "eve", 120, "embers");
        js.call("ChatView", "setHistoricalMessagesToViewWithTag", Msg.list(ember,
                Msg.skill(Msg.ATTRIBUTION, "s1", "sam", 500, "sparks"), Msg.basic("b1", "bob", "hi")), chatTag);
        js.idle();
        assertEquals(List.of("e1"), pinnedIds());
        ReadableMap pinned = (ReadableMap) js.events("onPinnedMessageDidPin").get(0).get(1);
        assertEquals("120", pinned.getString("emberValue"));
        assertTrue(pinned.getInt("timeLeft") > 100);
        assertEquals(VISIBLE, (int) states().get(0));

        // Tapping the icon opens the details, if its focus has not yet, and tells JavaScript the
        // ember value.
        RecyclerView icons = js.<PinnedMessagesBox>view(pinnedTag).findViewById(R.id.chat_pinning_recycler_view);
        // Clicking the first icon moves the box from VISIBLE to FULLSCREEN, so the state list
        // grows by one and the detail list becomes visible.
        icons.getChildAt(0).performClick();
        assertEquals(List.of(VISIBLE, FULLSCREEN), states());
        assertEquals("120", ((ReadableMap) js.events("onPinnedMessageTapped").get(0).get(1)).getString("emberValue"));
        PinnedMessageDetailListView details = js.<PinnedMessagesBox>view(pinnedTag).findViewById(R.id.pinned_message_detail_recycler_view);
        assertEquals(View.VISIBLE, details.getVisibility());
        // A drag that starts again while a fling settles leaves no scroll listener behind at idle.
        for (int state : new int[]{RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING,
                RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_IDLE}) {
            details.onScrollStateChanged(state);
        }
        // Reflection reads the detail view's private fields, so the check sees the RecyclerView's
        // own listener list after the drag, settle, drag, idle sequence.
        List<?> listeners = ReflectionHelpers.getField(details, "mScrollListeners");
        assertFalse(listeners.contains(ReflectionHelpers.getField(details, "detailViewOnScrollListener")));

        // JavaScript steps it back, without an event; the keyboard steps back only from fullscreen.
        js.call("ChatView", "setPinnedMessageViewState", chatTag, VISIBLE);
        js.call("ChatView", "setInterceptTouch", chatTag, true);
        js.idle();
        // The details are hidden, yet the state list still ends at FULLSCREEN: the step back from
        // JavaScript sent no event, and setInterceptTouch outside fullscreen added none.
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(List.of(VISIBLE, FULLSCREEN), states());

        // An update that makes the message too old to pin unpins it, and the box collapses.
        js.call("ChatView", "updateMessagesInViewWithTag", Msg.list(
                Msg.skill(Msg.EMBER_ATTRIBUTION, "e1", "eve", 120, "embers").sentAt(0)), chatTag);
        js.idle();
        // Same id e1 with sentAt(0), a time at the epoch, so the update makes it too old; it
        // leaves, and the box reports COLLAPSED as a third state.
        assertEquals(List.of(), pinnedIds());
        assertEquals(List.of(VISIBLE, FULLSCREEN, COLLAPSED), states());
    }

    @Test
    public void pinnedMessagesSortTrimAndLeaveWhenRemoved() {
        // With maxPinnedCount 2, three ember messages worth 100, 200 and 300 pin as [high, mid]:
        // highest value first, lowest trimmed. Sending unparsable text as the pin list afterwards
        // does not clear them.
        renderPinnedBox("maxPinnedCount", 2);
        String messages = Msg.list(
                Msg.skill(Msg.EMBER_STICKER, "low", "ann", 100, "embers"),
                Msg.skill(Msg.EMBER_STICKER, "mid", "ann", 200, "embers"),
                Msg.skill(Msg.EMBER_ATTRIBUTION, "high", "bob", 300, "embers"));
        js.call("ChatView", "addMessagesToViewWithTag", messages, chatTag);
        js.call("ChatView", "setPinnedMessagesToViewWithTag", messages, chatTag);
        js.call("ChatView", "setPinnedMessagesToViewWithTag", "not json", chatTag);
        js.idle();
        assertEquals(List.of("high", "mid"), pinnedIds());

        // Removing high from the chat frees a slot, so low comes back behind mid.
        js.call("ChatView", "removeMessagesFromViewWithTag", Msg.list(
                Msg.skill(Msg.EMBER_ATTRIBUTION, "high", "bob", 300, "embers")), chatTag);
        js.idle();
        assertEquals(List.of("mid", "low"), pinnedIds());
        // Each icon runs one countdown, however often it has been bound.
        assertEquals(2, AnimationHandler.getAnimationCount());
    }

    @Test
    public void aPinnedMessageLeavesWhenItsCountdownEnds() {
        // Frames run on their own here, so idling plays each countdown to its end.
        ShadowChoreographer.setPaused(false);
        renderPinnedBox();
        String messages = Msg.list(Msg.skill(Msg.EMBER_STICKER, "e1", "ann", 30, "embers"));
        // A single ember sticker worth 30. With frames running, idling plays its countdown: the
        // clock has passed 30000 ms by the time the box is empty, and the states go from VISIBLE
        // straight to COLLAPSED.
        js.call("ChatView", "addMessagesToViewWithTag", messages, chatTag);
        js.call("ChatView", "setPinnedMessagesToViewWithTag", messages, chatTag);
        js.idle();
        assertTrue(SystemClock.uptimeMillis() >= 30000);
        assertEquals(List.of(), pinnedIds());
        assertEquals(List.of(VISIBLE, COLLAPSED), states());
    }

    @Test
    public void preventingPinningKeepsTheBoxEmpty() {
        // With shouldPreventMessagePinning set, even an explicit pin list from JavaScript leaves
        // the box empty.
        renderPinnedBox("shouldPreventMessagePinning", true);
        js.call("ChatView", "setPinnedMessagesToViewWithTag", Msg.list(
                Msg.skill(Msg.EMBER_STICKER, "e1", "ann", 100, "embers")), chatTag);
        js.idle();
        assertEquals(List.of(), pinnedIds());
    }

    @Test
    public void emberRowsScrolledOffTheChatPin() {
        // Built by hand instead of through renderPinnedBox: the chat box is 400 by 200 at the top
        // and the pinned box 400 by 100 below it. The ember message added while still on screen
        // does not pin.
        js = JsHarness.start();
        chatTag = js.render("ChatBoxView", 0, 0, 400, 200, "maxMessageCount", 1000);
        js.call("ChatView", "onComponentDidMount", chatTag);
        pinnedTag = js.render("PinnedMessagesView", 0, 200, 400, 100);
        js.call("ChatView", "setPinnedMessagesViewTagForChatViewWithTag", pinnedTag, chatTag);
        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                Msg.skill(Msg.EMBER_ATTRIBUTION, "e1", "eve", 200, "embers")), chatTag);
        js.idle();
        assertEquals(List.of(), pinnedIds());

        // Twenty basic lines, each added and laid out on its own idle, push e1 out of the chat's
        // view, and only then does it pin.
        for (int i = 0; i < 20; i++) {
            js.call("ChatView", "addMessagesToViewWithTag", Msg.list(Msg.basic("b" + i, "bob", "line " + i)), chatTag);
            js.idle();
        }
        assertEquals(List.of("e1"), pinnedIds());
    }
}
