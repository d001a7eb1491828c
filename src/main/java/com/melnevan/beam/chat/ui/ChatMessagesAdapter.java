/*
 * Feeds chat messages to a RecyclerView. Each message's render type picks its view holder, and
 * binding sets the level badge, dims deleted messages, attaches a click listener and tags the row
 * view with its position. Badges are built once per ascension level and cached. While a badge
 * bitmap is pending, an observer later calls acceptUpdate, which redraws that row. Every list read
 * and write goes through updatingMessagesLock.
 */
package com.melnevan.beam.chat.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.chat.ui.channelprogression.Badge;
import com.melnevan.beam.chat.ui.channelprogression.ChatBoxBadgeBitmapObserver;
import com.melnevan.beam.utils.ui.RecyclerViewAdapterWithArray;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatMessagesAdapter extends RecyclerViewAdapterWithArray<IMessage, MessageViewHolder.MessageViewHolderBase>
                                 implements ChatBoxBadgeBitmapObserver.IUpdateConsumer {

    private static final String TAG = "ChatMessagesAdapter";
    private Context context;
    private LayoutInflater inflater;

    private ChatBox.MessageEventListener messageEventListener;
    private String badgeURL;

    /**
     * Maps a level number to its Level, filled only by setLevels.
     */
    private Map<Integer, Level> levels = new Hashtable<>();
    private boolean shouldShowChannelProgression = false;
    private boolean shouldHideAvatar = false;

    /**
     * Holds one Badge per level number, shared by every message at that level. setLevels clears it
     * so badges are rebuilt from the new Level data.
     */
    private Map<Integer, Badge> badgeCache = new Hashtable<>();

    /**
     * Lock guarding changes to and reads of the message list.
     */
    private final Object updatingMessagesLock;

    public ChatMessagesAdapter(Context context) {
        this.context = context;
        this.updatingMessagesLock = new Object();

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType, so render types and holder kinds must
        // correspond.
        return this.getDataItem(position).getRenderTypeValue();
    }

    @NonNull
    @Override
    public MessageViewHolder.MessageViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MessageViewHolder.MessageViewHolderBase.createViewHolder(this.inflater, parent, viewType);
    }

    /**
     * Example: with progression on and level 5 present in levels but not cached, a Badge is
     * created, starts generating its bitmap and is cached. An observer for this position is then
     * registered, and the holder gets the badge even before the bitmap is ready.
     */
    public void setBadgeToViewHolder(MessageViewHolder.MessageViewHolderBase holder, int level, int position) {
        // With channel progression off, the holder's badge is cleared.
        if (shouldShowChannelProgression) {
            Level userAscensionLevel = this.levels.get(level);
            if (userAscensionLevel != null) {
                Badge badge = this.badgeCache.get(level);
                if (badge == null) {
                    badge = new Badge(context);
                    badge.generateBadgeBitmap(userAscensionLevel);
                    this.badgeCache.put(level, badge);
                }

                // This check runs on every bind while the bitmap is pending. When the bitmap is
                // ready, the observer calls acceptUpdate(position) to rebind the row.
                if (!badge.isBitmapReady()) {
                    // Refresh this item once the badge bitmap is ready
                    badge.registerObserver(new ChatBoxBadgeBitmapObserver(position, this));
                }

                holder.setupBadge(badge);
            } else {
                // No known level: clear the badge
                holder.setupBadge(null);
            }
        } else {
            holder.setupBadge(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder.MessageViewHolderBase holder, int position) {
        IMessage message = this.getDataItem(position);
        if (message != null) {
            setBadgeToViewHolder(holder, message.getAscensionLevel(), position);
            holder.setUpView(this.context, message, this.messageEventListener, this.badgeURL, this.shouldHideAvatar);


            // Both branches set alpha and enabled because holders are recycled and would otherwise
            // keep a previous message's dimmed state.
            if (message.isDeleted()) {
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setAlpha(1f);
                holder.itemView.setEnabled(true);
            }
        }

        holder.messageContentTextView.setLinksClickable(true);
        holder.messageContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener field is read at click time, so a later setMessageEventListener also
        // reaches rows bound earlier. The message itself is captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            ChatBox.MessageEventListener listener = ChatMessagesAdapter.this.messageEventListener;
            if (listener != null) {
                listener.onMessagePressed(message);
            }
        });

        // ChatBox's attach and detach listener reads this tag back as an int position, so it must
        // be set on every bind.
        holder.itemView.setTag(position);

    }

    @Override
    public void clear() {
        synchronized (this.updatingMessagesLock) {
            super.clear();
        }
    }

    @Override
    public void addAll(Collection<? extends IMessage> collection) {
        synchronized (this.updatingMessagesLock) {
            super.addAll(collection);
        }
    }

    @Override
    public void add(int position, IMessage message) {
        synchronized (this.updatingMessagesLock) {
            super.add(position, message);
        }
    }

    @Override
    public void add(IMessage message) {
        synchronized (this.updatingMessagesLock) {
            super.add(message);
        }
    }

    @Override
    public void remove(int position) {
        synchronized (this.updatingMessagesLock) {
            // getDataItem takes the same lock again. Java monitors are reentrant, so this nested
            // call does not block.
            IMessage message = getDataItem(position);

            if (message != null) {
                int level = message.getAscensionLevel();
                Badge badge = this.badgeCache.get(level);

                if (badge != null) {
                    // Builds an observer from the same position and adapter as the one registered
                    // during bind, to take it off the level's badge before the row is removed.
                    badge.unregisterObserver(new ChatBoxBadgeBitmapObserver(position, this));
                }
            }
            super.remove(position);
        }
    }

    @Override
    public IMessage getDataItem(int position) {
        synchronized (this.updatingMessagesLock) {
            return super.getDataItem(position);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this.updatingMessagesLock) {
            return super.getItemCount();
        }
    }

    /**
     * Sets the badgeURL passed to the message view holders
     */
    public void setBadgeURL(String badgeURL) {
        this.badgeURL = badgeURL;
    }

    public void setLevels(@NonNull List<Level> levels) {
        // Both maps are cleared before refilling, so levels missing from the new list disappear.
        // Null entries are skipped, and for a duplicate level number the last entry wins.
        // notifyDataSetChanged then rebinds every row so badges are rebuilt.
        this.badgeCache.clear();
        this.levels.clear();

        for (Level level : levels) {
            if (level != null) {
                this.levels.put(level.level, level);
            }
        }

        notifyDataSetChanged();
    }

    public void setShouldShowChannelProgression(boolean showChannelProgression) {
        // There is no notify here, so the change shows only as rows are next bound.
        this.shouldShowChannelProgression = showChannelProgression;
    }

    public void setShouldHideAvatar(boolean hideAvatar) {
        this.shouldHideAvatar = hideAvatar;
    }

    /**
     * Sets the messageEventListener to ChatMessagesAdapter
     *
     * @param messageEventListener listener for message events
     */
    public void setMessageEventListener(ChatBox.MessageEventListener messageEventListener) {
        this.messageEventListener = messageEventListener;
    }

    @Override
    public void acceptUpdate(int position) {
        // Called by ChatBoxBadgeBitmapObserver with the position it was built with. Only that row
        // is rebound, picking up the now-ready badge.
        notifyItemChanged(position);
    }
}
