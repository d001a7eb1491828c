/*
 * Builds styled chat lines in a SpannableStringBuilder and loads the images that sit beside them.
 * addMessageDisplayContent turns each message element into text, an emoticon image, a tinted link
 * or a clickable tag. addUsernameAndBadge inserts the clickable, colored username at the front and
 * appends staff and subscriber badge images at the end, while addProgressionBadge appends a badge
 * image; because badges are appended, the order of calls on a shared builder decides where they
 * land. The remaining helpers map a currency id to an icon string resource, convert dp to pixels,
 * load images through Glide, and supply typeface spans, including a baseline-shifted icon-font
 * span.
 */
package com.melnevan.beam.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.ReactContext;
import com.melnevan.beam.MainApplication;
import com.melnevan.beam.NativeViews.chatbox.ChatBoxViewManager;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.datatypes.UserRoles;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.chat.ui.ChatBox;
import com.melnevan.beam.chat.ui.channelprogression.Badge;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.Preconditions;
import com.melnevan.beam.utils.asynctask.ThreadManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class ChatUtil {
    private static final String TAG = ChatUtil.class.getSimpleName();

    /**
     * The currency constants are lowercase because getCurrencyIconResId lowercases its input
     * before matching it against them.
     */
    public static final String CURRENCY_SPARKS = "sparks";
    public static final String CURRENCY_EMBERS = "embers";

    /**
     * %1s sets a minimum width of one and is not an argument index, so a username is followed by
     * exactly one space and only an empty name gets padded.
     */
    public static final String CHAT_MESSAGE_DISPLAY_FORMAT = "%1s ";
    /**
     * Image spans cover this text so the image is drawn in its place; its length fixes the span
     * range, and the characters stay in the underlying string.
     */
    private static final String IMAGE_SPAN_PLACEHOLDER = "placeholder";
    private static final String MIXER_ASSETS_PATH = "fonts/MixerMDL2Assets.ttf";
    private static final String USERNAME_FONT_PATH = "fonts/segoeuib.ttf";

    /**
     * The three %d slots take the user id, then the width, then the height.
     */
    private static final String USER_AVATAR_IMAGE_URL_FORMAT = "https://mixer.com/api/v1/users/%d/avatar?w=%d&h=%d";
    public static final String UNKNOWN_AVATAR_IMAGE_URL = "https://mixer.com/_latest/assets/images/main/avatars/default.png";
    private static final String USER_AVATAR_RESIZE_URL_FORMAT = "%s?width=%d&height=%d";
    /**
     * setAvatarView builds this user id's avatar URL from the id itself instead of reading the
     * message's avatar field.
     */
    public static final int HYPEBOT_ID = 696;

    public static final String UNKNOWN_SUB_BADGE_URL = "https://mixer.com/_latest/assets/images/channel/chat/subscriber-badge-fallback.png";
    public static final String UNKNOWN_IMAGE_DEFAULT_URL = "https://mixer.com/_latest/assets/images/channel/default-thumbnail.jpg";

    /**
     * Avatar edge in pixels, used as both the width and the height of the Glide request.
     */
    public static final int AVATAR_DIMENSION = 64;

    /**
     * Read once when the class loads; getPixelValue multiplies by it.
     */
    private static final float DISPLAY_SCALE = MainApplication.Resources.getDisplayMetrics().density;

    /**
     * Badge edge in dp, converted through getPixelValue before use.
     */
    private static final int EMOTICON_SIZE = 14;

    /**
     * Appends each element of the message and a thin space after every one, including the last and
     * any empty text element that adds nothing else. emoticonSize is used as raw pixel bounds. A
     * null message or an empty element list returns the builder unchanged.
     */
    public static SpannableStringBuilder addMessageDisplayContent(Context context, SpannableStringBuilder builder,
                                                                  IMessage message, int emoticonSize,
                                                                  ChatBox.MessageEventListener listener) {
        if (message != null) {
            List<RNChatElement.ChatElementBase> elements = message.getChatElements();
            if (!JavaUtil.isNullOrEmpty(elements)) {
                for (RNChatElement.ChatElementBase element : elements) {
                    switch (element.elementType) {
                        case TEXT:
                            RNChatElement.ChatElementText textElement = (RNChatElement.ChatElementText)element;
                            if (!TextUtils.isEmpty(textElement.text)) {
                                String text = textElement.text;
                                // Trims and collapses each whitespace run to one space, so "  hi
                                // \n there " becomes "hi there".
                                builder.append(text.trim().replaceAll("\\s+", " "));
                            }
                            break;
                        case EMOTICON:
                            RNChatElement.ChatElementEmoticon emoticonTag = (RNChatElement.ChatElementEmoticon)element;
                            RNChatElement.Emoticon emoticon = emoticonTag.emoticon;

                            // A null bitmap falls back to the emoticon name as plain text.
                            Bitmap emoticonBitmap =
                                    ChatBoxViewManager.getInstance().getEmoticonBitmap(emoticon);
                            if (emoticonBitmap != null) {
                                ImageSpan emoticonSpan =
                                        new ImageSpan(context, emoticonBitmap, ImageSpan.ALIGN_BASELINE);
                                emoticonSpan.getDrawable()
                                            .setBounds(0, 0, emoticonSize, emoticonSize);

                                // The span covers exactly the appended name, so the image replaces
                                // those characters; EXCLUSIVE_EXCLUSIVE keeps the following thin
                                // space out of it.
                                int startIdx = builder.length();
                                builder.append(emoticon.name);
                                int endIdx = builder.length();

                                builder.setSpan(emoticonSpan, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                builder.append(emoticon.name);
                            }
                            break;
                        case LINK:
                            RNChatElement.ChatElementLink linkElement = (RNChatElement.ChatElementLink)element;
                            SpannableString linkText = new SpannableString(linkElement.text);

                            // Calling super keeps the default link styling, including the
                            // underline, before the color is overridden.
                            URLSpan urlSpan = new URLSpan(linkElement.url) {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(MainApplication.Resources.getColor(R.color.chat_link_text_color));
                                }
                            };

                            linkText.setSpan(urlSpan, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            builder.append(linkText);
                            break;
                        case TAG:
                            RNChatElement.ChatElementTag tagElement = (RNChatElement.ChatElementTag)element;
                            SpannableString tagText = new SpannableString(tagElement.text);

                            // Tag clicks report the tagged name and id rather than the message.
                            // Cancelling pending input events stops deferred events already queued
                            // for the view from firing after the tag has handled the tap.
                            ClickableSpan tagSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (listener != null) {
                                        listener.onUsernamePressed(tagElement.name, tagElement.id);
                                    }
                                    widget.cancelPendingInputEvents();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Skips super, so no default link color or underline is
                                    // applied; only the tag color shows.
                                    ds.setColor(MainApplication.Resources.getColor(R.color.chat_tag_text_color));
                                    ds.setUnderlineText(false);
                                }
                            };

                            tagText.setSpan(tagSpan, 0, tagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            builder.append(tagText);
                            break;
                    }
                    // Separate elements with a thin space
                    builder.append('\u2009');
                }
            }
        }
        return builder;
    }

    /**
     * Staff icon drawable scaled to a size×size pixel square and placed over the placeholder text.
     */
    private static SpannableString getSpannableImage(int size) {
        SpannableString spannableString = new SpannableString(IMAGE_SPAN_PLACEHOLDER);

        Drawable image = MainApplication.Resources.getDrawable(R.drawable.icon_staff);
        image.setBounds(0, 0, size, size);

        ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Inserts "name " at index 0, so any existing text and spans shift right. Badges are appended
     * to the end, so they follow the name only when the builder holds nothing else yet. The click
     * and typeface spans cover [0, name length) and leave the trailing space unstyled.
     */
    public static SpannableStringBuilder addUsernameAndBadge(Context context,
                                                             SpannableStringBuilder builder,
                                                             final IMessage item, String subscribeBadge,
                                                             ChatBox.MessageEventListener messageEventListener) {
        final String user = item.getUsername();

        // Add username
        String userDisplayName = String.format(CHAT_MESSAGE_DISPLAY_FORMAT, user);
        builder.insert(0, userDisplayName);

        if (item.getUserRoles().contains(UserRoles.UserRole.STAFF)) {
            int size = getPixelValue(EMOTICON_SIZE);
            builder.append(getSpannableImage(size));
            builder.append(" ");
        }

        // The badge is fetched from subscribeBadge with UNKNOWN_SUB_BADGE_URL as the fallback; if
        // no bitmap comes back, neither the badge nor its space is added.
        if (item.getUserRoles().contains(UserRoles.UserRole.SUBSCRIBER)) {
            int size = getPixelValue(EMOTICON_SIZE);
            Bitmap subBadge = ChatBoxViewManager.getInstance().getImage(subscribeBadge, UNKNOWN_SUB_BADGE_URL);
            if (subBadge != null) {
                builder.append(getSpannableImage(context, subBadge, size));
                builder.append(" ");
            }
        }

        // Make the username clickable
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (messageEventListener != null) {
                    // Passes the whole message to the listener rather than just the user.
                    messageEventListener.onMessagePressed(item);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only BASIC messages use the user's color string, and Color.parseColor throws
                // IllegalArgumentException on an unparsable value while drawing; every other type
                // draws white.
                ds.setColor(ReduxChatDataTypes.MessageType.BASIC == item.getType() ?
                        Color.parseColor(item.getUserColor()) : MainApplication.Resources.getColor(R.color.XboxWhite));
                ds.setUnderlineText(false);
            }
        };

        builder.setSpan(clickableSpan, 0, user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The typeface is created from assets on every call.
        builder.setSpan(new TypefaceSpan(Typeface.createFromAsset(context.getAssets(), USERNAME_FONT_PATH)), 0,
                user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns the builder untouched when the badge has no bitmap. Otherwise the image uses the
     * badge's own width and height, which need not be square, and is followed by a space.
     */
    public static SpannableStringBuilder addProgressionBadge(Context context,
                                                             SpannableStringBuilder builder,
                                                             Badge badge) {
        Bitmap image = badge.getBadgeBitmap();
        if (image == null) {
            return builder;
        }
        Size size = badge.getBadgeSize();

        SpannableString spannableString = new SpannableString(IMAGE_SPAN_PLACEHOLDER);

        ImageSpan span = new ImageSpan(context, image, ImageSpan.ALIGN_BASELINE);
        span.getDrawable().setBounds(0, 0, size.getWidth(), size.getHeight());
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.append(spannableString);

        // Add space between badge and text
        builder.append(" ");

        return builder;
    }

    /**
     * With a null image this returns the bare placeholder text with no span.
     */
    private static SpannableString getSpannableImage(Context context, Bitmap image, int size) {
        SpannableString spannableString = new SpannableString(IMAGE_SPAN_PLACEHOLDER);
        if (image != null) {
            ImageSpan span = new ImageSpan(context, image, ImageSpan.ALIGN_BASELINE);
            span.getDrawable().setBounds(0, 0, size, size);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns a string resource id. Null or empty input, "sparks" and any unknown id all give the
     * spark icon; "Embers" lowercases to "embers" and gives the ember icon.
     */
    public static int getCurrencyIconResId(String currencyId) {
        if (!TextUtils.isEmpty(currencyId)) {
            String currency = currencyId.toLowerCase(Locale.US);
            switch (currency) {
                case CURRENCY_SPARKS:
                    break;
                case CURRENCY_EMBERS:
                    return R.string.ic_ember;
            }
        }
        return R.string.ic_spark;
    }

    /**
     * Rounds half up: 14 dp at density 2.625 gives 36.75 + 0.5 = 37.25, which truncates to 37.
     */
    public static int getPixelValue(int dip) {
        return (int) (dip * DISPLAY_SCALE + 0.5);
    }

    /**
     * The bot id uses the id-based URL; otherwise a non-empty avatar gets size parameters
     * appended, so "a.png" becomes "a.png?width=64&height=64". Everything else uses the default
     * avatar.
     */
    public static void setAvatarView(IMessage message, ImageView imageView) {
        String url;
        if (message.getUserId() == HYPEBOT_ID) {
            url = String.format(Locale.US, USER_AVATAR_IMAGE_URL_FORMAT, HYPEBOT_ID, AVATAR_DIMENSION, AVATAR_DIMENSION);
        } else if (!TextUtils.isEmpty(message.getUserAvatar())) {
            url = String.format(Locale.US, USER_AVATAR_RESIZE_URL_FORMAT, message.getUserAvatar(), AVATAR_DIMENSION, AVATAR_DIMENSION);
        } else {
            url = UNKNOWN_AVATAR_IMAGE_URL;
        }
        loadAvatar(url, imageView);
    }

    /**
     * Circle-cropped at 64×64 pixels, with gamerpic_missing shown until the load finishes.
     */
    public static void loadAvatar(String url, @NonNull ImageView imageView) {
        Preconditions.nonNull(imageView);
        loadImage(url,
                AVATAR_DIMENSION,
                AVATAR_DIMENSION,
                RequestOptions.circleCropTransform()
                        .override(AVATAR_DIMENSION, AVATAR_DIMENSION)
                        .placeholder(R.drawable.gamerpic_missing),
                imageView);
    }

    /**
     * Passes null options, so loadImage sizes the request from width and height alone.
     */
    public static void loadImageWithoutOption(String url, int width, int height, @NonNull ImageView imageView) {
        Preconditions.nonNull(imageView);
        loadImage(url,
                width,
                height,
                null,
                imageView);
    }

    private static void loadImage(String url, int width, int height, RequestOptions options, @NonNull ImageView imageView) {
        // The view's context must be a ReactContext, or this cast throws ClassCastException.
        ReactContext reactContext = (ReactContext)imageView.getContext();
        Activity activity = reactContext.getCurrentActivity();
        // Skips the load when there is no live activity, since Glide refuses to start a load for a
        // destroyed activity.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // On the UI thread the load is asynchronous and default options are built from width
            // and height. Any other thread blocks on get() until the bitmap is ready and then sets
            // it on the view itself.
            if (Thread.currentThread() == ThreadManager.UIThread) {
                if (options == null) {
                    options = new RequestOptions().override(width, height);
                }
                Glide.with(activity).load(url).apply(options).into(imageView);

            } else {
                try {
                    RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap().load(url);
                    if(options != null) {
                        imageView.setImageBitmap(builder.apply(options).submit(width, height).get());
                    } else {
                        imageView.setImageBitmap(builder.submit(width, height).get());
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "loadImage - Activity context is invalid");
        }
    }

    /**
     * As a MetricAffectingSpan it applies the typeface during measuring as well as drawing, so
     * line widths match what is drawn. The subpixel flag is ORed in so existing paint flags
     * survive. The package-private no-arg constructor lets a subclass set the typeface itself.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        Typeface stringTypeface;

        TypefaceSpan() {
        }

        public TypefaceSpan(Typeface typeface) {
            stringTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(stringTypeface);
            ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(stringTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Replaces only the first "%s" in prefix with content carrying the given span. For example,
     * "Cost %s each" with "X" gives "Cost " + spanned "X" + " each", and any later "%s" stays
     * literal. A prefix without "%s" logs an error and yields an empty builder.
     */
    public static SpannableStringBuilder getTextWithIcon(String prefix, String content, Object object) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(object, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spanText = new SpannableStringBuilder();

        int index = prefix.indexOf("%s");
        if (index < 0) {
            Log.e(TAG, "getTextWithIcon - no arg placeholder");
            return spanText;
        }

        // Add prefix
        spanText.append(prefix, 0, index);
        // Insert the spanned content
        spanText.append(spannableString);
        // Add suffix
        spanText.append(prefix, index + 2, prefix.length());

        return spanText;
    }

    /**
     * Draws text in the icon font asset with its baseline moved 3 pixels down, since a positive
     * baselineShift lowers glyphs.
     */
    public static class SkillCostIconSpan extends TypefaceSpan {
        private final Context context;

        private static final float BASELINE_ADJUSTMENT=3.0f;

        public SkillCostIconSpan(Context context) {
            super();
            this.context=context;

            // Each span instance loads its own typeface from assets.
            stringTypeface = Typeface.createFromAsset(this.context.getAssets(), MIXER_ASSETS_PATH);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            updateBaseline(tp);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            super.updateMeasureState(p);
            updateBaseline(p);
        }

        private void updateBaseline(TextPaint tp) {
            // Applied in both the measure pass and the draw pass, so the layout reserves room for
            // the same shift that is drawn.
            tp.baselineShift=(int)(tp.baselineShift+BASELINE_ADJUSTMENT);
        }
    }
}
