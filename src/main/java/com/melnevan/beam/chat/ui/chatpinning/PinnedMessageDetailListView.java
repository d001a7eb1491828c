package com.melnevan.beam.chat.ui.chatpinning;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevan.beam.utils.ui.RNRecyclerView;

public class PinnedMessageDetailListView extends RNRecyclerView {

    private RecyclerView.OnScrollListener detailViewOnScrollListener;

    public PinnedMessageDetailListView(Context context) {
        super(context);
    }

    public PinnedMessageDetailListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedMessageDetailListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The detail listener is attached only for user-initiated scrolls. It is added once when
     * dragging starts, even if a drag starts again before idle, and removed on return to idle. A
     * fling that follows a drag still reaches it while settling. A programmatic scroll that never
     * enters the dragging state does not.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Without a listener set, scroll states are passed to the superclass only.
        if (detailViewOnScrollListener == null) {
            return;
        }

        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                removeOnScrollListener(detailViewOnScrollListener);
                addOnScrollListener(detailViewOnScrollListener);
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                removeOnScrollListener(detailViewOnScrollListener);
                break;
        }
    }

    public void setDetailViewOnScrollListener(RecyclerView.OnScrollListener listener) {
        detailViewOnScrollListener = listener;
    }
}
