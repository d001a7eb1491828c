/*
 * Models chat message parts as read from JSON with Gson, and converts them into RNChatElement
 * objects. A JSON object goes through ChatElementBase.deserializer, which reads its "type" field
 * as an ElementType and then has Gson bind the whole object as the matching subclass.
 * createRNChatElement later switches on that same type field and casts to the subclass to copy its
 * fields out. The type field and the runtime subclass must therefore agree. Image and inaspacesuit
 * elements convert to null.
 */
package com.melnevan.beam.chat.reduxdatatypes;

import androidx.annotation.Nullable;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melnevan.beam.chat.datatypes.RNChatElement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ReduxChatElement {

	/**
	 * Throwing here, not just hiding the constructor, makes even reflective construction fail, so
	 * the outer class stays a holder of static members only.
	 */
	private ReduxChatElement() {
		throw new AssertionError("This type shouldn't be instantiated.");
	}

	/**
	 * Each cast trusts element.type to match the runtime subclass, which the deserializer
	 * guarantees by choosing the subclass from that same type. A null element, IMAGE and
	 * IN_A_SPACE_SUIT all return null.
	 */
	public static RNChatElement.ChatElementBase createRNChatElement(ChatElementBase element) {
		if (element == null) {
			return null;
		}

		switch (element.type) {
		case TEXT:
			ChatElementText elementText = (ChatElementText) element;
			return new RNChatElement.ChatElementText(elementText.text);

		case EMOTICON:
			ChatElementEmoticon emoticon = (ChatElementEmoticon) element;
			// A null source from JSON keeps UNKNOWN. Note that the local BUILT_IN maps to BUILTIN
			// on the RN side.
			RNChatElement.EmoticonSource source = RNChatElement.EmoticonSource.UNKNOWN;
			if (emoticon.source != null) {
				switch (emoticon.source) {
				case USER: source = RNChatElement.EmoticonSource.USER; break;
				case BUILT_IN: source = RNChatElement.EmoticonSource.BUILTIN; break;
				case SUBSCRIBER: source = RNChatElement.EmoticonSource.SUBSCRIBER; break;
				}
			}
			// The URL is derived from source and pack, and the coordinates are flattened into four
			// ints.
			return new RNChatElement.ChatElementEmoticon(new RNChatElement.Emoticon(emoticon.getEmoticonUrl(), source,
					emoticon.pack, emoticon.text, emoticon.coordinates.x, emoticon.coordinates.y, emoticon.coordinates.width,
					emoticon.coordinates.height));

		case LINK:
			ChatElementLink elementLink = (ChatElementLink) element;
			return new RNChatElement.ChatElementLink(elementLink.url, elementLink.text);

		case TAG:
			ChatElementTag elementTag = (ChatElementTag) element;
			return new RNChatElement.ChatElementTag(elementTag.text, elementTag.username, elementTag.id);

		default: return null;
		}
	}

	public enum ElementType {
		@SerializedName("text") TEXT("text"),
		@SerializedName("emoticon") EMOTICON("emoticon"),
		@SerializedName("link") LINK("link"),
		@SerializedName("tag") TAG("tag"),
		@SerializedName("image") IMAGE("image"),
		@SerializedName("inaspacesuit") IN_A_SPACE_SUIT("inaspacesuit");

		private String value;
		/**
		 * Static fields of an enum initialize after all constants exist, so the loop below sees
		 * every value.
		 */
		private static Map<String, ElementType> typeMap = new HashMap<>();
		static {
			for (ElementType type : ElementType.values()) {
				typeMap.put(type.value, type);
			}
		}

		ElementType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Nullable
		public static ElementType getElementType(String value) {
			// The lookup is exact and case-sensitive: "tag" gives TAG, while "Tag" or any unlisted
			// string gives null.
			return typeMap.get(value);
		}
	}


	/**
	 * Gson turns a string not listed here into a null Source, which createRNChatElement maps to
	 * UNKNOWN.
	 */
	public enum Source {
		@SerializedName("subscriber") SUBSCRIBER,
		@SerializedName("user") USER,
		@SerializedName("builtin") BUILT_IN;
	}

	public static class Coordinates {
		public final int x;
		public final int y;
		public final int width;
		public final int height;

		public Coordinates(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "{ x:" + x + ", y:" + y + ", width:" + width + ", height:" + height + " }";
		}
	}

	public static class ChatElementBase {

		/**
		 * Each branch hands the whole object back to Gson, so the subclass also receives the type
		 * field its constructor would otherwise set.
		 */
		public static JsonDeserializer<ChatElementBase> deserializer = (json, typeOfT, context) -> {
			JsonObject jsonObject = json.getAsJsonObject();
			JsonElement typeElement = jsonObject.get("type");
			ElementType type = context.deserialize(typeElement, ElementType.class);
			// A missing or unlisted type gives no element.
			if (type == null) {
				return null;
			}

			switch (type) {
			case TEXT: return context.deserialize(json, ChatElementText.class);
			case EMOTICON: return context.deserialize(json, ChatElementEmoticon.class);
			case LINK: return context.deserialize(json, ChatElementLink.class);
			case TAG: return context.deserialize(json, ChatElementTag.class);
			case IMAGE: return context.deserialize(json, ChatElementImage.class);
			// IN_A_SPACE_SUIT is a known type but has no subclass, so it ends here with null.
			default: return null;
			}
		};

		public final ElementType type;

		public ChatElementBase(ElementType type) {
			this.type = type;
		}
	}

	public static class ChatElementText extends ChatElementBase {
		public final String data;
		public final String text;

		public ChatElementText(ElementType type, String data, String text) {
			super(type);
			this.data = data;
			this.text = text;
		}

		@Override
		public String toString() {
			return "{ type:" + type + ", data:" + data + ", text:" + text + " }";
		}
	}

	public static class ChatElementEmoticon extends ChatElementBase {
		public final String text;
		public final Source source;
		public final String pack;
		/**
		 * The JSON key is "coords", not the field name.
		 */
		@SerializedName("coords")
		public final Coordinates coordinates;

		public ChatElementEmoticon(ElementType type, String text, Source source, String pack, Coordinates coordinates) {
			super(type);
			this.text = text;
			this.source = source;
			this.pack = pack;
			this.coordinates = coordinates;
		}

		public String getEmoticonUrl() {
			if (this.source == Source.BUILT_IN) {
				// For a built-in emoticon, pack is a name put into a fixed URL pattern, e.g. pack
				// "smile" ends in "/smile.png". Locale.US keeps the formatting independent of the
				// device locale. For other sources, pack already holds the full URL.
				return String.format(Locale.US, "https://mixer.com/_latest/assets/emoticons/%s.png", this.pack);
			} else {
				return this.pack;
			}
		}

		@Override
		public String toString() {
			return "{ type:" + type + ", text:" + text + ", source:" + source + ", pack:" + pack +
					", coordinates:" + coordinates + " }";
		}
	}

	public static class ChatElementLink extends ChatElementBase {
		public final String url;
		public final String text;

		public ChatElementLink(ElementType type, String url, String text) {
			super(type);
			this.url = url;
			this.text = text;
		}

		@Override
		public String toString() {
			return "{ type:" + type + ", url:" + url + ", text:" + text + " }";
		}
	}


	public static class ChatElementTag extends ChatElementBase {
		public final String text;
		public final String username;
		public final int id;

		public ChatElementTag(ElementType type, String text, String username, int id) {
			super(type);
			this.text = text;
			this.username = username;
			this.id = id;
		}

		@Override
		public String toString() {
			return "{ type:" + type + ", text:" + text + ", username:" + username + ", id:" + id + " }";
		}
	}

	public static class ChatElementImage extends ChatElementBase {
		public final String data;
		public final String text;
		public final String url;

		public ChatElementImage(ElementType type, String data, String text, String url) {
			super(type);
			this.data = data;
			this.text = text;
			this.url = url;
		}

		@Override
		public String toString() {
			return "{ type:" + type + ", data:" + data + ", text:" + text + ", url:" + url + " }";
		}
	}
}
