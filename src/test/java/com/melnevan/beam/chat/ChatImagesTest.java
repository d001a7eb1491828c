/*
 * Robolectric tests that drive the native chat views through a JavaScript harness and check the
 * images they load from a local ImageServer: progression badges drawn inline, avatars, skill
 * icons, emoticon crops and the image cache's placeholder. Each test opens a server in
 * try-with-resources, so it closes even when an assertion fails. It then starts a JsHarness,
 * creates or renders views by tag, and idles the harness until an asynchronous image load shows in
 * the view. Rows and their text are read through ChatViewTest's static helpers, so the layout ids
 * listed there apply here too.
 */
package com.melnevan.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.NativeViews.chatmessage.ChatMessageViewManager;
import com.melnevan.beam.NativeViews.chatmessage.ChatMessageViewShadowNode;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.ui.PinnedMessagesBox;
import com.melnevan.beam.testing.ImageServer;
import com.melnevan.beam.testing.JsHarness;
import com.melnevan.beam.testing.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Chat message views measured by their shadow node, progression badges, and the images rows show,
 * served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImagesTest {

    /**
     * Counts every ImageSpan over the whole text; each inline badge or emoticon shows up as one
     * span. The cast assumes the TextView holds a Spanned, so plain String text would throw
     * ClassCastException.
     */
    private static int imageSpans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }

    /**
     * Builds one level's JSON by concatenation; gradient is true only for even levels (4 and 6
     * true, 3 false). assetsUrl keeps the literal {variant} in the server path, and the first test
     * expects a request for /badges/cutout.png from it.
     */
    private static String level(ImageServer server, int level) {
        return "{\"level\":" + level + ",\"gradient\":" + (level % 2 == 0) + ",\"color\":\"#3366FF\","
                + "\"complement\":\"#FF6633\",\"minXp\":0,\"assetsUrl\":\"" + server.url("/badges/{variant}") + "\"}";
    }

    @Test
    public void aChatMessageViewIsBuiltAndMeasuredByItsShadowNode() throws Exception {
        // Every image the server answers with is 12 by 12 pixels here; the other tests pick 64 and
        // 32.
        try (ImageServer server = new ImageServer(12, 12)) {
            JsHarness js = JsHarness.start();
            // The message and the level list are both at level 3, so the badge applies; the avatar
            // is hidden, which is asserted below.
            int tag = js.create("ChatMessageView", "messageJSON", Msg.basic("m1", "ann", "hello there").level(3).json(),
                    "shouldHideAvatar", true, "shouldShowChannelProgression", true, "levelJson", level(server, 3));
            // Places the view under tag 1 before layout. The layout then asks for 300 wide and
            // only 1 high, so the checks below show that the height comes from the node's own
            // measurement, not from the requested 1.
            js.children(1, tag);
            js.layout(tag, 0, 0, 300, 1);

            View view = js.view(tag);
            TextView text = view.findViewById(R.id.message_content_text);
            // Username, two spaces, the message, then a trailing thin space (U+2009) that the row
            // adds after the content.
            assertEquals("ann  hello there\u2009", text.getText().toString());
            assertEquals(View.GONE, view.findViewById(R.id.message_avatar).getVisibility());
            assertTrue(view.getWidth() <= 300);
            assertEquals(view.getMeasuredHeight(), view.getHeight());
            assertTrue(view.getHeight() > 1);

            // Once the level's badge is drawn, the node must be measured again, and then shows it.
            assertFalse(js.ui.resolveShadowNode(tag).isDirty());
            js.idleUntil(() -> js.ui.resolveShadowNode(tag).isDirty());
            assertTrue(server.requests.contains("/badges/cutout.png"));
            js.layout(tag, 0, 0, 300, 1);
            assertEquals(1, imageSpans(text.getText()));

            // React makes a batch's shadow nodes before their views: each view is its own node's.
            ChatMessageViewManager manager = null;
            // Keeps the last ChatMessageViewManager among the registered managers; if there is
            // none, manager stays null and the next line throws.
            for (Object viewManager : js.instance.getViewManagers()) {
                manager = viewManager instanceof ChatMessageViewManager ? (ChatMessageViewManager) viewManager : manager;
            }
            // Two shadow nodes are made before any view, as in one React batch. Each
            // createViewInstance call, made through reflection with a ThemedReactContext, must
            // return the view of the node made in the same order: first to first, second to
            // second.
            ChatMessageViewShadowNode first = (ChatMessageViewShadowNode) manager.createShadowNodeInstance(js.context);
            ChatMessageViewShadowNode second = (ChatMessageViewShadowNode) manager.createShadowNodeInstance(js.context);
            first.setMessageJSON(Msg.basic("m2", "ann", "one").json());
            second.setMessageJSON(Msg.basic("m3", "bob", "two").json());
            ReflectionHelpers.ClassParameter themed = ReflectionHelpers.ClassParameter.from(ThemedReactContext.class,
                    new ThemedReactContext(js.context, js.activity));
            assertSame(first.getView(), ReflectionHelpers.callInstanceMethod(manager, "createViewInstance", themed));
            assertSame(second.getView(), ReflectionHelpers.callInstanceMethod(manager, "createViewInstance", themed));
        }
    }

    @Test
    public void chatRowsShowProgressionBadgesWhenTheyAreReady() throws Exception {
        // Frames wait for the clock, so the pinned message's countdown does not run out.
        ShadowChoreographer.setPaused(true);
        try (ImageServer server = new ImageServer(12, 12)) {
            JsHarness js = JsHarness.start();
            int tag = ChatViewTest.renderChatBox(js, 1000);
            // The only level given is 4, so m1 at level 4 gets a badge and m2 at level 9 gets
            // none.
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("shouldShowChannelProgression", true,
                    "levelJson", "[" + level(server, 4) + "]"));
            // An empty level list keeps the levels already set.
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("levelJson", "[]"));
            js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                    Msg.basic("m1", "ann", "hi").level(4), Msg.basic("m2", "bob", "yo").level(9)), tag);
            js.idle();
            RecyclerView list = ChatViewTest.list(js, tag);
            // The second row is checked only after the first row's badge has loaded, so the zero
            // reflects a missing level, not a load that is still pending.
            js.idleUntil(() -> imageSpans(ChatViewTest.text(list.getChildAt(0))) == 1);
            assertEquals(0, imageSpans(ChatViewTest.text(list.getChildAt(1))));

            // The pinned box's details show the badges it is given as well.
            int pinnedTag = js.render("PinnedMessagesView", 0, 0, 400, 300, "shouldShowChannelProgression", true,
                    "levelJson", "[" + level(server, 6) + "]");
            // The pinned view is linked to the chat box before messages are pinned, so the pinned
            // message reaches the box. It has level 6, matching the box's own level list.
            js.call("ChatView", "setPinnedMessagesViewTagForChatViewWithTag", pinnedTag, tag);
            js.call("ChatView", "setPinnedMessagesToViewWithTag", Msg.list(
                    Msg.skill(Msg.EMBER_STICKER, "e1", "eve", 100, "embers").level(6)), tag);
            js.idle();
            PinnedMessagesBox box = js.view(pinnedTag);
            RecyclerView icons = box.findViewById(R.id.chat_pinning_recycler_view);
            // Clicking the first pinned icon asks for the details; they only fill after the
            // relayout below.
            icons.getChildAt(0).performClick();
            // JavaScript answers the fullscreen state with a new layout of the box.
            js.layout(pinnedTag, 0, 0, 400, 300);
            RecyclerView details = box.findViewById(R.id.pinned_message_detail_recycler_view);
            // Waits for a single detail row whose text holds the level 6 badge.
            js.idleUntil(() -> details.getChildCount() == 1 && imageSpans(ChatViewTest.text(details.getChildAt(0))) == 1);
        }
    }

    @Test
    public void theImageCacheServesBadgesPlaceholdersAndEmoticons() throws Exception {
        // Images are 64 by 64 here, big enough for the emoticon crop below.
        try (ImageServer server = new ImageServer(64, 64)) {
            JsHarness js = JsHarness.start();
            // The manager's cache is a single shared instance, so the test reads it directly.
            // getImage with an empty first argument reads the entry for the second URL.
            ChatBoxViewManager manager = ChatBoxViewManager.getInstance();
            String badge = server.url("/subscriber.png");
            int tag = ChatViewTest.renderChatBox(js, 1000);
            // Setting rawBadgeURL makes the box load that badge into the cache, which idleUntil
            // waits for.
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("rawBadgeURL", badge));
            js.idleUntil(() -> manager.getImage("", badge) != null);
            // JavaScript may clear the chat box's text props again.
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("rawBadgeURL", null, "attributionLocString", null, "levelJson", null));
            js.ui.updateView(tag, "ChatBoxView", JsHarness.map("rawBadgeURL", badge));

            // An image not cached yet gives the placeholder while it loads.
            String other = server.url("/other.png");
            // Per these asserts, getImage(url, fallback) returns the fallback's bitmap while url
            // is still loading, and url's own bitmap once it is cached.
            Bitmap placeholder = manager.getImage("", badge);
            assertSame(placeholder, manager.getImage(other, badge));
            js.idleUntil(() -> manager.getImage("", other) != null);
            assertSame(manager.getImage("", other), manager.getImage(other, badge));

            // Built with the same sheet URL and numbers as the message below; the cropped bitmap
            // is expected to be 24 by 24.
            RNChatElement.Emoticon emoticon = new RNChatElement.Emoticon(server.url("/sheet.png"),
                    RNChatElement.EmoticonSource.USER, "pack", ":)", 16, 8, 24, 24);
            js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                    Msg.basic("m1", "sub", "hey").roles("Subscriber"),
                    Msg.basic("m2", "ann", "").emoticon(":)", "user", server.url("/sheet.png"), 16, 8, 24)), tag);
            js.idle();
            RecyclerView list = ChatViewTest.list(js, tag);
            // The subscriber badge is already cached, so its row has its span at once. The
            // emoticon row must wait for the sheet to load.
            assertEquals(1, imageSpans(ChatViewTest.text(list.getChildAt(0))));
            js.idleUntil(() -> imageSpans(ChatViewTest.text(list.getChildAt(1))) == 1);
            Bitmap crop = manager.getEmoticonBitmap(emoticon);
            assertEquals(24, crop.getWidth());
            assertEquals(24, crop.getHeight());
        }
    }

    /** The row that shows a user's message now: rows are rebound as images arrive. */
    private static View row(RecyclerView list, String user) {
        // Matches on user plus a space because row text starts with the username and two spaces.
        // Looking the row up each time avoids relying on a position that rebinding may change.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatViewTest.text(list.getChildAt(i)).toString().startsWith(user + " ")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row of " + user);
    }

    /**
     * Returns 0 when there is no drawable or it is not a BitmapDrawable, so idleUntil keeps
     * waiting until a bitmap is set.
     */
    private static int imageWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    @Test
    public void rowsLoadAvatarsAndSkillImages() throws Exception {
        try (ImageServer server = new ImageServer(32, 32)) {
            JsHarness js = JsHarness.start();
            int tag = ChatViewTest.renderChatBox(js, 1000);
            js.call("ChatView", "addMessagesToViewWithTag", Msg.list(
                    Msg.basic("m1", "ann", "hi").avatar(server.url("/ann.png")),
                    Msg.skill(Msg.STICKER, "m2", "sam", 10, "sparks").skillIcon(server.url("/skill.png")),
                    Msg.skill(Msg.ATTRIBUTION, "m3", "eve", 10, "sparks").skillIcon(server.url("/gift.png"))), tag);
            js.idle();
            RecyclerView list = ChatViewTest.list(js, tag);
            // The 32 pixel avatar is cropped to a circle of 64 pixels.
            js.idleUntil(() -> imageWidth(row(list, "ann").findViewById(R.id.message_avatar)) == 64);
            // The avatar request asks for 64 by 64 through query parameters, not for the 32 pixel
            // source size.
            assertTrue(server.requests.contains("/ann.png?width=64&height=64"));

            js.idleUntil(() -> imageWidth(row(list, "sam").findViewById(R.id.message_content_skill_image)) > 0);
            // The skill image's layout width is the size requested for both width and height.
            int size = row(list, "sam").findViewById(R.id.message_content_skill_image).getLayoutParams().width;
            assertTrue(server.requests.contains("/skill.png?width=" + size + "&height=" + size));
            // The attribution row shows its skill icon inline in the text as an image span, not in
            // a separate ImageView.
            js.idleUntil(() -> imageSpans(ChatViewTest.text(row(list, "eve"))) == 1);
        }
    }
}
