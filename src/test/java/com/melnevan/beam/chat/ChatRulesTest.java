/*
 * Tests the rules the chat data follows: ember cost to styling tier, numeric and string codes to
 * enums, role ranking and colour, parsed message fields and equality, pinning by time left, and
 * ChatModel's add, update and remove. Most cases build a message with Msg, turn it into JSON and
 * read it back through parse, so ParsedMessage.deserialize is exercised in each of them.
 * Everything runs under Robolectric so that resource ids resolve, and the last test idles the main
 * looper after using the model.
 */
package com.melnevan.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnevan.beam.R;
import com.melnevan.beam.chat.datatypes.ChatDataTypes;
import com.melnevan.beam.chat.datatypes.MessageStylingTier;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.datatypes.UserRoles;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes.ParsedMessage;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatElement;
import com.melnevan.beam.testing.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the chat jobs rest on: styling, type mappings, roles, parsed fields, pinning and the
 * chat model.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Round trips through JSON, so each case also tests deserialization of the fields Msg sets.
     */
    private static ParsedMessage parse(Msg message) {
        return ParsedMessage.deserialize(message.json());
    }

    @Test
    public void stylingTiersFollowTheEmberCost() {
        // Pairs of cost and expected index into MessageStylingTier.values(), which relies on
        // declaration order NONE, TIER1 to TIER4. 1 to 1249 is TIER1, 1250 starts TIER2, 4950
        // starts TIER3 and 24750 starts TIER4. Zero and -5 give NONE.
        int[][] costs = {{0, 0}, {1, 1}, {1249, 1}, {1250, 2}, {4949, 2}, {4950, 3}, {24749, 3}, {24750, 4}, {-5, 0}};
        for (int[] cost : costs) {
            assertEquals("cost " + cost[0], MessageStylingTier.values()[cost[1]], MessageStylingTier.getTierByCost(cost[0]));
        }
        // NONE has no pinned style, shown as resource id 0.
        assertEquals(0, MessageStylingTier.NONE.getPinnedStyleResId());
        assertEquals(R.drawable.progressbar_tier_mid, MessageStylingTier.TIER3.getPinnedProgressBarResId());
        assertEquals(R.drawable.chat_pinned_ember_tier4_bkg, MessageStylingTier.TIER4.getPinnedStyleResId());

        // The currency "EMBERS" in upper case still counts as embers, and a cost of 2000 gives the
        // tier 2 background. The same cost in sparks gets the regular background.
        assertEquals(R.drawable.chat_item_ember_tier2_bkg,
                new ChatDataTypes.SkillMetadata("s", "n", "e", "i", 2000, "EMBERS").getMessageStylingResId());
        assertEquals(R.drawable.chat_item_regular_bkg,
                new ChatDataTypes.SkillMetadata("s", "n", "e", "i", 2000, "sparks").getMessageStylingResId());
        // Only ember types get a tier of their own; any type paid in embers is styled by its cost.
        assertEquals(MessageStylingTier.NONE, parse(Msg.skill(Msg.STICKER, "a", "ann", 30000, "embers")).getStylingTier());
        // The same plain sticker with tier NONE still gets the tier 4 background from its 30000
        // ember cost.
        assertEquals(R.drawable.chat_item_ember_tier4_bkg,
                parse(Msg.skill(Msg.STICKER, "a", "ann", 30000, "embers")).getMessageStylingResId());
        assertEquals(MessageStylingTier.TIER1, parse(Msg.skill(Msg.EMBER_STICKER, "b", "ann", 5, "embers")).getStylingTier());
        // A sparks attribution stays regular however high its cost.
        assertEquals(R.drawable.chat_item_regular_bkg, parse(Msg.skill(Msg.ATTRIBUTION, "c", "ann", 30000, "sparks")).getMessageStylingResId());

        // Currency names match in any case; null and non-ember names fall back to the spark icon.
        assertEquals(R.string.ic_ember, ChatUtil.getCurrencyIconResId("Embers"));
        assertEquals(R.string.ic_spark, ChatUtil.getCurrencyIconResId("sparks"));
        assertEquals(R.string.ic_spark, ChatUtil.getCurrencyIconResId(null));
    }

    @Test
    public void renderAndElementTypesMapFromTheirCodes() {
        // Parallel arrays: the type at index i must render as rendered[i]. Ember and plain
        // attributions share one render type, and so do ember and plain stickers.
        String[] types = {Msg.BASIC, Msg.ATTRIBUTION, Msg.STICKER, Msg.EMBER_ATTRIBUTION, Msg.EMBER_STICKER};
        ChatDataTypes.ChatRenderType[] rendered = {ChatDataTypes.ChatRenderType.TEXT,
                ChatDataTypes.ChatRenderType.SKILL_ATTRIBUTION, ChatDataTypes.ChatRenderType.SKILL,
                ChatDataTypes.ChatRenderType.SKILL_ATTRIBUTION, ChatDataTypes.ChatRenderType.SKILL};
        for (int i = 0; i < types.length; i++) {
            int value = parse(Msg.of(types[i], "m", "ann")).getRenderTypeValue();
            assertEquals(rendered[i], ChatDataTypes.ChatRenderType.getRenderType(value));
        }
        // Render value 3 maps to UNKNOWN, while element code 3 is LINK. Unmapped codes such as 7,
        // and MessageType 5, give null rather than throwing.
        assertEquals(ChatDataTypes.ChatRenderType.UNKNOWN, ChatDataTypes.ChatRenderType.getRenderType(3));
        assertEquals(RNChatElement.ChatElementType.LINK, RNChatElement.ChatElementType.getType(3));
        assertNull(RNChatElement.ChatElementType.getType(7));
        assertEquals(ReduxChatElement.ElementType.IN_A_SPACE_SUIT, ReduxChatElement.ElementType.getElementType("inaspacesuit"));
        assertNull(ReduxChatElement.ElementType.getElementType("Text"));
        assertEquals(ReduxChatDataTypes.MessageType.EMBER_STICKER, ReduxChatDataTypes.MessageType.getMessageType(4));
        assertNull(ReduxChatDataTypes.MessageType.getMessageType(5));

        // Seven elements follow the "hi" text, but only five element types are expected. The
        // image, inaspacesuit and hologram elements produce no entry, even though inaspacesuit
        // maps to an ElementType.
        ParsedMessage message = parse(Msg.basic("m", "ann", "hi")
                .emoticon(":)", "builtin", "smile", 24, 48, 24)
                .emoticon(":D", "user", "https://x.test/sheet.png", 0, 0, 24)
                .link("https://x.test", "x")
                .tag("@bob", "bob", 7)
                .element("image", "url", "https://x.test/i.png", "text", "img")
                .element("inaspacesuit", "text", "?")
                .element("hologram", "text", "?"));
        List<RNChatElement.ChatElementBase> elements = message.getChatElements();
        List<RNChatElement.ChatElementType> elementTypes = new ArrayList<>();
        for (RNChatElement.ChatElementBase element : elements) {
            elementTypes.add(element.elementType);
        }
        assertEquals(Arrays.asList(RNChatElement.ChatElementType.TEXT, RNChatElement.ChatElementType.EMOTICON,
                RNChatElement.ChatElementType.EMOTICON, RNChatElement.ChatElementType.LINK,
                RNChatElement.ChatElementType.TAG), elementTypes);
        RNChatElement.Emoticon builtin = ((RNChatElement.ChatElementEmoticon) elements.get(1)).emoticon;
        // A builtin emoticon's name becomes a URL ending in the emoticons asset path, and its crop
        // key joins the name with the two numbers: smile, 24 and 48 give "smile-24-48". A user
        // emoticon keeps the URL it was given.
        assertTrue(builtin.url.endsWith("/_latest/assets/emoticons/smile.png"));
        assertEquals(RNChatElement.EmoticonSource.BUILTIN, builtin.source);
        assertEquals("smile-24-48", builtin.getCroppedImageKey());
        assertEquals("https://x.test/sheet.png", ((RNChatElement.ChatElementEmoticon) elements.get(2)).emoticon.url);
        RNChatElement.ChatElementTag tag = (RNChatElement.ChatElementTag) elements.get(4);
        assertEquals("bob", tag.name);
        assertEquals(7, tag.id);
    }

    @Test
    public void userRolesSortByRankAndTakeTheTopColour() {
        // The roles are given as moderator, subscriber, pro and come back sorted by rank, lowest
        // first. The colour "#37ED3B" is the top role's. An empty list takes the USER colour.
        UserRoles roles = new UserRoles(new ArrayList<>(Arrays.asList(UserRoles.UserRole.MODERATOR,
                UserRoles.UserRole.SUBSCRIBER, UserRoles.UserRole.PRO)));
        assertEquals(Arrays.asList(UserRoles.UserRole.SUBSCRIBER, UserRoles.UserRole.PRO, UserRoles.UserRole.MODERATOR),
                roles.getUserRoles());
        assertEquals("#37ED3B", roles.color);
        assertEquals(UserRoles.UserRole.USER.getColor(), new UserRoles(new ArrayList<>()).color);
        // getRoleByName does not match "Mod", yet the list-of-names constructor turns both "Mod"
        // and "mod" into MODERATOR and keeps the duplicate.
        assertEquals(UserRoles.UserRole.UNKNOWN, UserRoles.UserRole.getRoleByName("Mod"));
        assertEquals(Arrays.asList(UserRoles.UserRole.MODERATOR, UserRoles.UserRole.MODERATOR),
                new UserRoles(Arrays.asList("Mod", "mod"), "#000000").getUserRoles());

        // Role names in messages match in any case; unknown names rank lowest.
        ParsedMessage message = parse(Msg.basic("m", "ann", "hi").roles("Founder", "globalmod", "Wizard", "User"));
        // "Wizard" is UNKNOWN and sorts first. The colour "#B52535" belongs to the top role,
        // FOUNDER.
        assertEquals(Arrays.asList(UserRoles.UserRole.UNKNOWN, UserRoles.UserRole.USER,
                UserRoles.UserRole.GLOBAL_MOD, UserRoles.UserRole.FOUNDER), message.getUserRoles());
        assertEquals("#B52535", message.getUserColor());
    }

    @Test
    public void parsedMessagesReadTheirFieldsForEachType() {
        // One basic message carrying every optional field, checked field by field below.
        ParsedMessage basic = parse(Msg.basic("Id1", "ann", "hi").userId(9).avatar("https://x.test/a.png")
                .level(3).whisperTo("bob").me().deleted());
        assertTrue(basic.isValid());
        assertEquals("Id1", basic.getId());
        assertEquals(9, basic.getUserId());
        assertEquals("https://x.test/a.png", basic.getUserAvatar());
        assertEquals(3, basic.getAscensionLevel());
        assertTrue(basic.isWhisper() && basic.isMe() && basic.isDeleted());
        assertEquals("bob", basic.getWhisperUsername());
        // A basic message has no skill: cost 0, empty name, and it is not an ember message.
        assertFalse(basic.isEmberChatMessage());
        assertEquals(0, basic.getSkillCost());
        assertEquals("", basic.getSkillName());

        ParsedMessage sticker = parse(Msg.skill(Msg.EMBER_STICKER, "s", "sam", 300, "embers").skillIcon("https://x.test/s.png"));
        assertEquals(300, sticker.getSkillCost());
        // The Msg.skill messages here all carry the skill name Rocket.
        assertEquals("Rocket", sticker.getSkillName());
        assertEquals("embers", sticker.getSkillCurrency());
        assertEquals("https://x.test/s.png", sticker.getSkillIconUrl());
        assertTrue(sticker.isEmberChatMessage());

        ParsedMessage ember = parse(Msg.skill(Msg.EMBER_ATTRIBUTION, "e", "eve", 1300, "embers"));
        assertEquals(1300, ember.getSkillCost());
        assertEquals("Rocket", ember.getSkillName());
        // A cost of 1300 is at least 1250 and below 4950, so the tier is TIER2.
        assertEquals(MessageStylingTier.TIER2, ember.getStylingTier());

        // Messages are the same message by id in any case, unless one of them is deleted.
        assertEquals(parse(Msg.basic("ID1", "x", "y").deleted()), basic);
        // hashCode must agree with this equality, so it also has to ignore the id's case.
        assertEquals(parse(Msg.basic("ID1", "x", "y").deleted()).hashCode(), basic.hashCode());
        assertNotEquals(parse(Msg.basic("id1", "ann", "hi")), basic);

        // A message with no id fails isValid. It reads back an empty id, no elements and the USER
        // colour, and it equals another invalid message even though their type and sentAt differ.
        ParsedMessage invalid = ParsedMessage.deserialize("{\"type\":\"0\",\"sentAt\":1}");
        assertFalse(invalid.isValid());
        assertEquals("", invalid.getId());
        assertTrue(invalid.getChatElements().isEmpty());
        assertEquals(UserRoles.UserRole.USER.getColor(), invalid.getUserColor());
        assertEquals(ParsedMessage.deserialize("{\"type\":\"1\",\"sentAt\":2}"), invalid);
        assertNotEquals(invalid, basic);
        // deserializeList gives null for input that is not JSON, including the empty string,
        // instead of throwing.
        assertNull(ParsedMessage.deserializeList("not json"));
        assertNull(ParsedMessage.deserializeList(""));
    }

    @Test
    public void onlyEmberMessagesWithTimeLeftPin() {
        long now = System.currentTimeMillis();
        // sentAt is in milliseconds. At a cost of 60 embers, a message sent 30 s ago is still
        // pinned and one sent 61 s ago is not, with its time left clamped to 0.
        assertTrue(parse(Msg.skill(Msg.EMBER_ATTRIBUTION, "a", "ann", 60, "embers").sentAt(now - 30000)).shouldPin());
        ParsedMessage old = parse(Msg.skill(Msg.EMBER_ATTRIBUTION, "b", "ann", 60, "embers").sentAt(now - 61000));
        assertFalse(old.shouldPin());
        assertEquals(0, old.getTimeLeftToBePinned());
        // A negative sentAt never pins.
        assertFalse(parse(Msg.skill(Msg.EMBER_STICKER, "c", "ann", 60, "embers").sentAt(-1)).shouldPin());
        // 12.9 s have passed out of 30, which leaves 17.1 s and comes back as 18.
        assertEquals(18, ChatMessageUtil.getMessageDurationLeft(now - 12900, 30));

        ChatModel model = new ChatModel();
        // Of three history messages, only the recent ember attribution pins. The sparks
        // attribution and the 61 s old ember sticker are left out.
        model.addHistory(Msg.list(
                Msg.skill(Msg.EMBER_ATTRIBUTION, "pin", "ann", 60, "embers"),
                Msg.skill(Msg.ATTRIBUTION, "sparks", "ann", 60, "sparks"),
                Msg.skill(Msg.EMBER_STICKER, "old", "ann", 60, "embers").sentAt(now - 61000)));
        assertEquals(1, model.getPinnedMessageFromCurrentHistory().size());
        assertEquals("pin", model.getPinnedMessageFromCurrentHistory().get(0).getId());
        model.resetPinnedMessagesFromCurrentHistory();
        assertTrue(model.getPinnedMessageFromCurrentHistory().isEmpty());
    }

    @Test
    public void theChatModelUpdatesKnownIdsOnlyAndDropsInvalidMessages() {
        // Invalid messages, null entries and text that is not JSON are dropped without throwing.
        // updateMessages only replaces ids already known, so z is ignored. Adding a again replaces
        // its text in place, keeping the order a, b.
        ChatModel model = new ChatModel();
        model.addMessages(Msg.list(Msg.basic("a", "ann", "1"), Msg.basic("b", "bob", "2")));
        model.addMessages("[{\"type\":\"0\"}, null]");
        model.addMessages("not json");
        model.addHistory("not json");
        model.updateMessages(new IMessage[]{parse(Msg.basic("b", "bob", "two")), parse(Msg.basic("z", "zed", "?"))});
        model.addMessages(Msg.list(Msg.basic("a", "ann", "one")));
        List<String> texts = new ArrayList<>();
        for (IMessage message : model.getMessages()) {
            texts.add(message.getId() + ":" + ((RNChatElement.ChatElementText) message.getChatElements().get(0)).text);
        }
        assertEquals(Arrays.asList("a:one", "b:two"), texts);

        // Removal matches by id alone; the empty text does not matter.
        model.removeMessages(new IMessage[]{parse(Msg.basic("a", "ann", ""))});
        assertEquals(1, model.getMessages().size());
        model.removeAllMessages();
        assertTrue(model.getMessages().isEmpty());
        // Runs any pending main-looper work before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
