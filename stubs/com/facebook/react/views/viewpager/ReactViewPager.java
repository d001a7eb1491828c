// Stand-in for React Native in this host: the native view of a ViewPager.
package com.facebook.react.views.viewpager;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class ReactViewPager extends ViewPager {
    public ReactViewPager(Context context) {
        super(context);
    }
}
