package com.melnevan.beam.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView inside React Native views. React Native lays its views out itself and runs no
 * Android layout pass for them, so a layout request also measures and lays out the list at its
 * current size, or added rows would never show.
 */
public class RNRecyclerView extends RecyclerView {

    private boolean shouldInterceptTouch;
    private boolean isLayoutPosted;

    public RNRecyclerView(Context context) {
        super(context);
    }

    public RNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RNRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While set, the list takes every touch, so its rows get none.
     */
    public void setShouldInterceptTouch(boolean shouldInterceptTouch) {
        this.shouldInterceptTouch = shouldInterceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return shouldInterceptTouch || super.onInterceptTouchEvent(event);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // One pass serves all the requests made before it runs.
        if (!isLayoutPosted) {
            isLayoutPosted = true;
            post(() -> {
                isLayoutPosted = false;
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            });
        }
    }
}
