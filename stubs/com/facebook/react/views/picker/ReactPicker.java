// Stand-in for React Native in this host: the native view of a Picker.
package com.facebook.react.views.picker;

import android.content.Context;
import android.widget.Spinner;

public class ReactPicker extends Spinner {
    public ReactPicker(Context context) {
        super(context);
    }
}
