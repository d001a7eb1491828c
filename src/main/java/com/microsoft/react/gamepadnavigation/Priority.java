package com.microsoft.react.gamepadnavigation;

import java.util.List;

/**
 * Holds a group of FocusRects together with a list of distance methods.
 */
public class Priority {
    /**
     * Both lists are kept by reference and not copied. Fields are package-private.
     */
    List<FocusRect> group;
    List<DistanceMethod> distance;

    public Priority(List<FocusRect> group, List<DistanceMethod> distance) {
        this.group = group;
        this.distance = distance;
    }
}
