/*
 * Keeps the items in a private list that subclasses reach only through getDataItem and
 * getItemCount. The index-based add and remove follow ArrayList, which throws on a position out of
 * range.
 */
package com.melnevan.beam.utils.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A RecyclerView adapter over an ArrayList. Its changes notify nothing: callers notify.
 */
public abstract class RecyclerViewAdapterWithArray<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> dataItems = new ArrayList<>();

    public void clear() {
        dataItems.clear();
    }

    public void addAll(Collection<? extends T> items) {
        dataItems.addAll(items);
    }

    public void add(int index, T item) {
        dataItems.add(index, item);
    }

    public void add(T item) {
        dataItems.add(item);
    }

    public void remove(int index) {
        dataItems.remove(index);
    }

    /**
     * Null for a position outside the list.
     */
    public T getDataItem(int index) {
        // With three items, index 3 or -1 gives null rather than an exception.
        return index >= 0 && index < dataItems.size() ? dataItems.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }
}
