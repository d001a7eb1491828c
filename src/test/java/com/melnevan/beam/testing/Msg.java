/*
 * Builds chat message JSON with Gson in the shape the ChatView module receives. The constructor
 * links root, details, meta and elements into one tree once. After that, each builder method only
 * writes into the matching object and returns the same Msg for chaining. Paid messages keep their
 * skill under meta for sticker types and under details otherwise. list wraps any number of roots
 * into one JSON array string.
 */
package com.melnevan.beam.testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A chat message as the JavaScript side sends it, built up field by field.
 */
public final class Msg {
    /**
     * Type codes go out as strings, which is how the message's type field holds them.
     */
    public static final String BASIC = "0";
    public static final String ATTRIBUTION = "1";
    public static final String STICKER = "2";
    public static final String EMBER_ATTRIBUTION = "3";
    public static final String EMBER_STICKER = "4";

    private final JsonObject root = new JsonObject();
    private final JsonObject details = new JsonObject();
    private final JsonObject meta = new JsonObject();
    private final JsonArray elements = new JsonArray();

    private Msg(String type, String id, String user) {
        root.addProperty("type", type);
        // Defaults to the current wall-clock time; sentAt overwrites it.
        root.addProperty("sentAt", System.currentTimeMillis());
        root.add("message", details);
        details.addProperty("id", id);
        // Every message starts with user id 100 and an empty role list until userId or roles
        // replaces them.
        details.addProperty("user_id", 100);
        details.addProperty("user_name", user);
        details.add("user_roles", new JsonArray());
        JsonObject content = new JsonObject();
        content.add("meta", meta);
        content.add("message", elements);
        details.add("message", content);
    }

    public static Msg of(String type, String id, String user) {
        return new Msg(type, id, user);
    }

    public static Msg basic(String id, String user, String text) {
        return new Msg(BASIC, id, user).text(text);
    }

    /**
     * A paid message: a skill of the given cost and currency, in metadata for stickers. Its icon
     * is served, as a failed image load makes chat rows refresh and load it again.
     */
    public static Msg skill(String type, String id, String user, int cost, String currency) {
        // Every skill icon points at the shared ImageServer, so building the first skill message
        // starts that server.
        Msg msg = new Msg(type, id, user);
        JsonObject skill = new JsonObject();
        skill.addProperty("skill_name", "Rocket");
        skill.addProperty("icon_url", ImageServer.shared().url("/skill.png"));
        skill.addProperty("cost", cost);
        skill.addProperty("currency", currency);
        // For example, an EMBER_STICKER gets meta.is_skill true and meta.skill, while an
        // EMBER_ATTRIBUTION gets details.skill and no is_skill flag.
        if (type.equals(STICKER) || type.equals(EMBER_STICKER)) {
            msg.meta.addProperty("is_skill", true);
            msg.meta.add("skill", skill);
        } else {
            msg.details.add("skill", skill);
        }
        return msg;
    }

    public Msg sentAt(long millis) {
        root.addProperty("sentAt", millis);
        return this;
    }

    public Msg deleted() {
        root.addProperty("deleted", true);
        return this;
    }

    public Msg userId(int userId) {
        details.addProperty("user_id", userId);
        return this;
    }

    public Msg roles(String... roles) {
        JsonArray array = new JsonArray();
        for (String role : roles) {
            array.add(role);
        }
        details.add("user_roles", array);
        return this;
    }

    public Msg avatar(String url) {
        details.addProperty("user_avatar", url);
        return this;
    }

    public Msg level(int level) {
        details.addProperty("user_ascension_level", level);
        return this;
    }

    public Msg whisperTo(String target) {
        details.addProperty("target", target);
        meta.addProperty("whisper", true);
        return this;
    }

    public Msg me() {
        meta.addProperty("me", true);
        return this;
    }

    public Msg skillIcon(String url) {
        // Looks in meta first, then in details, so it only works after skill; on a message with
        // neither, there is no object to write into.
        JsonObject skill = meta.has("skill") ? meta.getAsJsonObject("skill") : details.getAsJsonObject("skill");
        skill.addProperty("icon_url", url);
        return this;
    }

    public Msg text(String text) {
        return element("text", "text", text);
    }

    public Msg link(String url, String text) {
        return element("link", "url", url, "text", text);
    }

    /**
     * The numeric id is added after the string pairs, since add takes only strings.
     */
    public Msg tag(String text, String username, int id) {
        JsonObject tag = add("tag", "text", text, "username", username);
        tag.addProperty("id", id);
        return this;
    }

    /**
     * The one size is written as both width and height, so emoticon boxes are always square.
     */
    public Msg emoticon(String name, String source, String pack, int x, int y, int size) {
        JsonObject emoticon = add("emoticon", "text", name, "source", source, "pack", pack);
        JsonObject coords = new JsonObject();
        coords.addProperty("x", x);
        coords.addProperty("y", y);
        coords.addProperty("width", size);
        coords.addProperty("height", size);
        emoticon.add("coords", coords);
        return this;
    }

    public Msg element(String type, String... namesAndValues) {
        add(type, namesAndValues);
        return this;
    }

    /**
     * Elements are appended in call order, so text then link come out in that order. Names and
     * values are read in pairs, and an odd count throws.
     */
    private JsonObject add(String type, String... namesAndValues) {
        JsonObject element = new JsonObject();
        element.addProperty("type", type);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            element.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        elements.add(element);
        return element;
    }

    public String json() {
        return root.toString();
    }

    /** The JSON array of messages JavaScript passes to the ChatView module. */
    public static String list(Msg... messages) {
        // Adds each message's root as it stands at this call; the returned string does not change
        // if a Msg is edited afterwards.
        JsonArray array = new JsonArray();
        for (Msg message : messages) {
            array.add(message.root);
        }
        return array.toString();
    }
}
