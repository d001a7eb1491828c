/*
 * Parses a chat message from JSON, builds its message view through a view holder, and measures
 * that view so Yoga can lay the node out at the message's real size. React props store the
 * message, badge URL, level and display flags on the node. The measure function, installed in the
 * constructor, binds all of these into the holder, measures the view, and returns the result.
 * Until messageJSON has arrived, measuring returns the size Yoga offers and getView returns null.
 */
package com.melnevan.beam.NativeViews.chatmessage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureOutput;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.chat.reduxdatatypes.ReduxChatDataTypes;
import com.melnevan.beam.chat.ui.MessageViewHolder;
import com.melnevan.beam.chat.ui.channelprogression.Badge;

public class ChatMessageViewShadowNode extends LayoutShadowNode {

    private static final String TAG = ChatMessageViewShadowNode.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private IMessage messageData;
    private MessageViewHolder.MessageViewHolderBase holder;
    private View view;
    private String badgeURL;
    private Level level;
    private Badge badge;
    private boolean shouldShowChannelProgression;
    private boolean shouldHideAvatar;

    ChatMessageViewShadowNode(ReactApplicationContext context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initMeasureFunction();
    }

    private final YogaMeasureFunction measureFunction =
            (node, width, widthMode, height, heightMode) -> {
                Log.i(TAG, "measure");
                if (messageData == null) {
                    Log.w(TAG, "message data is null");
                    return YogaMeasureOutput.make(width, height);
                }
                // The badge is created at most once, and only when progression is shown and a
                // level is known. Each holder that a new messageJSON builds gets it too.
                if (shouldShowChannelProgression && level != null && badge == null) {
                    badge = new Badge(context);
                    badge.generateBadgeBitmap(level);
                    // dirty is registered as the badge's observer callback, so a badge
                    // notification marks this node for layout again.
                    badge.registerObserver(this::dirty);
                }
                holder.setupBadge(badge);
                holder.setUpView(context, messageData, null, badgeURL, shouldHideAvatar);
                // The Yoga width is an upper bound and the height is unconstrained, so the view
                // wraps its content. For example, width 360 lets a short message measure narrower,
                // while a long one wraps within 360.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthMeasureSpec, heightMeasureSpec);
                // A measured dimension of zero falls back to what Yoga offered. For example, a
                // view measuring 0 by 48 against an offer of 360 by 100 reports 360 by 48.
                return YogaMeasureOutput.make(view.getMeasuredWidth() != 0 ? view.getMeasuredWidth() : width,
                        view.getMeasuredHeight() != 0 ? view.getMeasuredHeight() : height);
            };

    @ReactProp(name = "messageJSON")
    public void setMessageJSON(String messageJSON) {
        Log.w(TAG, "setMessageJSON" + messageJSON);

        // Each messageJSON replaces the data and builds a new holder and view for the message's
        // render type. A badge created earlier is kept and set on the new holder.
        messageData = ReduxChatDataTypes.ParsedMessage.deserialize(messageJSON);
        holder = MessageViewHolder.MessageViewHolderBase.createViewHolder(inflater, null, messageData.getRenderTypeValue());
        view = holder.itemView;
    }

    @ReactProp(name = "rawBadgeURL")
    public void setRawBadgeURL(String badgeURL) {
        this.badgeURL = badgeURL;
    }

    @ReactProp(name = "levelJson")
    public void setLevelJson(String levelJson) {
        // A new level does not rebuild a badge that already exists, because measuring creates the
        // badge only while it is null.
        level = Level.deserialize(levelJson);
    }

    @ReactProp(name = "shouldShowChannelProgression")
    public void setShouldShowChannelProgression(boolean shouldShowChannelProgression) {
        this.shouldShowChannelProgression = shouldShowChannelProgression;
    }

    @ReactProp(name = "shouldHideAvatar")
    public void setHideAvatar(boolean shouldHideAvatar) {
        this.shouldHideAvatar = shouldHideAvatar;
    }

    /**
     * Null until setMessageJSON has built a holder.
     */
    public View getView() {
        return view;
    }

    /**
     * Field initializers run before the constructor body, so measureFunction is already set when
     * the constructor calls this.
     */
    private void initMeasureFunction() {
        setMeasureFunction(measureFunction);
    }
}
