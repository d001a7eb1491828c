/*
 * Builds RecyclerView holders that draw chat messages as styled spannable text, with one holder
 * class for each render type: plain text, skill use and skill attribution. The adapter gets a
 * holder from createViewHolder using the integer view type, then calls setUpView on each bind.
 * Each subclass first runs the base setUpView for the avatar and tap handling. It then fills a
 * SpannableStringBuilder through ChatUtil helpers in a fixed order: username and badge, the
 * optional progression badge, then the content. Deletion is shown by striking through the finished
 * text with checkDeleted, and a progression badge appears only if setupBadge ran before setUpView.
 */
package com.melnevan.beam.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevan.beam.MainApplication;
import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ChatUtil;
import com.melnevan.beam.chat.datatypes.ChatDataTypes;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.chat.ui.channelprogression.Badge;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.ui.CustomTypefaceTextView;

import java.text.NumberFormat;
import java.util.Locale;

public class MessageViewHolder {
    /**
     * The arrow and trailing space set the whisper target apart from the username before it; a
     * target "sam" becomes "-> sam ".
     */
    private static final String CHAT_WHISPER_DISPLAY_FORMAT = "-> %s ";
    /**
     * The %s stays in the cost text handed to ChatUtil.getTextWithIcon along with the currency
     * icon string; only the ember format puts a space between it and the number.
     */
    private static final String EMBER_COST_ICON_FORMAT = "%s ";
    private static final String SPARK_COST_ICON_FORMAT = "%s";
    /**
     * Adds the requested pixel size to the skill icon URL as query parameters; for URL u and size
     * 60 this gives u?width=60&height=60.
     */
    private static final String SKILL_IMAGE_URL_FORMAT = "%s?width=%d&height=%d";
    /**
     * This value and the ember size below are passed through ChatUtil.getPixelValue before use, so
     * ember skills get the larger image.
     */
    private static final int SKILL_IMAGE_SIZE = 60;
    private static final int SKILL_IMAGE_SIZE_EMBER = 100;

    /**
     * Shared holder state: the root frame, avatar and main text view found in every layout, plus
     * the accessibility description and optional progression badge that subclasses read or fill
     * during setUpView.
     */
    public static class MessageViewHolderBase extends RecyclerView.ViewHolder {
        FrameLayout messageRoot;
        ImageView avatar;
        CustomTypefaceTextView messageContentTextView;
        String contentDescription;
        @Nullable
        Badge channelProgressionBadge;

        MessageViewHolderBase(View view) {
            super(view);
            messageRoot = view.findViewById(R.id.message_root);
            avatar = view.findViewById(R.id.message_avatar);
            messageContentTextView = view.findViewById(R.id.message_content_text);
        }

        /**
         * Turns the adapter's integer view type into a ChatRenderType and inflates the matching
         * layout with attachToRoot false, because RecyclerView attaches holder views itself.
         */
        public static MessageViewHolderBase createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View view;
            ChatDataTypes.ChatRenderType renderType = ChatDataTypes.ChatRenderType.getRenderType(viewType);

            switch (renderType) {
                case TEXT:
                    view = inflater.inflate(TextMessageViewHolder.LAYOUT_ID, parent, false);
                    return new TextMessageViewHolder(view);
                case SKILL:
                    view = inflater.inflate(SkillMessageViewHolder.LAYOUT_ID, parent, false);
                    return new SkillMessageViewHolder(view);
                case SKILL_ATTRIBUTION:
                    view = inflater.inflate(AttributionMessageViewHolder.LAYOUT_ID, parent, false);
                    return new AttributionMessageViewHolder(view);
                default:
                    return new MessageViewHolderBase(null);
            }
        }

        /**
         * The badge stays on this holder across rebinds until it is replaced, so passing null
         * clears it for the next bind.
         */
        public void setupBadge(@Nullable Badge progressionBadge) {
            channelProgressionBadge = progressionBadge;
        }

        /**
         * The avatar is hidden only for BASIC messages when hideAvatar is set, and every other
         * case goes through ChatUtil.setAvatarView. The click listener captures this message, so
         * each bind replaces the previous listener and a tap reports the message bound now. A null
         * listener turns taps into a no-op.
         */
        public void setUpView(Context context, IMessage message, ChatBox.MessageEventListener messageListener, String badgeURL, boolean hideAvatar) {
            if (hideAvatar && message.getType() == ReduxChatDataTypes.MessageType.BASIC) {
                avatar.setVisibility(View.GONE);
            }
            else {
                ChatUtil.setAvatarView(message, avatar);
            }

            messageContentTextView.setOnClickListener((view) -> {
                if (messageListener != null) {
                    messageListener.onMessagePressed(message);
                }
            });
        }

        /**
         * setBackground can swap in the drawable's own padding, so the current padding is saved
         * first and restored after, keeping the row's spacing the same whatever style is applied.
         */
        void setBackground(int styleResId) {
            int paddingLeft = messageRoot.getPaddingLeft();
            int paddingRight = messageRoot.getPaddingRight();
            int paddingTop = messageRoot.getPaddingTop();
            int paddingBottom = messageRoot.getPaddingBottom();

            Drawable drawable = MainApplication.Resources.getDrawable(styleResId);
            messageRoot.setBackground(drawable);

            messageRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        /**
         * Changes and returns the same builder; the strikethrough spans the whole text, so on a
         * full line it also covers the username and badges.
         */
        SpannableStringBuilder checkDeleted(boolean isDeleted, SpannableStringBuilder message) {
            if (isDeleted) {
                message.setSpan(new StrikethroughSpan(), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return message;
        }
    }

    public static class TextMessageViewHolder extends MessageViewHolderBase {

        static final int LAYOUT_ID = R.layout.chat_text_message;

        TextMessageViewHolder(View view) {
            super(view);
        }

        @Override
        public void setUpView(Context context, IMessage message, ChatBox.MessageEventListener messageListener, String badgeURL, boolean hideAvatar) {
            super.setUpView(context, message, messageListener, badgeURL, hideAvatar);

            // A message without a username shows blank text and skips all other content.
            if (TextUtils.isEmpty(message.getUsername())) {
                messageContentTextView.setText("");
                return;
            }

            SpannableStringBuilder messageContentBuilder = new SpannableStringBuilder();
            messageContentBuilder = ChatUtil.addUsernameAndBadge(context, messageContentBuilder, message, badgeURL, messageListener);

            if (channelProgressionBadge != null) {
                messageContentBuilder = ChatUtil.addProgressionBadge(context, messageContentBuilder, channelProgressionBadge);
            }

            if (message.isWhisper()) {
                // Locale.US keeps the formatting independent of the device locale. The colour span
                // covers exactly the appended text: appending the 7-character "-> sam " to a
                // 10-character builder gives length 17 and a span over 10..17.
                String whisperUser = String.format(Locale.US, CHAT_WHISPER_DISPLAY_FORMAT, message.getWhisperUsername());
                messageContentBuilder.append(whisperUser);
                messageContentBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), messageContentBuilder.length() - whisperUser.length(),
                        messageContentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Separates the prefix from the content; the start index is taken after this space, so
            // the whisper colour does not include it.
            messageContentBuilder.append(" ");

            // This marks where the message content starts, after the username
            int messageContentStartIndex = messageContentBuilder.length();
            // The builder returned by the helper is used from here on, and inline content is sized
            // to the text view's current text size in pixels.
            messageContentBuilder = ChatUtil.addMessageDisplayContent(context, messageContentBuilder, message,
                    (int) messageContentTextView.getTextSize(), messageListener);

            // Recorded before the hair space is appended, so the italic span stops at the end of
            // the content.
            int messageContentEnd = messageContentBuilder.length();

            // Check if it's a /me. This has special italics styling
            if (message.isMe()) {
                // The italic span starts at 0, so /me styling also covers the username, badges and
                // whisper target, not only the content.
                messageContentBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, messageContentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Trailing hair space after the italic text
                messageContentBuilder.append('\u200a');
            }
            else if (message.isWhisper()) {
                // Whispers get the whisper text colour
                messageContentBuilder.setSpan(
                        new ForegroundColorSpan(MainApplication.Resources.getColor(R.color.chat_whisper_text_color)),
                        messageContentStartIndex,
                        messageContentEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            messageContentTextView.setText(
                    checkDeleted(message.isDeleted(), messageContentBuilder),
                    TextView.BufferType.SPANNABLE
            );
        }
    }

    /**
     * Skill message: a username row, the cost with its currency icon, a sized skill image and an
     * optional comment that is shown only when the message has chat elements.
     */
    public static class SkillMessageViewHolder extends MessageViewHolderBase {

        static final int LAYOUT_ID = R.layout.chat_skill_message;

        CustomTypefaceTextView skillCost;
        LinearLayout userAndCommentView;
        ImageView skillImage;
        CustomTypefaceTextView usernameView;

        SkillMessageViewHolder(View view) {
            super(view);

            skillCost = view.findViewById(R.id.message_skill_cost);
            skillImage = view.findViewById(R.id.message_content_skill_image);
            usernameView = view.findViewById(R.id.message_username);
            userAndCommentView = view.findViewById(R.id.message_main_content);
        }

        @Override
        public void setUpView(Context context, IMessage message, ChatBox.MessageEventListener messageListener, String badgeURL, boolean hideAvatar) {
            super.setUpView(context, message, messageListener, badgeURL, hideAvatar);
            // A skill message has a comment only when it has chat elements; this flag drives the
            // comment view's visibility and the row gravity below.
            boolean messageVisible = !JavaUtil.isNullOrEmpty(message.getChatElements());

            SpannableStringBuilder messageContentBuilder = new SpannableStringBuilder();
            messageContentBuilder = ChatUtil.addUsernameAndBadge(context, messageContentBuilder, message, badgeURL, messageListener);

            if (channelProgressionBadge != null) {
                messageContentBuilder = ChatUtil.addProgressionBadge(context, messageContentBuilder, channelProgressionBadge);
            }
            messageContentBuilder.append(" ");
            usernameView.setText(messageContentBuilder, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod lets the clickable spans in this text receive taps.
            usernameView.setMovementMethod(LinkMovementMethod.getInstance());

            // Cost text is the icon format followed by the locale-formatted cost; in a US locale
            // an ember cost of 1500 gives "%s 1,500" and a spark cost gives "%s1,500".
            SpannableStringBuilder skillCostWithIcon = ChatUtil.getTextWithIcon(
                    (message.isEmberChatMessage() ? EMBER_COST_ICON_FORMAT : SPARK_COST_ICON_FORMAT) +
                            NumberFormat.getInstance().format(message.getSkillCost()),
                    context.getString(ChatUtil.getCurrencyIconResId(message.getSkillCurrency())),
                    new ChatUtil.SkillCostIconSpan(context));

            skillCost.setText(checkDeleted(message.isDeleted(), skillCostWithIcon));
            // The layout params are changed in place, so requestLayout is needed for the new size
            // to take effect. The same pixel size goes into the image URL, so the loaded image
            // matches the view.
            int imageSize = ChatUtil.getPixelValue(message.isEmberChatMessage() ? SKILL_IMAGE_SIZE_EMBER : SKILL_IMAGE_SIZE);
            skillImage.getLayoutParams().height = imageSize;
            skillImage.getLayoutParams().width = imageSize;
            skillImage.requestLayout();

            ChatUtil.loadImageWithoutOption(String.format(Locale.US, SKILL_IMAGE_URL_FORMAT, message.getSkillIconUrl(),
                    imageSize, imageSize), imageSize, imageSize, skillImage);

            // The accessibility text joins its parts with no separators; the comment text is added
            // later only when it is shown.
            contentDescription = message.getUsername() + ChatBoxViewManager.getInstance().getSkillAttributionLocString()
                    + message.getSkillCost() + message.getSkillCurrency() + message.getSkillName();

            messageContentTextView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
            // The cast assumes this view sits in a LinearLayout. Gravity is set in both branches
            // on every bind, so a recycled holder never keeps the previous message's value.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userAndCommentView.getLayoutParams();

            if (messageVisible) {
                // With a comment the name row aligns to the top; without one it centres
                // vertically.
                layoutParams.gravity = Gravity.TOP;

                // A fresh builder keeps the username spans, already set on usernameView, out of
                // the comment text.
                messageContentBuilder = ChatUtil.addMessageDisplayContent(context, new SpannableStringBuilder(),
                        message, (int) messageContentTextView.getTextSize(), messageListener);
                messageContentTextView.setText(checkDeleted(message.isDeleted(), messageContentBuilder));
                messageContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

                contentDescription += messageContentBuilder;
            }
            else {
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }

            // The background style comes from the message, and the base helper keeps the root's
            // padding.
            setBackground(message.getMessageStylingResId());
            itemView.setContentDescription(contentDescription);
        }
    }

    /**
     * Draws a single attribution line: username, badges, the localized attribution phrase in
     * italics, the skill name shown as an inline icon when cached, and the cost. An optional
     * comment is shown below it.
     */
    public static class AttributionMessageViewHolder extends MessageViewHolderBase {

        static final int LAYOUT_ID = R.layout.chat_skill_attribution_message;

        CustomTypefaceTextView usernameAndAttribution;

        AttributionMessageViewHolder(View view) {
            super(view);
            usernameAndAttribution = view.findViewById(R.id.message_user_and_attribution);
        }

        @Override
        public void setUpView(Context context, IMessage message, ChatBox.MessageEventListener messageListener, String badgeURL, boolean hideAvatar) {
            super.setUpView(context, message, messageListener, badgeURL, hideAvatar);
            boolean messageVisible = !JavaUtil.isNullOrEmpty(message.getChatElements());

            SpannableStringBuilder primaryMessage = new SpannableStringBuilder();
            primaryMessage = ChatUtil.addUsernameAndBadge(context, primaryMessage, message, badgeURL, messageListener);

            if (channelProgressionBadge != null) {
                primaryMessage = ChatUtil.addProgressionBadge(context, primaryMessage, channelProgressionBadge);
            }

            primaryMessage.append(" ");
            // The text size in pixels sets both the size requested in the icon URL and the icon's
            // drawn bounds, so the icon scales with the text.
            int attrSize = (int) usernameAndAttribution.getTextSize();
            // Marks where the attribution phrase starts; a 12-character prefix and a 6-character
            // phrase give an italic span over 12..18.
            int index = primaryMessage.length();
            String attributionTo = ChatBoxViewManager.getInstance().getSkillAttributionLocString() + " ";

            primaryMessage.append(attributionTo);
            primaryMessage.setSpan(new StyleSpan(Typeface.ITALIC), index, index + attributionTo.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            String requestImageUrl = String.format(Locale.US, SKILL_IMAGE_URL_FORMAT, message.getSkillIconUrl(), attrSize, attrSize);
            // getImage is given a fallback URL but can still return null; in that case the skill
            // name is written as plain text.
            Bitmap cachedImage = ChatBoxViewManager.getInstance().getImage(requestImageUrl,
                    ChatUtil.UNKNOWN_IMAGE_DEFAULT_URL);

            if (cachedImage != null) {
                // An ImageSpan draws the icon in place of the characters it covers, so the skill
                // name stays in the string for the span while the icon replaces it on screen, at
                // attrSize square.
                ImageSpan img = new ImageSpan(context, cachedImage, ImageSpan.ALIGN_BASELINE);
                img.getDrawable().setBounds(0, 0, attrSize, attrSize);
                index = primaryMessage.length();
                primaryMessage.append(message.getSkillName());
                primaryMessage.setSpan(img, index, primaryMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                primaryMessage.append(message.getSkillName());
            }

            // Separates the skill name or icon from the cost.
            primaryMessage.append(", ");

            SpannableStringBuilder skillCost = ChatUtil.getTextWithIcon(
                    (message.isEmberChatMessage() ? EMBER_COST_ICON_FORMAT : SPARK_COST_ICON_FORMAT) +
                            NumberFormat.getInstance().format(message.getSkillCost()),
                    context.getString(ChatUtil.getCurrencyIconResId(message.getSkillCurrency())),
                    new ChatUtil.SkillCostIconSpan(context));
            primaryMessage.append(skillCost);

            // The strikethrough covers the whole attribution line, including the username and
            // cost.
            usernameAndAttribution.setText(checkDeleted(message.isDeleted(), primaryMessage), TextView.BufferType.SPANNABLE);
            usernameAndAttribution.setMovementMethod(LinkMovementMethod.getInstance());
            contentDescription =
                    message.getUsername() + ChatBoxViewManager.getInstance().getSkillAttributionLocString() + message.getSkillCost()
                            + message.getSkillCurrency()
                            + message.getSkillName();

            // Unlike the skill holder, no row gravity changes here; only the comment view's
            // visibility depends on whether the message has chat elements.
            if (messageVisible) {
                messageContentTextView.setVisibility(View.VISIBLE);
                SpannableStringBuilder messageContentBuilder = ChatUtil.addMessageDisplayContent(context, new SpannableStringBuilder(),
                        message, (int) messageContentTextView.getTextSize(), messageListener);
                messageContentTextView.setText(checkDeleted(message.isDeleted(), messageContentBuilder));
                messageContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentDescription += messageContentBuilder;
            } else {
                messageContentTextView.setVisibility(View.GONE);
            }

            setBackground(message.getMessageStylingResId());
            itemView.setContentDescription(contentDescription);
        }
    }
}
