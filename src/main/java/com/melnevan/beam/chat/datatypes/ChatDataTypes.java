/*
 * Holds chat data types in a class that is never instantiated itself. SkillMetadata turns its
 * currency and cost into a drawable resource id through MessageStylingTier. Metadata flags me,
 * whisper and skill messages and may carry a SkillMetadata. ChatRenderType resolves integer codes
 * through a lookup that is built once, when the enum loads.
 */
package com.melnevan.beam.chat.datatypes;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public final class ChatDataTypes {
    /**
     * Throws even when reached through reflection, so the outer class acts only as a namespace for
     * its nested types.
     */
    private ChatDataTypes() {
        throw new AssertionError("This type shouldn't be instantiated.");
    }

    @SuppressWarnings("unused")
    public static class SkillMetadata {
        public final String skill_id;
        public final String skill_name;
        public final String execution_id;
        public final String icon_url;
        public final int cost;
        public final String currency;

        public SkillMetadata(String skill_id, String skill_name, String execution_id, String icon_url, int cost, String currency) {
            this.skill_id = skill_id;
            this.skill_name = skill_name;
            this.execution_id = execution_id;
            this.icon_url = icon_url;
            this.cost = cost;
            this.currency = currency;
        }

        /**
         * Only a currency equal to embers, ignoring case, picks a tier by cost. For example, 1250
         * embers gives TIER2 and 0 embers gives NONE, while any other currency yields the regular
         * NONE background.
         */
        public int getMessageStylingResId() {
            MessageStylingTier stylingTier = MessageStylingTier.NONE;
            if ("embers".equalsIgnoreCase(this.currency)) {
                stylingTier = MessageStylingTier.getTierByCost(this.cost);
            }

            return stylingTier.getStylingResId();
        }

        /**
         * Only logs skill id and name.
         * @return Skill name and id only.
         */
        @Override
        public String toString() {
            return "{" +
                    " skill_id:" + this.skill_id  +
                    ", skill_name:" + this.skill_name +
                    " }";
        }
    }

    @SuppressWarnings("unused")
    public static class Metadata {
        public final boolean me;
        public final boolean whisper;
        public final boolean is_skill;
        public final SkillMetadata skill;

        public Metadata(boolean me, boolean whisper, boolean is_skill, SkillMetadata skill) {
            this.me = me;
            this.whisper = whisper;
            this.is_skill = is_skill;
            this.skill = skill;
        }
    }

    public enum ChatRenderType {
        UNKNOWN(-1),
        /**
         * Gson matches these constants by their quoted codes. UNKNOWN has no code, so Gson reads
         * and writes it under its constant name.
         */
        @SerializedName("0")
        TEXT(0), @SerializedName("1")
        SKILL(1), @SerializedName("2")
        SKILL_ATTRIBUTION(2);

        /**
         * The static block fills this from every constant, including UNKNOWN under -1, so
         * getRenderType needs no scan of the values.
         */
        private static SparseArray<ChatRenderType> typeMap = new SparseArray<>();
        static {
            for (ChatRenderType renderType : ChatRenderType.values()) {
                typeMap.put(renderType.getRenderTypeValue(), renderType);
            }
        }

        private int value;
        ChatRenderType(int value) {
            this.value = value;
        }

        public int getRenderTypeValue() {
            return value;
        }

        @NonNull
        public static ChatRenderType getRenderType(int renderTypeValue) {
            // Codes with no constant, such as 7, miss the map and fall back to UNKNOWN, so the
            // result is never null.
            ChatRenderType renderType = typeMap.get(renderTypeValue);
            if (renderType == null) {
                renderType = UNKNOWN;
            }
            return renderType;
        }
    }
}
