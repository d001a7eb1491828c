/*
 * findSnapView chooses the attached child whose decorated start edge is nearest the padded start,
 * and calculateDistanceToFinalSnap returns that child's signed offset. Scrolling by that offset
 * puts the child's edge on the start.
 */
package com.melnevan.beam.utils.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item whose start edge is nearest the list's start to that start, rather than to the
 * centre as LinearSnapHelper does.
 */
public class StartSnapHelper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] distance = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // An axis the layout manager cannot scroll keeps a distance of 0.
            distance[0] = distanceToStart(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            distance[1] = distanceToStart(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return distance;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // A layout manager that cannot scroll horizontally is measured on the vertical axis.
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
        View closestView = null;
        // With no attached children the loop never runs, and the method returns null.
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The absolute value lets a child partly scrolled past the start compete. For children
            // at -30 and 70, the first one wins, and the snap scrolls back by 30. Because the
            // comparison is strict, the earlier child wins a tie.
            int distance = Math.abs(distanceToStart(child, helper));
            if (distance < closestDistance) {
                closestDistance = distance;
                closestView = child;
            }
        }
        return closestView;
    }

    private static int distanceToStart(View view, OrientationHelper helper) {
        // The decorated start includes item decorations, and the padded start skips the list's
        // padding.
        return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }
}
