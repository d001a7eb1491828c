// Stand-in for React Native in this host: finds the native views by their tag.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

import javax.annotation.Nullable;

public class NativeViewHierarchyManager {
    private final Map<Integer, View> mTagsToViews;

    NativeViewHierarchyManager(Map<Integer, View> tagsToViews) {
        mTagsToViews = tagsToViews;
    }

    /** Null for a tag that has no view. */
    @Nullable
    public View resolveView(int tag) {
        return mTagsToViews.get(tag);
    }
}
