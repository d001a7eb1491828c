/*
 * Holds the Gson-backed model of a parsed chat message. A shared Gson instance turns JSON into
 * ParsedMessage objects, each of which wraps ParsedMessageDetails, which in turn wraps user
 * content made of metadata and a list of chat elements. ParsedMessage exposes that data through
 * IMessage. Derived values (skill fields, styling tier, render type and converted RN chat
 * elements) are worked out on the first getter call and cached in transient fields. Skill values
 * come from the message metadata for sticker types and from the details' own skill field for other
 * types. Metadata and chat elements are polymorphic and are resolved by the custom deserializers
 * registered on the shared builder.
 */
package com.melnevan.beam.chat.reduxdatatypes;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.annotations.SerializedName;
import com.melnevan.beam.chat.ChatMessageUtil;
import com.melnevan.beam.chat.datatypes.ChatDataTypes;
import com.melnevan.beam.chat.datatypes.MessageStylingTier;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.datatypes.UserRoles;
import com.melnevan.beam.utils.GsonUtil;
import com.melnevan.beam.utils.HashCoder;
import com.melnevan.beam.utils.JavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static holder for the nested model types; the private constructor at the bottom of this block
 * makes instances impossible, even through reflection.
 */
public final class ReduxChatDataTypes {

    /**
     * Every type adapter has to be registered before create() in the static block below; an
     * adapter added to the builder afterwards would not reach parsedMessageGson.
     */
    private static final GsonBuilder parsedMessageGsonBuilder = new GsonBuilder();
    /**
     * Shared by ParsedMessage.deserialize and deserializeList; it carries the adapters for
     * abstract metadata, Redux chat elements and user roles, so parsing through a plain Gson would
     * not resolve those types.
     */
    private static final Gson parsedMessageGson;
    static {
        parsedMessageGsonBuilder.registerTypeAdapter( ParsedMessageMetadata.class, ParsedMessageMetadata.deserializer );
        parsedMessageGsonBuilder.registerTypeAdapter( ReduxChatElement.ChatElementBase.class, ReduxChatElement.ChatElementBase.deserializer );
        parsedMessageGsonBuilder.registerTypeAdapter( UserRoles.UserRole.class, UserRoles.UserRole.deserializer );
        parsedMessageGson = parsedMessageGsonBuilder.create();
    }

    /**
     * Sentinel for a missing send time; shouldPin treats a message carrying it as never pinnable.
     */
    private static final long NO_TIMESTAMP = -1;
    /**
     * Also serves as the "not yet computed" marker in ParsedMessage.skillCost, so a real cost of
     * zero is looked up again on every call.
     */
    private static final int NO_SKILL_COST = 0;

    private ReduxChatDataTypes() { throw new AssertionError( "This type shouldn't be instantiated." ); }

    /**
     * Top-level chat message; Gson fills the annotated fields from the keys "sentAt", "deleted"
     * and "message", plus "applauseCount" and "type".
     */
    public static class ParsedMessage implements IMessage {
        @SerializedName( "sentAt" )
        public final long sentAtTimestamp;
        @SerializedName( "deleted" )
        public final boolean isDeleted;
        public final int applauseCount;
        @SerializedName( "message" )
        public final ParsedMessageDetails details;

        /**
         * Transient fields are skipped by Gson and act as lazy caches; null (or zero for
         * skillCost) means the value has not been computed yet.
         */
        private transient List<RNChatElement.ChatElementBase> chatElements = null;
        public final MessageType type;
        private transient MessageStylingTier stylingTier = null;
        private transient ChatDataTypes.ChatRenderType renderType = null;
        private transient String skillName = null;
        private transient int skillCost = NO_SKILL_COST;
        private transient String skillCurrency = null;
        private transient String skillIcon = null;

        public ParsedMessage(MessageType type, long sentAtTimestamp, boolean isDeleted, int applauseCount, ParsedMessageDetails details) {
            this.type = type;
            this.sentAtTimestamp = sentAtTimestamp;
            this.isDeleted = isDeleted;
            this.applauseCount = applauseCount;
            this.details = details;
        }

        public static ParsedMessage deserialize(String jsonString) {
            return GsonUtil.deserializeJson(parsedMessageGson, jsonString, ParsedMessage.class);
        }

        public static ParsedMessage[] deserializeList(String jsonString) {
            return GsonUtil.deserializeJson(parsedMessageGson, jsonString, ParsedMessage[].class);
        }

        /**
         * A message whose JSON lacked the "message" object has null details, and every getter
         * below then falls back to an empty or zero value.
         */
        public boolean isValid() {
            return details != null;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        /**
         * Any missing link in the details, content and meta chain yields false rather than an
         * exception.
         */
        public boolean isMe() {
            return details != null &&
                   details.message != null &&
                   details.message.meta != null &&
                   details.message.meta.isMeCommand;
        }

        public boolean isWhisper() {
            return details != null &&
                   details.message != null &&
                   details.message.meta != null &&
                   details.message.meta.isWhisperCommand;
        }

        public String getId() {
            // Returns an empty string only when details is absent; a present details object can
            // still hold a null id.
            return details != null ? details.id : "";
        }

        public int getUserId() {
            return details != null ? details.userId : 0;
        }

        public String getUsername() {
            return details != null ? details.userName : "";
        }

        public String getUserAvatar() {
            return details != null ? details.userAvatarURL : "";
        }

        /**
         * Ember variants are types 3 and 4; only they get a cost-based styling tier in
         * getStylingTier.
         */
        public boolean isEmberChatMessage() {
            return type == MessageType.EMBER_ATTRIBUTION ||
                   type == MessageType.EMBER_STICKER;
        }

        @Override
        public boolean shouldPin() {
            // Example: a message parsed without "sentAt" but with the sentinel -1 is never pinned,
            // whatever its skill cost.
            return sentAtTimestamp != NO_TIMESTAMP && getTimeLeftToBePinned() > 0;
        }

        @Override
        public String getSkillName() {
            // The result is cached even when it is the empty fallback, so later calls never reach
            // details again.
            if (skillName == null) {
                skillName = details == null ? "" : details.getSkillName( type );
            }
            return skillName;
        }

        @Override
        public int getSkillCost() {
            // BASIC messages skip the lookup and always report 0. For other types, a looked-up
            // cost of 0 leaves the marker in place, so the lookup repeats but returns the same
            // value.
            if (skillCost == NO_SKILL_COST && MessageType.BASIC != type) {
                skillCost = details == null ? NO_SKILL_COST : details.getSkillCost( type );
            }
            return skillCost;
        }

        @Override
        public String getSkillCurrency() {
            if (skillCurrency == null) {
                skillCurrency = details == null ? "" : details.getSkillCurrency( type );
            }
            return skillCurrency;
        }

        @Override
        public String getSkillIconUrl() {
            if (skillIcon == null) {
                skillIcon = details == null ? "" : details.getSkillIconUrl( type );
            }
            return skillIcon;
        }

        @Override
        public long getTimestamp() {
            return sentAtTimestamp;
        }

        @Override
        public MessageStylingTier getStylingTier() {
            if (stylingTier == null) {
                // Non-ember messages are fixed at NONE, even if they carry a skill with a cost.
                if (this.isEmberChatMessage()) {
                    stylingTier = MessageStylingTier.getTierByCost( getSkillCost() );
                }
                else {
                    stylingTier = MessageStylingTier.NONE;
                }
            }
            return stylingTier;
        }

        @Override
        public int getMessageStylingResId() {
            MessageStylingTier baseEmberRank = this.getStylingTier();
            // A currency of "embers", matched case-insensitively, overrides the type-based tier.
            // For example, an ATTRIBUTION message has tier NONE, but with currency "Embers" and
            // cost 100 it is styled by getTierByCost(100).
            MessageStylingTier emberRank = "embers".equalsIgnoreCase( getSkillCurrency() ) ? MessageStylingTier.getTierByCost( getSkillCost() ) : baseEmberRank;
            return emberRank.getStylingResId();
        }

        @Override
        public int getRenderTypeValue() {
            if (renderType == null) {
                // The type must be non-null here, because a switch on a null enum throws
                // NullPointerException. Types not listed map to UNKNOWN.
                switch (type) {
                    case BASIC:
                        renderType = ChatDataTypes.ChatRenderType.TEXT;
                        break;
                    case ATTRIBUTION:
                    case EMBER_ATTRIBUTION:
                        renderType = ChatDataTypes.ChatRenderType.SKILL_ATTRIBUTION;
                        break;
                    case STICKER:
                    case EMBER_STICKER:
                        renderType = ChatDataTypes.ChatRenderType.SKILL;
                        break;
                    default:
                        renderType = ChatDataTypes.ChatRenderType.UNKNOWN;
                }
            }
            return renderType.getRenderTypeValue();
        }

        public List<UserRoles.UserRole> getUserRoles() {
            // Roles come back in the order produced by the UserRoles wrapper built inside details,
            // not in their raw JSON order.
            return details == null ? Collections.<UserRoles.UserRole>emptyList() : details.getSortedUserRoles();
        }

        public String getUserColor() {
            // Without details, the color of the plain USER role is used.
            return details == null ? UserRoles.UserRole.USER.getColor() : details.getUserColor();
        }

        public String getWhisperUsername() {
            // The whisper recipient is read from the details' "target" field.
            return details != null ? details.target : "";
        }

        @Override
        public List<RNChatElement.ChatElementBase> getChatElements() {
            // The conversion runs once. Elements for which createRNChatElement returns null are
            // dropped, and every later call returns the same cached list instance.
            if (chatElements == null) {
                chatElements = new ArrayList<>();
                List<ReduxChatElement.ChatElementBase> chatElems = null;
                if (details != null && details.message != null) {
                    chatElems = details.message.getMessage();
                }
                if (!JavaUtil.isNullOrEmpty( chatElems )) {
                    for (ReduxChatElement.ChatElementBase element : chatElems) {
                        RNChatElement.ChatElementBase rnElement = ReduxChatElement.createRNChatElement( element );
                        if (rnElement != null) {
                            chatElements.add( rnElement );
                        }
                    }
                }
            }
            return chatElements;
        }

        @Override
        public MessageType getType() {
            return type;
        }

        @Override
        public int getAscensionLevel() {
            return details == null ? 0 : details.userAscensionLevel;
        }

        /**
         * Cached hash in which 0 means "not computed"; a real hash of 0 is recomputed each call,
         * with the same result.
         */
        private transient int hashCode;
        @Override
        public boolean equals(@Nullable Object other) {
            boolean retVal = other == this;
            if (!retVal) {
                if (other instanceof ParsedMessage) {
                    ParsedMessage otherMsg = (ParsedMessage)other;
                    // Two messages are equal when their details match (by id) and their deleted
                    // flags agree, so a deleted copy of a message is not equal to the live one.
                    retVal = this.isDeleted == otherMsg.isDeleted && JavaUtil.objectsEqual( this.details, otherMsg.details );
                }
            }
            return retVal;
        }

        @Override
        public int hashCode() {
            if (hashCode == 0) {
                // Hashes the same two fields that equals compares, keeping equal messages in the
                // same hash bucket.
                hashCode = HashCoder.INITIAL_VALUE;
                hashCode = HashCoder.PRIME_FACTOR * hashCode + HashCoder.hashCode( this.details );
                hashCode = HashCoder.PRIME_FACTOR * hashCode + HashCoder.hashCode( this.isDeleted );
            }
            return hashCode;
        }

        @Override
        public String toString() {
            return "{ type:" + type +
                   ", sentAtTimestamp:" + sentAtTimestamp +
                   ", isDeleted:" + isDeleted +
                   ", applauseCount:" + applauseCount +
                   ", details:" + details + " }";
        }

        @Override
        public int getTimeLeftToBePinned() {
            // The remaining pin time depends on both the send time and the skill cost, so the
            // lazily computed cost feeds pinning as well as styling.
            return ChatMessageUtil.getMessageDurationLeft( sentAtTimestamp, getSkillCost() );
        }
    }

    public static class ParsedMessageDetails {
        public final String id;
        public final int channel;
        public final String target;
        @SerializedName( "user_id" )
        public final int userId;
        @SerializedName( "user_level" )
        public final int userLevel;
        @SerializedName( "user_name" )
        public final String userName;
        @SerializedName( "user_roles" )
        private List<UserRoles.UserRole> userRoles;
        @SerializedName( "user_avatar" )
        public final String userAvatarURL;
        @SerializedName( "user_ascension_level" )
        public final int userAscensionLevel;
        public final int applauseCount;
        public final ChatDataTypes.SkillMetadata skill;
        public final ParsedMessageUserGeneratedContent message;

        /**
         * Built on first use from userRoles by either getSortedUserRoles or getUserColor,
         * whichever runs first, and then shared by both.
         */
        private transient UserRoles sortedUserRoles = null;

        public ParsedMessageDetails(String id, int channel, String target, int userId, int userLevel, String userName, List<UserRoles.UserRole> userRoles,
                                    String userAvatarURL, int userAscensionLevel, int applauseCount, ChatDataTypes.SkillMetadata skill, ParsedMessageUserGeneratedContent message) {
            this.id = id;
            this.channel = channel;
            this.target = target;
            this.userId = userId;
            this.userLevel = userLevel;
            this.userName = userName;
            this.userRoles = userRoles;
            this.userAvatarURL = userAvatarURL;
            this.userAscensionLevel = userAscensionLevel;
            this.applauseCount = applauseCount;
            this.skill = skill;
            this.message = message;
        }

        @NonNull
        List<UserRoles.UserRole> getSortedUserRoles() {
            if (sortedUserRoles == null) {
                sortedUserRoles = new UserRoles( this.userRoles );
            }
            return sortedUserRoles.getUserRoles();
        }

        String getUserColor() {
            if (sortedUserRoles == null) {
                sortedUserRoles = new UserRoles( this.userRoles );
            }
            return sortedUserRoles.color;
        }

        @NonNull
        String getSkillName(ReduxChatDataTypes.MessageType messageType) {
            String retVal = "";
            if (messageType == ReduxChatDataTypes.MessageType.STICKER || messageType == ReduxChatDataTypes.MessageType.EMBER_STICKER) {
                if (message != null && message.meta != null) {
                    retVal = ((ReduxChatDataTypes.SkillMessageMetadata)message.meta).getSkillName();
                }
            }
            else if (skill != null && !TextUtils.isEmpty( skill.skill_name )) {
                retVal = skill.skill_name;
            }
            return retVal;
        }

        /**
         * Same source split as getSkillName, falling back to NO_SKILL_COST when neither source is
         * present.
         */
        int getSkillCost(ReduxChatDataTypes.MessageType messageType) {
            int retVal = NO_SKILL_COST;
            if (messageType == ReduxChatDataTypes.MessageType.STICKER || messageType == ReduxChatDataTypes.MessageType.EMBER_STICKER) {
                if (message != null && message.meta != null) {
                    retVal = ((ReduxChatDataTypes.SkillMessageMetadata)message.meta).getSkillCost();
                }
            }
            else if (skill != null) {
                retVal = skill.cost;
            }
            return retVal;
        }

        @NonNull
        String getSkillCurrency(ReduxChatDataTypes.MessageType messageType) {
            // Non-sticker messages with an empty or missing currency return "", so the "embers"
            // check in getMessageStylingResId fails for them.
            String retVal = "";
            if (messageType == ReduxChatDataTypes.MessageType.STICKER || messageType == ReduxChatDataTypes.MessageType.EMBER_STICKER) {
                if (message != null && message.meta != null) {
                    retVal = ((ReduxChatDataTypes.SkillMessageMetadata)message.meta).getSkillCurrency();
                }
            }
            else if (skill != null && !TextUtils.isEmpty( skill.currency )) {
                retVal = skill.currency;
            }
            return retVal;
        }

        @NonNull
        String getSkillIconUrl(ReduxChatDataTypes.MessageType messageType) {
            // Same source split as the other skill getters; a missing or empty icon URL becomes
            // "".
            String retVal = "";
            if (messageType == ReduxChatDataTypes.MessageType.STICKER || messageType == ReduxChatDataTypes.MessageType.EMBER_STICKER) {
                if (message != null && message.meta != null) {
                    retVal = ((ReduxChatDataTypes.SkillMessageMetadata)message.meta).getSkillIconUrl();
                }
            }
            else if (skill != null && !TextUtils.isEmpty( skill.icon_url )) {
                retVal = skill.icon_url;
            }
            return retVal;
        }

        private transient int hashCode;
        @Override
        public boolean equals(@Nullable Object other) {
            boolean retVal = other == this;
            if (!retVal) {
                if (other instanceof ParsedMessageDetails) {
                    ParsedMessageDetails otherMsgDetails = (ParsedMessageDetails)other;
                    // Identity rests on the id alone; channel, user and content are not compared.
                    retVal = JavaUtil.stringsEqualCaseInsensitive( this.id, otherMsgDetails.id );
                }
            }
            return retVal;
        }

        @Override
        public int hashCode() {
            if (hashCode == 0) {
                hashCode = HashCoder.INITIAL_VALUE;
                // Lowercasing the id before hashing keeps the hash consistent with the
                // case-insensitive id comparison in equals.
                hashCode = HashCoder.PRIME_FACTOR * hashCode + HashCoder.hashCodeLowercase( this.id );
            }
            return hashCode;
        }

        @Override
        public String toString() {
            return "{ id:" + id +
                    ", channel:" + channel +
                    ", target:" + target +
                    ", userId:" + userId +
                    ", userLevel:" + userLevel +
                    ", userName:" + userName +
                    ", userRoles:" + userRoles +
                    ", userAvatarURL:" + userAvatarURL +
                    ", userAscensionLevel:" + userAscensionLevel +
                    ", applauseCount:" + applauseCount +
                    ", skill:" + skill +
                    ", message:" + message + " }";
        }
    }

    /**
     * User-written part of a message: the command and skill metadata plus the chat elements.
     */
    public static class ParsedMessageUserGeneratedContent {
        public final ParsedMessageMetadata meta;
        /**
         * Private, but reachable from ParsedMessage.getChatElements through getMessage, since
         * nested classes share private access.
         */
        private final List<ReduxChatElement.ChatElementBase> message;

        public ParsedMessageUserGeneratedContent(ParsedMessageMetadata meta, List<ReduxChatElement.ChatElementBase> message) {
            this.meta = meta;
            this.message = message;
        }


        private List<ReduxChatElement.ChatElementBase> getMessage() {
            return JavaUtil.safeCopy( this.message );
        }

        @Override
        public String toString() {
            return "{ meta:" + meta +
                    ", message:" + message + " }";
        }
    }

    /**
     * Abstract, so Gson cannot build it directly; the registered deserializer below picks the
     * concrete subclass.
     */
    public static abstract class ParsedMessageMetadata {
        @SerializedName( "whisper" )
        public final boolean isWhisperCommand;
        @SerializedName( "me" )
        public final boolean isMeCommand;
        @SerializedName( "isCensored" )
        public final boolean isCensored;
        @SerializedName( "is_skill" )
        public final boolean isSkill;

        public ParsedMessageMetadata(boolean isWhisperCommand, boolean isMeCommand, boolean isCensored, boolean isSkill) {
            this.isWhisperCommand = isWhisperCommand;
            this.isMeCommand = isMeCommand;
            this.isCensored = isCensored;
            this.isSkill = isSkill;
        }

        // Metadata carrying an "is_skill" key is read as skill metadata, anything else as basic metadata.
        public static JsonDeserializer<ParsedMessageMetadata> deserializer = (json, typeOfT, context) -> {
            // Only the presence of the key counts, so "is_skill": false still selects
            // SkillMessageMetadata. The meta value must be a JSON object, or getAsJsonObject
            // throws.
            Class classToUse = json.getAsJsonObject().has( "is_skill" ) ? ReduxChatDataTypes.SkillMessageMetadata.class : ReduxChatDataTypes.BasicMessageMetadata.class;
            // Delegating with a concrete class avoids recursion, because the adapter is registered
            // only for the abstract base type.
            return context.deserialize( json, classToUse );
        };

        /**
         * Lets callers tell the two kinds apart; instanceof BasicMessageMetadata is true for both,
         * since the skill kind extends the basic one.
         */
        public abstract MetaDataType getType();

        public enum MetaDataType {
            BASIC,
            SKILL;
        }
    }

    public static class BasicMessageMetadata extends ParsedMessageMetadata {

        public BasicMessageMetadata(boolean isWhisperCommand, boolean isMeCommand, boolean isCensored, boolean isSkill) {
            super( isWhisperCommand, isMeCommand, isCensored, isSkill );
        }

        @Override
        public MetaDataType getType() {
            return MetaDataType.BASIC;
        }

        @Override
        public String toString() {
            return "{ isWhisperCommand:" + isWhisperCommand +
                   ", isMeCommand:" + isMeCommand +
                   ", isCensored:" + isCensored +
                   ", isSkill:" + isSkill + " }";
        }
    }

    /**
     * Extends the basic kind, so code that casts to BasicMessageMetadata also accepts skill
     * metadata.
     */
    public static class SkillMessageMetadata extends BasicMessageMetadata {
        public final ChatDataTypes.SkillMetadata skill;

        public SkillMessageMetadata(ChatDataTypes.SkillMetadata skill) {
            // Hard-codes the flags for direct construction. When Gson builds the object without a
            // no-args constructor, the flags come from the JSON instead.
            super( false, false, false, true );
            this.skill = skill;
        }

        @Override
        public MetaDataType getType() {
            return MetaDataType.SKILL;
        }

        @NonNull
        public String getSkillName() {
            return skill != null ? skill.skill_name : "";
        }

        public int getSkillCost() {
            // Falls back to NO_SKILL_COST when the metadata carries no skill object.
            return skill != null ? skill.cost : ReduxChatDataTypes.NO_SKILL_COST;
        }

        @NonNull
        public String getSkillCurrency() {
            return skill != null ? skill.currency : "";
        }

        @NonNull
        public String getSkillIconUrl() {
            return skill != null ? skill.icon_url : "";
        }

        @Override
        public String toString() {
            return "{ isWhisperCommand:" + isWhisperCommand +
                   ", isMeCommand:" + isMeCommand +
                   ", isCensored:" + isCensored +
                   ", isSkill:" + isSkill +
                   ", skill:" + skill + " }";
        }
    }

    public enum MessageType {
        @SerializedName( "0" ) BASIC( 0 ),
        @SerializedName( "1" ) ATTRIBUTION( 1 ),
        @SerializedName( "2" ) STICKER( 2 ),
        @SerializedName( "3" ) EMBER_ATTRIBUTION( 3 ),
        @SerializedName( "4" ) EMBER_STICKER( 4 );

        /**
         * Filled in the static block from values(), keyed by each constant's int value.
         */
        private static SparseArray<MessageType> typeMap = new SparseArray<>();
        static {
            for (MessageType value : values()) {
                typeMap.put( value.getValue(), value );
            }
        }

        private int value;
        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nullable
        public static MessageType getMessageType(int value) {
            // Returns null for any number without a constant, for example 5 or -1.
            return typeMap.get( value );
        }
    }

}
