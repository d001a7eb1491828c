// Stand-in for react-native-google-cast's options provider: the base of the app's
// CastOptionsProvider, on the real cast framework's OptionsProvider, with no additional session
// providers.
package com.reactnative.googlecast;

import android.content.Context;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public abstract class GoogleCastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
