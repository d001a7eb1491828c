// Stand-in for Google Analytics (play-services-analytics, not served here). It makes trackers and
// one client id, and keeps every hit a tracker sends, in order, and logs it: what the collection
// server would receive. While dry run is on, hits are logged but not sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final String mClientId = UUID.randomUUID().toString();
    private final List<Map<String, String>> mSentHits = Collections.synchronizedList(new ArrayList<>());
    private boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, mClientId);
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    void send(Map<String, String> hit) {
        Log.i("GAv4", (mDryRun ? "Dry run, not sent: " : "Sent hit: ") + hit);
        if (!mDryRun) {
            mSentHits.add(hit);
        }
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (mSentHits) {
            return new ArrayList<>(mSentHits);
        }
    }
}
