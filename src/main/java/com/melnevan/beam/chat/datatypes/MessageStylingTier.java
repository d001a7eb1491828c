package com.melnevan.beam.chat.datatypes;

import com.melnevan.beam.R;

/**
 * Message styling tier.
 * NONE only has a regular chat background and no pinned message styling.
 * The TIER[1-4] enums all contain a message background resource id to be used in regular
 * chat messages, plus resource ids for background styling and progress bar
 * styling to be used for pinned messages.
 */
public enum MessageStylingTier {
    NONE(R.drawable.chat_item_regular_bkg),
    TIER1(R.drawable.chat_item_ember_tier1_bkg, R.drawable.chat_pinned_ember_tier1_bkg, R.drawable.progressbar_tier_low),
    TIER2(R.drawable.chat_item_ember_tier2_bkg, R.drawable.chat_pinned_ember_tier2_bkg, R.drawable.progressbar_tier_mid),
    /**
     * TIER2 and TIER3 share the mid progress bar drawable.
     */
    TIER3(R.drawable.chat_item_ember_tier3_bkg, R.drawable.chat_pinned_ember_tier3_bkg, R.drawable.progressbar_tier_mid),
    TIER4(R.drawable.chat_item_ember_tier4_bkg, R.drawable.chat_pinned_ember_tier4_bkg, R.drawable.progressbar_tier_high);

    private int stylingResId;
    private int pinnedStyleResId;
    private int pinnedProgressBarResId;
    /**
     * Used by NONE: the pinned ids stay 0 because NONE has no pinned styling.
     */
    MessageStylingTier(int stylingResId) {
        this(stylingResId, 0, 0);
    }

    private MessageStylingTier(int stylingResId, int pinnedStyleResId, int pinnedProgressBarResId) {
        this.stylingResId = stylingResId;
        this.pinnedStyleResId = pinnedStyleResId;
        this.pinnedProgressBarResId = pinnedProgressBarResId;
    }

    public int getStylingResId() {
        return this.stylingResId;
    }

    public int getPinnedStyleResId() {
        return this.pinnedStyleResId;
    }

    public int getPinnedProgressBarResId() {
        return this.pinnedProgressBarResId;
    }

    private static final int TIER_BASELINE = 1;
    private static final int TIER_2_COST = 1250;
    private static final int TIER_3_COST = 4950;
    private static final int TIER_4_COST = 24750;
    /**
     * Ranges are half-open, and each lower bound belongs to the higher tier. For example, 1249
     * gives TIER1, 1250 gives TIER2 and 24750 gives TIER4. A cost of 0 or below gives NONE.
     */
    public static MessageStylingTier getTierByCost(int skillCost) {
        if (skillCost >= TIER_BASELINE && skillCost < TIER_2_COST) {
            return MessageStylingTier.TIER1;
        } else if (skillCost >= TIER_2_COST && skillCost < TIER_3_COST) {
            return MessageStylingTier.TIER2;
        } else if (skillCost >= TIER_3_COST && skillCost < TIER_4_COST) {
            return MessageStylingTier.TIER3;
        } else if (skillCost >= TIER_4_COST) {
            return MessageStylingTier.TIER4;
        }

        return MessageStylingTier.NONE;
    }
}
