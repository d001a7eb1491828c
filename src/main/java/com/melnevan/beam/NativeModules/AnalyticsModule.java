/*
 * Forwards analytics from JavaScript to two backends: Google Analytics hits through one Tracker,
 * and Firebase events. The constructor creates the tracker first, then an empty custom-dimension
 * store and no campaign URL. setCustomDimensions and storeCampaignUrl fill that shared state,
 * which sendEvent and sendScreen copy into each hit; setUser and clearUser attach only the
 * campaign URL. Every bridge method is synchronized on the module, so replacing the tracker
 * through initTracker never interleaves with a hit being built.
 */
package com.melnevan.beam.NativeModules;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsModule extends ReactContextBaseJavaModule {
    private static final String TAG = AnalyticsModule.class.getSimpleName();
    private static final String PROPERTY_ID = "UA-00000000-0";
    private static final String IKEY = "A-Mixer";
    private static final String EMPTY_DATA = "{}";

    private GoogleAnalytics analytics;
    private Tracker tracker;
    /**
     * Maps a custom dimension index to its value. Entries are only added or overwritten, never
     * removed, so a dimension once set rides on every later hit from sendEvent and sendScreen.
     */
    private HashMap<Integer, String> dimensionStore;
    String campaignUrl;
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.analytics = GoogleAnalytics.getInstance(reactContext);
        // Must run before any send method, since they all dereference tracker. JavaScript can also
        // call it later; the replacement tracker starts without the user id set by setUser.
        initTracker();

        this.analytics.setDryRun(false);
        this.dimensionStore = new HashMap<Integer, String>();
        this.campaignUrl = null;

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(reactContext);
    }

    @ReactMethod
    public synchronized void storeCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }

    @ReactMethod
    public synchronized void sendEvent(String category, String action, String label, String value, ReadableMap metrics) {
        try {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory(category)
                    .setAction(action);

            // Null and empty label or value are both treated as absent rather than sent as blank
            // fields.
            if (label != null && !label.isEmpty()) {
                event.setLabel(label);
            }

            if (value != null && !value.isEmpty()) {
                // value must be an integer string, e.g. "42"; "4.2" makes parseLong throw, and the
                // catch below drops the whole event with a log line instead of sending it without
                // a value.
                event.setValue(Long.parseLong(value));
            }

            for (Map.Entry<Integer, String> entry : this.dimensionStore.entrySet()) {
                event.setCustomDimension(entry.getKey(), entry.getValue());
            }


            // metrics maps metric index strings to numeric strings, e.g. {"2": "1.5"} sets custom
            // metric 2 to 1.5f. A null map or a non-numeric key also lands in the catch, and the
            // event is not sent.
            ReadableMapKeySetIterator iter = metrics.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                event.setCustomMetric(Integer.parseInt(key), Float.parseFloat(metrics.getString(key)));
            }

            event.setCampaignParamsFromUrl(this.campaignUrl);
            this.tracker.send(event.build());
        } catch (Exception e) {
            Log.e(AnalyticsModule.TAG, "Failed to send GA event " + e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public synchronized void sendEventToFirebase(String event, String action, String label, String value) {
        // Unlike sendEvent, nothing is parsed here: value stays a string, and no dimensions,
        // metrics or campaign URL are attached.
        Bundle bundle = new Bundle();
        bundle.putString("action", action);

        if (label != null && !label.isEmpty()) {
            bundle.putString("label", label);
        }

        if (value != null && !value.isEmpty()) {
            bundle.putString("value", value);
        }

        this.firebaseAnalytics.logEvent(event, bundle);
    }

    @ReactMethod
    public synchronized void sendScreen(String screenName) {
        this.tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder view = new HitBuilders.ScreenViewBuilder();


        for (Map.Entry<Integer, String> entry : this.dimensionStore.entrySet()) {
            view.setCustomDimension(entry.getKey(), entry.getValue());
        }

        view.setCampaignParamsFromUrl(this.campaignUrl);
        this.tracker.send(view.build());
    }

    @ReactMethod
    public synchronized void setCustomDimensions(ReadableMap map) {
        ReadableMapKeySetIterator iter = map.keySetIterator();
        while (iter.hasNextKey()) {
            String key = iter.nextKey();
            // Keys must be integer strings; a non-numeric key makes parseInt throw out of this
            // call, and keys already copied stay stored.
            this.dimensionStore.put(Integer.parseInt(key), map.getString(key));
        }
    }

    /**
     * The user id is set on the tracker itself, so it accompanies every later hit until clearUser;
     * dimension 3 carries the signed-in flag as "true" or "false".
     */
    @ReactMethod
    public synchronized void setUser(String id) {
        // Identify the user to Google.
        this.tracker.set("&uid", id);

        // Send login event.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Action")
                .setAction("Authenticated")
                .setCustomDimension(3, Boolean.toString(true))
                .setCampaignParamsFromUrl(this.campaignUrl);
        this.tracker.send(event.build());
    }

    @ReactMethod
    public synchronized void clearUser() {
        // Send un-authenticated event.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Action")
                .setAction("Unauthenticated")
                .setCustomDimension(3, Boolean.toString(false))
                .setCampaignParamsFromUrl(this.campaignUrl);
        this.tracker.send(event.build());
        // The id is cleared only after the unauthenticated event is sent, so that event still
        // carries the departing user's id.
        this.tracker.set("&uid", null);
    }

    @ReactMethod
    public synchronized void initTracker() {
        this.tracker = this.analytics.newTracker(PROPERTY_ID);
        this.tracker.setAppName("Mixer");
        this.tracker.setAnonymizeIp(true);
        this.tracker.set("dimension14", "Mobile View App");
    }

    @ReactMethod
    public synchronized void getClientId(Promise promise) {
        promise.resolve(this.tracker.get("&cid"));
    }

    @ReactMethod
    public synchronized void getFirebaseAppInstanceId(Promise promise) {
        // Resolves asynchronously when Firebase completes the task; a failed task and an exception
        // from getResult both resolve with null, so JavaScript never sees a rejection.
        this.firebaseAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    String appInstanceId = task.getResult();
                    promise.resolve(appInstanceId);
                } catch (Exception e) {
                    promise.resolve(null);
                }
            } else {
                promise.resolve(null);
            }
        });
    }

    @Override
    public String getName() {
        return "Analytics";
    }
}
