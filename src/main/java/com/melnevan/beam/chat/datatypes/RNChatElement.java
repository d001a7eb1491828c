/*
 * Models the chat elements handed to React Native: a typed base class, the text, emoticon, link
 * and tag subclasses, and the enums that tag them. The base class's Gson deserializer builds the
 * right subclass from JSON. It first reads only the elementType field, then deserializes the whole
 * object again as the matching subclass. Each subclass constructor fixes its own element type, so
 * elements built in code carry the type of their class.
 */
package com.melnevan.beam.chat.datatypes;

import android.text.TextUtils;

import com.google.gson.JsonDeserializer;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * This data class represents a chat element that is passed into React Native.
 */
public class RNChatElement {
    /**
     * The quoted codes let Gson read elementType values 0 to 6. getType is the integer lookup and
     * returns null for a value with no constant, such as 7.
     */
    public enum ChatElementType {
        @SerializedName("0") UNKNOWN(0),
        @SerializedName("1") TEXT(1),
        @SerializedName("2") EMOTICON(2),
        @SerializedName("3") LINK(3),
        @SerializedName("4") TAG(4),
        @SerializedName("5") INASPACESUIT(5),
        @SerializedName("6") IMAGE(6);

        private static Map<Integer, ChatElementType> map = new HashMap<>();
        static {
            for (ChatElementType elementType : ChatElementType.values()) {
                map.put(elementType.getValue(), elementType);
            }
        }
        private ChatElementType(int value) {this.value = value;}
        private int value;
        public int getValue() {return this.value;}
        public static ChatElementType getType(int value) {return map.get(value);}
    }

    /**
     * Base Chat Element.
     */
    public static class ChatElementBase {
        /**
         * Custom deserializer for different ChatElement extending classes.
         */
        public static JsonDeserializer<ChatElementBase> deserializer = (jsonElement, type, jsonDeserializationContext) -> {
            ChatElementBase chatElement = null;
            // getAsJsonObject requires the element to be a JSON object; Gson throws
            // IllegalStateException otherwise. Only the elementType field is read at this point,
            // to choose the target class.
            ChatElementType chatElementType = jsonDeserializationContext.deserialize(jsonElement.getAsJsonObject().get("elementType"),
                    ChatElementType.class);
            // Unknown or missing element types are not deserialized
            if (chatElementType == null) {
                return null;
            }
            // Only TEXT, EMOTICON, LINK and TAG have a case. UNKNOWN, INASPACESUIT and IMAGE fall
            // through with chatElement still null, so those elements also come back as null.
            switch (chatElementType) {
                case TEXT:
                    chatElement = jsonDeserializationContext.deserialize(jsonElement, ChatElementText.class);
                    break;
                case EMOTICON:
                    chatElement = jsonDeserializationContext.deserialize(jsonElement, ChatElementEmoticon.class);
                    break;
                case LINK:
                    chatElement = jsonDeserializationContext.deserialize(jsonElement, ChatElementLink.class);
                    break;
                case TAG:
                    chatElement = jsonDeserializationContext.deserialize(jsonElement, ChatElementTag.class);
                    break;
            }
            return chatElement;
        };

        public final ChatElementType elementType;
        public ChatElementBase(ChatElementType elementType) {
            this.elementType = elementType;
        }
    }

    /**
     * Chat Element that is plain text.
     */
    public static class ChatElementText extends ChatElementBase {
        public final String text;
        public ChatElementText(String text) {
            super(ChatElementType.TEXT);
            this.text = text;
        }
    }

    public enum EmoticonSource {
        SUBSCRIBER, USER, BUILTIN, UNKNOWN
    }

    /**
     * Representation of an emoji.
     */
    public static class Emoticon {
        /**
         * Formats pack, x and y into a key; for example, pack party with x 24 and y 48 gives
         * party-24-48.
         */
        private static final String IMAGE_FORMATTER = "%s-%d-%d";
        public final String url;
        public final EmoticonSource source;
        public final String pack;
        public final String name;
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        public Emoticon(String url, EmoticonSource source, String pack, String name, int x, int y, int width, int height) {
            this.url = url;
            this.source = source;
            this.pack = pack;
            this.name = name;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns null when pack is null or empty, so an emoticon without a pack has no cropped
         * image key. Width, height and name are not part of the key, so two emoticons with the
         * same pack and position share one key.
         */
        public String getCroppedImageKey() {
            return TextUtils.isEmpty(this.pack) ? null : String.format(IMAGE_FORMATTER, this.pack, this.x, this.y);
        }
    }

    /**
     * Chat Element that is emote.
     */
    public static class ChatElementEmoticon extends ChatElementBase {
        public final Emoticon emoticon;
        public ChatElementEmoticon(Emoticon emote) {
            super(ChatElementType.EMOTICON);
            emoticon = emote;
        }
    }

    /**
     * Chat Element that is hyperlink.
     */
    public static class ChatElementLink extends ChatElementBase {
        public final String url;
        public final String text;
        public ChatElementLink(String url, String text) {
            super(ChatElementType.LINK);
            this.url = url;
            this.text = text;
        }
    }

    /**
     * Chat element that is tag i.e. @username mention.
     */
    public static class ChatElementTag extends ChatElementBase {
        public final String text;
        public final String name;
        public final int id;
        public ChatElementTag(String text, String name, int id) {
            super(ChatElementType.TAG);
            this.text = text;
            this.name = name;
            this.id = id;
        }
    }
}
