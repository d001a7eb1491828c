/*
 * Exposes Firebase Remote Config to React Native JavaScript as the native module
 * "RemoteConfigManager". The constructor configures settings, installs the XML defaults and starts
 * an asynchronous fetch. When the fetch succeeds, the fetched values are activated and a
 * "remoteConfigValuesUpdated" device event tells JavaScript to query again. The two promise-based
 * methods read whatever values are active at call time, so calls made before activation get the
 * defaults.
 */
package com.melnevan.beam.NativeModules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.melnevan.beam.R;

public class RemoteConfigModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RemoteConfigModule";

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Order matters: the settings and defaults are in place before the fetch starts, so reads made
     * while it is in flight resolve against the defaults.
     */
    public RemoteConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        setDeveloperMode();
        initializeDefaultValues();
        fetchRemoteValues();
    }

    @NonNull
    @Override
    public String getName() {
        return "RemoteConfigManager";
    }

    /**
     * Looks up the boolean under experimentId and resolves the promise with it; the method shares
     * the instance lock with experimentValue.
     */
    @ReactMethod
    public synchronized void experimentEnabled(String experimentId, Promise promise) {
        boolean isExperimentEnabled = remoteConfig.getBoolean(experimentId);
        promise.resolve(isExperimentEnabled);
    }

    @ReactMethod
    public synchronized void experimentValue(String experimentId, Promise promise) {
        String experimentValue = remoteConfig.getString(experimentId);
        promise.resolve(experimentValue);
    }

    private void setDeveloperMode() {
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(settings);
    }

    private void initializeDefaultValues() {
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteValues() {
        long cacheExpiration = 3600; // cache one hour by default
        // With developer mode on, the cache window drops to zero, so each fetch goes to the server
        // instead of reusing values fetched within the last hour.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed fetch is ignored: the active values stay as they were and no
                        // event is emitted.
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            emitRemoteConfigValuesChangeEvent();
                        }
                    }
                });
    }

    private void emitRemoteConfigValuesChangeEvent() {
        ReactContext reactContext = getReactApplicationContext();
        // Without an active bridge instance there is no JavaScript side to receive the event, so
        // the event is dropped.
        if (reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("remoteConfigValuesUpdated", null);
        }
    }
}
