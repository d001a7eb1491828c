/*
 * Picks the next gamepad focus target by geometry. search drops the focused element itself,
 * candidates that fail the container visibility test (unless told to skip that test), and
 * candidates not lying wholly past the focused element's edge in the chosen direction. The
 * survivors become FocusRects in density-independent pixels and are bucketed into a 3x3 grid
 * around the focused rectangle by their centres. createPriorities turns the direction into an
 * ordered list of cell groups with distance methods, and prioritize sorts the first non-empty
 * group so that its head is the answer. Container and scroll-ancestor lookups go through the
 * instance returned by FocusManager.getInstance.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds GamepadInteractable Views that are focusable in a specified direction.
 */
public class FocusFinder {
    /**
     * Finds the GamepadInteractable View that should receive focus when moving in the
     * specified direction from the currently focused View.
     */
    public static GamepadInteractable search(GamepadInteractable focusedGamepadInteractable, FocusDirection direction, List<GamepadInteractable> candidateFocusables, boolean shouldIgnoreParentViews)
    {
        //No candidates
        if (candidateFocusables.isEmpty()) {
            // Returns null before any geometry is computed, so callers must handle a null target.
            return null;
        }

        //No focused View
        if(focusedGamepadInteractable == null) {
            // With nothing focused, the first candidate is returned unfiltered: no direction,
            // container or self test applies, so list order decides the initial focus.
            return candidateFocusables.get(0);
        }

        //Remove unfocussible Views
        List<FocusRect> candidateFocusElements = new ArrayList<>();
        for (GamepadInteractable candidateFocusable: candidateFocusables) {
            // Any of three conditions drops the candidate: it is the focused element itself, it
            // fails the container visibility test (bypassed entirely when shouldIgnoreParentViews
            // is true), or it does not lie wholly beyond the focused edge in the direction of
            // travel.
            if ((focusedGamepadInteractable == candidateFocusable)
                    || (!shouldIgnoreParentViews && !isViewOnParentContainer(candidateFocusable))
                    || !isViewInCorrectDirection(focusedGamepadInteractable, candidateFocusable, direction)) {
                continue;
            }
            candidateFocusElements.add(convertGamepadInteractableViewToFocusRect(candidateFocusable));
        }
        // The focused element is converted the same way as the candidates, so grid boundaries and
        // distances all share one DIP scale.
        FocusRect parentRect = convertGamepadInteractableViewToFocusRect(focusedGamepadInteractable);

        //Build prioritized list of target GamepadInteractable Views.
        List<List<FocusRect>> centerPartitions = partition(candidateFocusElements, parentRect);
        // Cell 4 holds candidates whose centres lie inside the focused rectangle; that cell alone
        // is partitioned a second time against the same rectangle, and createPriorities reads
        // three cells of this second grid as its first group.
        List<List<FocusRect>> sidePartitions = partition(centerPartitions.get(4), parentRect);
        // Three groups per direction, tried in order; see createPriorities.
        List<Priority> priorities = createPriorities(centerPartitions, sidePartitions, direction);
        // Null when every group is empty, which the check below turns into a null result.
        List<FocusRect> prioritizedRects = prioritize(priorities, parentRect);

        //Return focusable View on top of the list.
        if (prioritizedRects != null && !prioritizedRects.isEmpty()) {
            return prioritizedRects.get(0).element;
        } else {
            return null;
        }
    }

    /**
     * Determines if view is inside of parent container
     * Checks if one quarter of the view is not out of the container
     */
    public static boolean isViewOnParentContainer(GamepadInteractable currentView) {
        // Null views and views with no focus container both count as not visible, so search drops
        // them unless parent checks are ignored.
        if (currentView == null) {
            return false;
        }
        FocusManager focusManager = FocusManager.getInstance();
        FocusContainer currentFocusContainer = focusManager.getFocusContainerFromChild(currentView);
        if (currentFocusContainer == null) {
            return false;
        }

        // Screen positions are pixels, while the insets are combined with them only after division
        // by density, so the insets are treated as DIPs; density comes from the system display
        // metrics, not from the view's own context.
        float scale = Resources.getSystem().getDisplayMetrics().density;

        // Get container insets
        Double top = (Double) currentFocusContainer.getInsets().get("top");
        // Missing inset keys default to zero; each value is cast to Double, so a value of another
        // type throws ClassCastException here.
        if (top == null) { top = 0D; }
        Double bottom = (Double) currentFocusContainer.getInsets().get("bottom");
        if (bottom == null) { bottom = 0D; }
        Double left = (Double) currentFocusContainer.getInsets().get("left");
        if (left == null) { left = 0D; }
        Double right = (Double) currentFocusContainer.getInsets().get("right");
        if (right == null) { right = 0D; }

        // The container's screen rectangle is built from its screen location plus its width and
        // height, in pixels until the division below.
        int[] containerScreenLoc = new int[2];
        currentFocusContainer.getLocationOnScreen(containerScreenLoc);
        Rect rectContainer = new Rect(containerScreenLoc[0], containerScreenLoc[1], containerScreenLoc[0] + currentFocusContainer.getWidth(), containerScreenLoc[1] + currentFocusContainer.getHeight());

        // Convert to DIPs
        divideByScalar(rectContainer, scale);

        // Calculate bounds of container and insets
        double containerPaddingTop = rectContainer.top + top;
        // Inner bounds: top and left move inward by their insets, while bottom and right come from
        // top plus height and left plus width, moved inward. Example at density 2: a container at
        // pixel y 200 with height 800 becomes top 100 and height 400, and insets of 20 and 30 give
        // inner bounds from 120 to 470.
        double containerPaddingBottom = rectContainer.top + rectContainer.height() - bottom;
        double containerPaddingLeft = rectContainer.left + left;
        double containerPaddingRight = rectContainer.left + rectContainer.width() - right;

        // Get the outermost parent gamepad scrollable container
        GamepadScrollable currentGamepadScrollable = focusManager.getParentGamepadScrollable(currentView);
        // Climbs from the nearest scrollable ancestor to the outermost one; if the view has none,
        // currentGamepadScrollable stays null and the clipping below is skipped.
        while (true) {
            GamepadScrollable parent = focusManager.getParentGamepadScrollable(currentGamepadScrollable);
            if (parent == null) {
                break;
            }
            currentGamepadScrollable = parent;
        }

        // The view may be a child of a scroll view
        if (currentGamepadScrollable != null) {
            // The outermost scrollable's drawing rect is shifted by its screen location and scaled
            // to DIPs, so a view must fit both the container's inner area and this rectangle.
            int[] currentGamepadScrollableScreenLoc = new int[2];
            currentGamepadScrollable.getLocationOnScreen(currentGamepadScrollableScreenLoc);
            Rect rectCurrentGamepadScrollable = new Rect();
            currentGamepadScrollable.getDrawingRect(rectCurrentGamepadScrollable);
            rectCurrentGamepadScrollable.offset(
                Math.round(currentGamepadScrollableScreenLoc[0]),
                Math.round(currentGamepadScrollableScreenLoc[1]));

            // Convert to DIPs
            divideByScalar(rectCurrentGamepadScrollable, scale);

            // Interject scroll view bounds into container bounds
            // This accounts for insets and if child is inside scroll view directly or scroll view's content container
            containerPaddingTop = Math.max(containerPaddingTop, rectCurrentGamepadScrollable.top);
            // Max on the leading edges and min on the trailing edges keep the tighter of the two
            // bounds on each side.
            containerPaddingBottom = Math.min(containerPaddingBottom, rectCurrentGamepadScrollable.bottom);
            containerPaddingLeft = Math.max(containerPaddingLeft, rectCurrentGamepadScrollable.left);
            containerPaddingRight = Math.min(containerPaddingRight, rectCurrentGamepadScrollable.right);
        }

        // Calculate bounds of child
        int[] currentViewScreenLoc = new int[2];
        currentView.getLocationOnScreen(currentViewScreenLoc);
        // The candidate's own screen rectangle, converted to DIPs like the bounds.
        Rect rectView = new Rect(currentViewScreenLoc[0], currentViewScreenLoc[1], currentViewScreenLoc[0] + currentView.getWidth(), currentViewScreenLoc[1] + currentView.getHeight());

        // Convert to DIPs
        divideByScalar(rectView, scale);

        // Get size of child's quarters
        double quarterTop = rectView.top + rectView.height() * .25;
        // The quarter lines mark the middle half of the view on each axis. Example: top 100 and
        // height 40 give 110 and 130, so the view may overhang the bounds by up to 10 DIPs at top
        // or bottom and still pass.
        double quarterBottom = rectView.top + rectView.height() * .75;
        double quarterLeft = rectView.left + rectView.width() * .25;
        double quarterRight = rectView.left + rectView.width() * .75;

        // Check if the quarters of the child are in the bounds of the containers
        if (quarterTop < containerPaddingTop) { return false; }
        // A failure on any single side rejects the view; true requires all four sides to pass.
        if (quarterBottom > containerPaddingBottom) { return false; }
        if (quarterLeft < containerPaddingLeft) { return false; }
        if (quarterRight > containerPaddingRight) { return false; }

        return true;
    }

    /**
     * Convert screen measurements in pixel to device independent pixels
     */
    static void divideByScalar(Rect rect, float scalar) {
        // A zero density would divide by zero, so the rect is left unchanged instead.
        if (scalar == 0) {
            return;
        }

        // Each edge is divided and rounded separately and written back into the same Rect.
        // Example: at density 2.625, left 263 becomes 100.19 and is stored as 100.
        rect.set(Math.round(rect.left / scalar),
            Math.round(rect.top / scalar),
            Math.round(rect.right / scalar),
            Math.round(rect.bottom / scalar));
    }

    /**
     * Determine if the View is on the direction that the user intended to move focus to.
     */
    private static boolean isViewInCorrectDirection(GamepadInteractable currentView, GamepadInteractable candidateView, FocusDirection direction) {
        // Compares raw screen-pixel rectangles, not DIPs, and requires strict separation on the
        // travel axis, so a candidate overlapping the focused view there by even one pixel is
        // rejected.
        Rect currentViewRect;
        Rect candidateViewRect;
        int[] candidateScreenLoc = new int[2];
        candidateView.getLocationOnScreen(candidateScreenLoc);
        int[] currentViewScreenLoc = new int[2];
        currentView.getLocationOnScreen(currentViewScreenLoc);

        candidateViewRect = new Rect(candidateScreenLoc[0], candidateScreenLoc[1],
                candidateScreenLoc[0] + candidateView.getWidth(), candidateScreenLoc[1] + candidateView.getHeight());
        currentViewRect = new Rect(currentViewScreenLoc[0], currentViewScreenLoc[1],
                currentViewScreenLoc[0] + currentView.getWidth(), currentViewScreenLoc[1] + currentView.getHeight());
        switch (direction) {
            case Up:
                // Edges may touch: for Up, a candidate whose bottom is 300 passes when the focused
                // top is 300 but fails when it is 299.
                return (candidateViewRect.bottom <= currentViewRect.top);
            case Down:
                return (candidateViewRect.top >= currentViewRect.bottom);
            case Left:
                return (candidateViewRect.right <= currentViewRect.left);
            case Right:
                return (candidateViewRect.left >= currentViewRect.right);
        }

        // Reached only for a direction not listed in the switch, which then rejects every
        // candidate.
        return false;
    }


    /**
     * Wrap view to represent it in context of Focus Navigation
     * @param view object that owns the view to wrap
     * @return FocusRect represents FocusableView
     */
    private static FocusRect convertGamepadInteractableViewToFocusRect(GamepadInteractable view) {
        // Uses the same system density as the container test, so FocusRect coordinates line up
        // with those bounds.
        float scalar = Resources.getSystem().getDisplayMetrics().density;

        //  Get Rects
        int[] screenCoords = new int[2];
        view.getLocationOnScreen(screenCoords);
        int left = Math.round(screenCoords[0] / scalar);
        int top = Math.round(screenCoords[1] / scalar);
        // Width and height are rounded on their own and added to the rounded origin, so right and
        // bottom can differ by one from rounding the pixel edges directly. Example at density 2: x
        // 3 and width 3 give left 2 and right 2 + 2 = 4, while rounding pixel edge 6 gives 3.
        int right = Math.round(view.getWidth() / scalar) + left;
        int bottom = Math.round(view.getHeight() / scalar) + top;
        Rect rect =  new Rect(left, top, right, bottom);

        // centerX and centerY are Rect's integer midpoints; the argument order is left, right,
        // top, bottom, height, width, centres, then the source element, which search returns.
        return new FocusRect(rect.left, rect.right, rect.top, rect.bottom, rect.height(), rect.width(), rect.centerX(), rect.centerY(), view);
    }


    /**
     * Partition focusable views into 9 partitions.
     */
    private static List<List<FocusRect>> partition(List<FocusRect> views, FocusRect parentView) {
        // All nine lists are created up front, so every index from 0 to 8 exists even when no
        // candidate lands there.
        List<List<FocusRect>> partitions = new ArrayList<>();

        for (int i = 0; i < 9; i++) {
            partitions.add(i, new ArrayList<FocusRect>());
        }

        for (int i = 0; i < views.size(); i++) {
            FocusRect focusRect = views.get(i);
            int centerX = 0;
            int centerY = 0;

            // Column by centre X: 0 is left of the focused rect, 1 is within it with both edges
            // inclusive, and 2 is to its right.
            if (focusRect.centerX < parentView.left) {
                centerX = 0;
            } else if (focusRect.centerX <= parentView.right) {
                centerX = 1;
            } else {
                centerX = 2;
            }

            // Row by centre Y on the same rule: 0 is above, 1 is within (edges inclusive), and 2
            // is below.
            if (focusRect.centerY < parentView.top) {
                centerY = 0;
            } else if (focusRect.centerY <= parentView.bottom) {
                centerY = 1;
            } else {
                centerY = 2;
            }

            // Row-major index. Example: focused left 100, right 200, top 100, bottom 150; a
            // candidate centred at (250, 50) is column 2, row 0, so it gets index 2, the
            // upper-right corner.
            int index = (centerY * 3) + centerX;
            List<FocusRect> curPartition = partitions.get(index);
            curPartition.add(focusRect);
            partitions.set(index, curPartition);

            //fill opposite boxes if a corner partition overlaps
            if (index == 0 || index == 2 || index == 6 || index == 8) {
                // A corner candidate is also copied into an adjacent edge cell when it reaches
                // across the focused rect's midline, so one candidate can sit in up to three
                // cells. Here an upper-right (2) or lower-right (8) candidate whose left edge is
                // at or left of the vertical midline joins cell 1 or 7. Example: left 100 and
                // width 100 give midline 150, so a left edge of 140 qualifies.
                if (focusRect.left <= parentView.right - (parentView.width * 0.5))
                {
                    if (index == 2) {
                        List<FocusRect> curCenterPartition = partitions.get(1);
                        curCenterPartition.add(focusRect);
                        partitions.set(1, curCenterPartition);
                    } else if (index == 8) {
                        List<FocusRect> curCenterPartition = partitions.get(7);
                        curCenterPartition.add(focusRect);
                        partitions.set(7, curCenterPartition);
                    }
                }

                // The mirror case: a left-hand corner (0 or 6) whose right edge reaches the
                // vertical midline joins cell 1 or 7.
                if (focusRect.right >= parentView.left + (parentView.width * 0.5))
                {
                    if (index == 0) {
                        List<FocusRect> curCenterPartition = partitions.get(1);
                        curCenterPartition.add(focusRect);
                        partitions.set(1, curCenterPartition);
                    } else if (index == 6) {
                        List<FocusRect> curCenterPartition = partitions.get(7);
                        curCenterPartition.add(focusRect);
                        partitions.set(7, curCenterPartition);
                    }
                }

                // A lower corner (6 or 8) whose top is at or above the horizontal midline joins
                // cell 3 or 5.
                if (focusRect.top <= parentView.bottom - (parentView.height * 0.5))
                {
                    if (index == 6) {
                        List<FocusRect> curCenterPartition = partitions.get(3);
                        curCenterPartition.add(focusRect);
                        partitions.set(3, curCenterPartition);
                    } else if (index == 8) {
                        List<FocusRect> curCenterPartition = partitions.get(5);
                        curCenterPartition.add(focusRect);
                        partitions.set(5, curCenterPartition);
                    }
                }

                // An upper corner (0 or 2) whose bottom is at or below the horizontal midline
                // joins cell 3 or 5.
                if (focusRect.bottom >= parentView.top + (parentView.height * 0.5))
                {
                    if (index == 0) {
                        List<FocusRect> curCenterPartition = partitions.get(3);
                        curCenterPartition.add(focusRect);
                        partitions.set(3, curCenterPartition);
                    } else if (index == 2) {
                        List<FocusRect> curCenterPartition = partitions.get(5);
                        curCenterPartition.add(focusRect);
                        partitions.set(5, curCenterPartition);
                    }
                }
            }
        }

        // The returned lists are the same objects filled above, so later sorting reorders them in
        // place.
        return partitions;
    }

    /**
     * Create priorities for iterating through the given partitions. The partitions are checked in
     * descending order with a set in the priority set that will be prioritized in ascending order.
     */
    private static List<Priority> createPriorities(List<List<FocusRect>> centerPartitions, List<List<FocusRect>> sidePartitions, FocusDirection direction) {
        // Each direction yields three groups in this order: the travel-side cells of the second
        // grid, the straight-ahead edge cell of the first grid, then the two corner cells on the
        // travel side. A direction not in the switch yields an empty list, and prioritize then
        // returns null.
        List<Priority> priorities = new ArrayList<>();
        switch (direction) {
            case Up:
                List<FocusRect> centerPartition = new ArrayList(); // Above and Diagonal
                centerPartition.addAll(sidePartitions.get(0));
                centerPartition.addAll(sidePartitions.get(1));
                centerPartition.addAll(sidePartitions.get(2));
                List<DistanceMethod> centerPriority = new ArrayList();
                // For vertical moves, the straight-ahead groups rank by vertical gap from the
                // focused centre line, and the corner group ranks by horizontal gap.
                centerPriority.add(DistanceMethod.NearHorizonIsBetter);
                centerPriority.add(DistanceMethod.LeftIsBetter);

                List<FocusRect> leftRightPartition = new ArrayList(); // Left and Right
                leftRightPartition.addAll(centerPartitions.get(0));
                leftRightPartition.addAll(centerPartitions.get(2));
                List<DistanceMethod> leftRightPriority = new ArrayList<>();
                leftRightPriority.add(DistanceMethod.NearPlumbLineIsBetter);
                leftRightPriority.add(DistanceMethod.BottomIsBetter);
                leftRightPriority.add(DistanceMethod.NearTargetLeftIsBetter);

                priorities.add(new Priority(centerPartition, centerPriority));
                // This group is the live list from the first grid, so sorting it reorders that
                // list itself.
                priorities.add(new Priority(centerPartitions.get(1), centerPriority));
                priorities.add(new Priority(leftRightPartition, leftRightPriority));
                break;
            case Down:
                List<FocusRect> centerPartition2 = new ArrayList(); // Below and Diagonal
                centerPartition2.addAll(sidePartitions.get(6));
                centerPartition2.addAll(sidePartitions.get(7));
                centerPartition2.addAll(sidePartitions.get(8));
                List<DistanceMethod> centerPriority2 = new ArrayList();
                centerPriority2.add(DistanceMethod.NearHorizonIsBetter);
                centerPriority2.add(DistanceMethod.LeftIsBetter);

                List<FocusRect> leftRightPartition2 = new ArrayList(); // Left and Right
                leftRightPartition2.addAll(centerPartitions.get(6));
                leftRightPartition2.addAll(centerPartitions.get(8));
                List<DistanceMethod> leftRightPriority2 = new ArrayList<>();
                leftRightPriority2.add(DistanceMethod.NearPlumbLineIsBetter);
                leftRightPriority2.add(DistanceMethod.TopIsBetter);
                leftRightPriority2.add(DistanceMethod.NearTargetLeftIsBetter);

                priorities.add(new Priority(centerPartition2, centerPriority2));
                priorities.add(new Priority(centerPartitions.get(7), centerPriority2));
                priorities.add(new Priority(leftRightPartition2, leftRightPriority2));
                break;
            case Left:
                List<FocusRect> centerPartition3 = new ArrayList(); // Left and Diagonal
                centerPartition3.addAll(sidePartitions.get(0));
                centerPartition3.addAll(sidePartitions.get(3));
                centerPartition3.addAll(sidePartitions.get(6));
                List<DistanceMethod> centerPriority3 = new ArrayList();
                // For horizontal moves the roles swap: the straight-ahead groups rank by
                // horizontal gap, and the corner group by vertical gap.
                centerPriority3.add(DistanceMethod.NearPlumbLineIsBetter);
                centerPriority3.add(DistanceMethod.TopIsBetter);

                List<FocusRect> leftRightPartition3 = new ArrayList(); // Above and Below
                leftRightPartition3.addAll(centerPartitions.get(0));
                leftRightPartition3.addAll(centerPartitions.get(6));
                ArrayList<DistanceMethod> leftRightPriority3 = new ArrayList();
                leftRightPriority3.add(DistanceMethod.NearHorizonIsBetter);
                leftRightPriority3.add(DistanceMethod.RightIsBetter);
                leftRightPriority3.add(DistanceMethod.NearTargetTopIsBetter);

                priorities.add(new Priority(centerPartition3, centerPriority3));
                priorities.add(new Priority(centerPartitions.get(3), centerPriority3));
                priorities.add(new Priority(leftRightPartition3, leftRightPriority3));
                break;
            case Right:
                List<FocusRect> centerPartition4 = new ArrayList(); // Right and Diagonal
                centerPartition4.addAll(sidePartitions.get(2));
                centerPartition4.addAll(sidePartitions.get(5));
                centerPartition4.addAll(sidePartitions.get(8));
                List<DistanceMethod> centerPriority4 = new ArrayList();
                centerPriority4.add(DistanceMethod.NearPlumbLineIsBetter);
                centerPriority4.add(DistanceMethod.TopIsBetter);

                List<FocusRect> leftRightPartition4 = new ArrayList(); // Above and Below
                leftRightPartition4.addAll(centerPartitions.get(2));
                leftRightPartition4.addAll(centerPartitions.get(8));
                List<DistanceMethod> leftRightPriority4 = new ArrayList<>();
                leftRightPriority4.add(DistanceMethod.NearHorizonIsBetter);
                leftRightPriority4.add(DistanceMethod.LeftIsBetter);
                leftRightPriority4.add(DistanceMethod.NearTargetTopIsBetter);

                priorities.add(new Priority(centerPartition4, centerPriority4));
                priorities.add(new Priority(centerPartitions.get(5), centerPriority4));
                priorities.add(new Priority(leftRightPartition4, leftRightPriority4));
                break;
        }
        return priorities;
    }

    /**
     * Sort the first non-empty priority group by its first distance method.
     */
    private static List<FocusRect> prioritize(List<Priority> priorities, final FocusRect focussedViewRect) {
        Priority p = null;

        // Groups are tried strictly in list order; a later group is used only when every earlier
        // one is empty, however close its members are.
        for (int i = 0; i < priorities.size(); i++) {
            if (priorities.get(i).group.size() > 0) {
                p = priorities.get(i);
                break;
            }
        }

        if (p == null) {
            return null;
        }

        final List<DistanceMethod> distance = p.distance;
        List<FocusRect> group = p.group;

        // The group is sorted in place, and only the first distance method drives the comparison;
        // Collections.sort is stable, so candidates with equal scores keep their insertion order.
        Collections.sort(group, new Comparator<FocusRect>()
        {
                @Override
                public int compare(final FocusRect c1, final FocusRect c2)
                {
                    if (distance.size() > 0) {
                        return calculateDistanceFromMethod(distance.get(0), focussedViewRect, c1) -
                            calculateDistanceFromMethod(distance.get(0), focussedViewRect, c2);
                    }

                    // With no distance method every pair compares equal, so the group keeps its
                    // insertion order.
                    return 0;
                }
        }
        );

        return group;
    }

    /**
     * Maps each DistanceMethod to a score where smaller sorts first; a method not listed scores 0.
     */
    private static int calculateDistanceFromMethod (DistanceMethod method, FocusRect focussedViewRect, FocusRect targetViewRect) {
        switch (method) {
            case NearHorizonIsBetter:
                return nearHorizonIsBetter(focussedViewRect, targetViewRect);
            case NearPlumbLineIsBetter:
                return nearPlumbLineIsBetter(focussedViewRect, targetViewRect);
            case NearTargetLeftIsBetter:
                return nearTargetLeftIsBetter(focussedViewRect, targetViewRect);
            case NearTargetTopIsBetter:
                return nearTargetTopIsBetter(focussedViewRect, targetViewRect);
            case BottomIsBetter:
                return bottomIsBetter(targetViewRect);
            case TopIsBetter:
                return topIsBetter(targetViewRect);
            case LeftIsBetter:
                return leftIsBetter(targetViewRect);
            case RightIsBetter:
                return rightIsBetter(targetViewRect);
        }

        return 0;
    }

    /**
     * Horizontal gap from the focused centre X to the target's nearer edge, clamped at 0. Example:
     * with a focused centre of 150, a target spanning 80 to 120 scores 30, while a target spanning
     * 140 to 200 straddles the line and scores 0.
     */
    private static int nearPlumbLineIsBetter(FocusRect focussedViewRect, FocusRect targetViewRect) {
        int dist = (targetViewRect.centerX < focussedViewRect.centerX) ?
            (focussedViewRect.centerX - targetViewRect.right) : (targetViewRect.left - focussedViewRect.centerX);

        return (dist < 0) ? 0 : dist;
    }

    /**
     * The same gap measured vertically, from the focused centre Y to the target's nearer top or
     * bottom edge, clamped at 0.
     */
    private static int nearHorizonIsBetter(FocusRect focussedViewRect, FocusRect targetViewRect) {
        int dist = (targetViewRect.centerY < focussedViewRect.centerY) ?
            (focussedViewRect.centerY - targetViewRect.bottom) : (targetViewRect.top - focussedViewRect.centerY);

        return (dist < 0) ? 0 : dist;
    }

    /**
     * Measured from the focused element's left edge rather than its centre: a target to the left
     * scores the gap from its right edge to that left edge, any other target scores how far its
     * left edge lies past it, and negative values clamp to 0.
     */
    private static int nearTargetLeftIsBetter(FocusRect focussedViewRect, FocusRect targetViewRect) {
        int dist = (targetViewRect.centerX < focussedViewRect.centerX) ?
            (focussedViewRect.left - targetViewRect.right) : (targetViewRect.left - focussedViewRect.left);

        return (dist < 0) ? 0 : dist;
    }

    /**
     * The vertical counterpart, measured from the focused element's top edge to the target's
     * nearer bottom or top edge and clamped at 0.
     */
    private static int nearTargetTopIsBetter(FocusRect focussedViewRect, FocusRect targetViewRect) {
        int dist = (targetViewRect.centerY < focussedViewRect.centerY) ?
            (focussedViewRect.top - targetViewRect.bottom) : (targetViewRect.top - focussedViewRect.top);

        return (dist < 0) ? 0 : dist;
    }

    /**
     * Raw top coordinate, so the highest target sorts first.
     */
    private static int topIsBetter (FocusRect targetViewRect) {
        return targetViewRect.top;
    }

    private static int bottomIsBetter (FocusRect targetViewRect) {
        // Negated so that the target with the lowest bottom edge, which has the largest value,
        // sorts first.
        return targetViewRect.bottom * -1;
    }

    private static int leftIsBetter (FocusRect targetViewRect) {
        // Raw left coordinate, so the leftmost target sorts first.
        return targetViewRect.left;
    }

    private static int rightIsBetter (FocusRect targetViewRect) {
        // Negated so that the target with the rightmost right edge sorts first.
        return targetViewRect.right * -1;
    }
}
