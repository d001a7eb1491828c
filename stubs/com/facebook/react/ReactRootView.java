// Stand-in for React Native in this host: the view that the app's React views are added to. It
// places no children itself: each sits at the frame the UIManager lays it out at, as Yoga would
// compute it.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
