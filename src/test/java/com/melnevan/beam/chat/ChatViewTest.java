/*
 * Drives the chat box the way JavaScript does: it renders a ChatBoxView, calls ChatView module
 * methods by tag, idles the harness, then reads the rows of the box's RecyclerView. The static
 * helpers render a mounted box, find its list and read each row's main text; ChatImagesTest uses
 * them too. The tests cover adding, updating and removing messages, tap events sent back to
 * JavaScript, trimming to maxMessageCount, touch interception and how each kind of row is styled.
 */
package com.melnevan.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableMap;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ui.ChatBox;
import com.melnevan.beam.testing.JsHarness;
import com.melnevan.beam.testing.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat box as JavaScript drives it through the ChatView module, and the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {

    /**
     * The box is 400 by 2000 with avatars shown. "gave" is the attribution text that attribution
     * rows put after the username. onComponentDidMount must be called for the box to show model
     * changes, and the first test shows unmounting stops that.
     */
    static int renderChatBox(JsHarness js, int maxMessageCount) {
        int tag = js.render("ChatBoxView", 0, 0, 400, 2000, "maxMessageCount", maxMessageCount,
                "attributionLocString", "gave", "shouldHideAvatar", false);
        js.call("ChatView", "onComponentDidMount", tag);
        js.idle();
        return tag;
    }

    static RecyclerView list(JsHarness js, int tag) {
        return js.<ChatBox>view(tag).findViewById(R.id.chatRecyclerView);
    }

    /** The rows' main text, in order; skill rows give their user line. */
    static List<String> rows(JsHarness js, int tag) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(js, tag);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i)).toString());
        }
        return texts;
    }

    /**
     * Tries the ids in order and returns the first that the row has. Skill rows have a username
     * view, attribution rows a combined user line, and text rows only the content text. A row with
     * none of them throws.
     */
    static CharSequence text(View row) {
        for (int id : new int[]{R.id.message_username, R.id.message_user_and_attribution, R.id.message_content_text}) {
            TextView view = row.findViewById(id);
            if (view != null) {
                return view.getText();
            }
        }
        throw new AssertionError("No text in row");
    }

    @Test
    public void messagesAddedUpdatedAndRemovedByTagShowInTheChatBox() {
        JsHarness js = JsHarness.start();
        int tag = renderChatBox(js, 1000);

        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                Msg.basic("m1", "ann", "hello").tag("@bob", "bob", 42),
                Msg.basic("m2", "bob", "hi")), tag);
        // Unknown tags and missing payloads are ignored.
        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(Msg.basic("x", "eve", "lost")), 99999);
        js.call("ChatView", "updateMessagesInViewWithTag", null, tag);
        js.idle();
        // Each row is the username, two spaces and the content, and a tag mention ends with a thin
        // space like the text.
        assertEquals(List.of("ann  hello\u2009@bob\u2009", "bob  hi\u2009"), rows(js, tag));

        js.call("ChatView", "updateMessagesInViewWithTag", Msg.list(Msg.basic("m2", "bob", "edited")), tag);
        js.idle();
        assertEquals("bob  edited\u2009", rows(js, tag).get(1));

        // Removal matches the message by id m1.
        js.call("ChatView", "removeMessagesFromViewWithTag", Msg.list(Msg.basic("m1", "ann", "hello")), tag);
        js.idle();
        assertEquals(List.of("bob  edited\u2009"), rows(js, tag));

        js.call("ChatView", "removeAllMessagesFromViewWithTag", tag);
        js.idle();
        assertEquals(0, list(js, tag).getAdapter().getItemCount());

        // After unmounting, the box no longer follows the model.
        js.call("ChatView", "onComponentWillUnmount", tag);
        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(Msg.basic("m3", "ann", "late")), tag);
        js.idle();
        assertEquals(0, list(js, tag).getAdapter().getItemCount());
    }

    @Test
    public void tappingATagOrAMessageTellsJavaScript() {
        JsHarness js = JsHarness.start();
        int tag = renderChatBox(js, 1000);
        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                Msg.basic("m1", "ann", "hey").tag("@bob", "bob", 42)), tag);
        js.idle();

        View row = list(js, tag).getChildAt(0);
        Spanned text = (Spanned) text(row);
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The last clickable span is taken as the @bob mention; the event carries the box's tag
        // first and then the user map.
        spans[spans.length - 1].onClick(row);
        ReadableMap user = (ReadableMap) js.events("onUserSelected").get(0).get(1);
        assertEquals("bob", user.getString("username"));
        assertEquals(42, user.getInt("userId"));
        assertEquals(tag, js.events("onUserSelected").get(0).get(0));

        // Tapping the row itself sends onMessageSelected with the message nested under "message".
        row.performClick();
        ReadableMap message = (ReadableMap) js.events("onMessageSelected").get(0).get(1);
        assertEquals("m1", message.getMap("message").getString("id"));
        assertEquals("ann", message.getMap("message").getString("user_name"));
    }

    @Test
    public void theChatListTrimsToTheMaxMessageCountAndCanTakeTouches() {
        JsHarness js = JsHarness.start();
        // With a maximum of 2, adding three messages drops the oldest and keeps the two newest.
        // The finally block restores 1000 even if the assertion fails, before the touch checks
        // below.
        int tag = renderChatBox(js, 2);
        try {
            js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                    Msg.basic("a", "ann", "1"), Msg.basic("b", "ann", "2"), Msg.basic("c", "ann", "3")), tag);
            js.idle();
            assertEquals(List.of("ann  2\u2009", "ann  3\u2009"), rows(js, tag));
        } finally {
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("maxMessageCount", 1000));
        }

        RecyclerView list = list(js, tag);
        // A DOWN event at 10,10 is not intercepted by default; after setInterceptTouch with true,
        // the list intercepts it.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(list.onInterceptTouchEvent(down));
        js.call("ChatView", "setInterceptTouch", tag, true);
        js.idle();
        assertTrue(list.onInterceptTouchEvent(down));
    }

    @Test
    public void rowsStyleTheirMessages() {
        JsHarness js = JsHarness.start();
        int tag = renderChatBox(js, 1000);
        // Five rows in this order: a moderator with a link, a whisper, a deleted /me message, a
        // sparks sticker and an ember attribution.
        js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                Msg.basic("r1", "mod", "see").link("https://x.test", "x.test").roles("Mod", "Staff"),
                Msg.basic("r2", "ann", "psst").whisperTo("bob"),
                Msg.basic("r3", "ann", "waves").me().deleted(),
                Msg.skill(Msg.STICKER, "r5", "sam", 1500, "sparks").text("go"),
                Msg.skill(Msg.EMBER_ATTRIBUTION, "r6", "eve", 1250, "embers")), tag);
        js.idle();
        RecyclerView list = list(js, tag);

        Spanned mod = (Spanned) text(list.getChildAt(0));
        TextPaint paint = new TextPaint();
        // The first clickable span over the username "mod" draws in #ECBF37, the colour taken from
        // the roles Mod and Staff. The row holds one inline image, and the link keeps its URL and
        // shows its label text.
        mod.getSpans(0, 3, ClickableSpan.class)[0].updateDrawState(paint);
        assertEquals(Color.parseColor("#ECBF37"), paint.getColor());
        assertEquals(1, mod.getSpans(0, mod.length(), ImageSpan.class).length);
        URLSpan link = mod.getSpans(0, mod.length(), URLSpan.class)[0];
        assertEquals("https://x.test", link.getURL());
        assertEquals("x.test", mod.subSequence(mod.getSpanStart(link), mod.getSpanEnd(link)).toString());

        Spanned whisper = (Spanned) text(list.getChildAt(1));
        // A whisper starts "sender -> recipient". The first colour span is white, and the second
        // uses the whisper colour over the message and its thin space.
        assertTrue(whisper.toString().startsWith("ann -> bob  psst"));
        ForegroundColorSpan[] colours = whisper.getSpans(0, whisper.length(), ForegroundColorSpan.class);
        assertEquals(Color.WHITE, colours[0].getForegroundColor());
        assertEquals(js.activity.getColor(R.color.chat_whisper_text_color), colours[1].getForegroundColor());
        assertEquals("psst\u2009", whisper.subSequence(whisper.getSpanStart(colours[1]), whisper.getSpanEnd(colours[1])).toString());

        View deletedRow = list.getChildAt(2);
        Spanned me = (Spanned) text(deletedRow);
        // A /me message is italic from its first character, and the deleted message is struck
        // through to its end. The deleted row is drawn at half alpha and disabled.
        assertEquals(Typeface.ITALIC, me.getSpans(0, 1, StyleSpan.class)[0].getStyle());
        assertEquals(me.length(), me.getSpanEnd(me.getSpans(0, me.length(), StrikethroughSpan.class)[0]));
        assertEquals(0.5f, deletedRow.getAlpha(), 0f);
        assertFalse(deletedRow.isEnabled());

        View sticker = list.getChildAt(3);
        // A sticker row's user line is the username and two spaces only. The cost is the spark
        // icon string followed by the grouped amount, and the sticker's text stays visible.
        assertEquals("sam  ", text(sticker).toString());
        TextView cost = sticker.findViewById(R.id.message_skill_cost);
        assertEquals(js.activity.getString(R.string.ic_spark) + "1,500", cost.getText().toString());
        assertEquals(View.VISIBLE, sticker.findViewById(R.id.message_content_text).getVisibility());

        View attribution = list.getChildAt(4);
        // The attribution line joins the username, "gave", the skill name and the ember icon with
        // the grouped cost. The content text is hidden, and the row root gets a background, as
        // 1250 embers reaches tier 2.
        assertEquals("eve  gave Rocket, " + js.activity.getString(R.string.ic_ember) + " 1,250",
                text(attribution).toString());
        assertEquals(View.GONE, attribution.findViewById(R.id.message_content_text).getVisibility());
        assertNotNull(attribution.findViewById(R.id.message_root).getBackground());
    }
}
