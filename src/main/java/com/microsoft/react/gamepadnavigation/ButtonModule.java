/*
 * Relays named events from native code to JavaScript through a local broadcast. The static
 * emitEventWithName wraps a name in an intent under a fixed action, and the receiver that each
 * module instance registers in its constructor reads the name back and emits it as a device event
 * with no payload. Registration lasts until onCatalystInstanceDestroy, so only instances still
 * registered deliver events. The three public constants hold event names this channel can carry.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ButtonModule extends ReactContextBaseJavaModule {

    /**
     * Action string used both to build the outgoing intent and to filter the receiver, so sender
     * and receiver match only through this one value.
     */
    private static final String INTENT_NAME = "GPNButtonEvent";
    private static final String NAME = "GPNButton";

    public static final String HARDWARE_BACK_PRESS = "hardwareBackPress";
    public static final String LEFT_BUMPER_EVENT = "leftBumper";
    public static final String RIGHT_BUMPER_EVENT = "rightBumper";

    private ReactApplicationContext reactContext;
    private LocalBroadcastReceiver localBroadcastReceiver;

    public ButtonModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        this.localBroadcastReceiver = new LocalBroadcastReceiver();
        // Each module instance registers its own receiver until its instance is destroyed, so
        // every broadcast reaches every live instance.
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(
            localBroadcastReceiver, new IntentFilter(INTENT_NAME));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Unregistering here drops the broadcast manager's reference to this receiver, so a
        // destroyed instance stops emitting into its old context.
        LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(localBroadcastReceiver);
    }

    /**
     * Static so native code holding only an Activity can fire an event; if no module instance is
     * registered, the broadcast reaches no receiver and nothing is emitted.
     */
    public static void emitEventWithName(Activity a, String name) {
        Intent intent = new Intent(INTENT_NAME);
        intent.putExtra("eventName", name);
        LocalBroadcastManager.getInstance(a).sendBroadcast(intent);
    }

    /**
     * Non-static inner class so onReceive can reach the enclosing module's reactContext.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the same "eventName" extra that emitEventWithName writes.
            String name = intent.getStringExtra("eventName");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(name, null);
        }
    }
}
