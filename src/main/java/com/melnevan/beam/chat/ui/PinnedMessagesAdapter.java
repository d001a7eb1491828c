/*
 * Adapts a list of pinned messages to icon holders, binding each one and tagging its view with the
 * message's skill cost. Every list change and every read RecyclerView makes goes through one
 * private lock, so calls from different threads do not interleave on the inherited backing list.
 */
package com.melnevan.beam.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.utils.ui.RecyclerViewAdapterWithArray;

import java.util.Collection;

public class PinnedMessagesAdapter extends RecyclerViewAdapterWithArray<IMessage, PinnedMessageViewHolder.PinnedMessageViewHolderBase> {

    private Context context;
    private LayoutInflater layoutInflater;
    private PinnedMessageViewHolder.ICountDownAnimationListener listener;
    /**
     * A dedicated private monitor, so no outside code can hold the same lock by synchronizing on
     * the adapter.
     */
    private final Object updatingMessagesLock;

    public PinnedMessagesAdapter(Context context, PinnedMessageViewHolder.ICountDownAnimationListener listener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
        updatingMessagesLock = new Object();
    }

    @Override
    @NonNull
    public PinnedMessageViewHolder.PinnedMessageViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All holders share the adapter's inflater and countdown listener; viewType is not used.
        return PinnedMessageViewHolder.PinnedMessageViewHolderBase.createViewHolder(layoutInflater, parent, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull PinnedMessageViewHolder.PinnedMessageViewHolderBase holder, int position) {
        IMessage pinnedMessage = getDataItem(position);
        // A null item skips binding and leaves the holder showing what it had before.
        if (pinnedMessage == null) {
            return;
        }

        holder.setupView(pinnedMessage);

        // Tag the view with the message's skill cost
        holder.itemView.setTag(pinnedMessage.getSkillCost());
    }

    /**
     * All access to the backing list goes through the lock
     */

    @Override
    public void clear() {
        synchronized(updatingMessagesLock) {
            super.clear();
        }
    }

    @Override
    public void addAll(Collection<? extends IMessage> items) {
        synchronized(updatingMessagesLock) {
            super.addAll(items);
        }
    }

    @Override
    public void add(int index, IMessage message) {
        synchronized (updatingMessagesLock) {
            super.add(index, message);
        }
    }

    @Override
    public void add(IMessage message) {
        synchronized(updatingMessagesLock) {
            super.add(message);
        }
    }

    @Override
    public void remove(int index) {
        synchronized(updatingMessagesLock) {
            super.remove(index);
        }
    }

    @Override
    public IMessage getDataItem(int index) {
        synchronized(updatingMessagesLock) {
            // Reads take the same lock as writes, so an item is never fetched while another thread
            // is changing the list.
            return super.getDataItem(index);
        }
    }

    @Override
    public int getItemCount() {
        synchronized(updatingMessagesLock) {
            // The count RecyclerView uses for layout is read under the lock, so it is not taken
            // partway through an update.
            return super.getItemCount();
        }
    }
}
