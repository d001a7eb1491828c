// Stand-in for Braze (Appboy), the marketing and push notification SDK: a service this host can't
// reach. configure keeps the app's configuration and sends nothing.
package com.appboy;

import android.content.Context;
import android.util.Log;

import com.appboy.configuration.AppboyConfig;

public class Appboy {
    private static AppboyConfig sConfig;

    public static boolean configure(Context context, AppboyConfig config) {
        sConfig = config;
        Log.i("Appboy", "Configured for endpoint " + config.customEndpoint);
        return true;
    }
}
