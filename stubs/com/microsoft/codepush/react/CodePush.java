// Stand-in for CodePush, the JavaScript bundle update service, which this host can't reach. No
// update is ever downloaded, so the bundle is the one packaged in the app's assets.
package com.microsoft.codepush.react;

public class CodePush {
    private static final String BUNDLED_ASSET = "assets://index.android.bundle";

    public static String getJSBundleFile() {
        return BUNDLED_ASSET;
    }
}
