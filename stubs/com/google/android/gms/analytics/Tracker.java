// Stand-in for Google Analytics' Tracker (not served here): keeps the tracker's own fields and
// merges them into each hit it sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
        mFields.put("&cid", clientId);
    }

    /** A null value removes the field. */
    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setAnonymizeIp(boolean anonymize) {
        set("&aip", anonymize ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Sends the hit with the tracker's fields; the hit's own parameters win over them. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        mAnalytics.send(hit);
    }
}
