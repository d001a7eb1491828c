// Stand-in for the cast SDK's remote display service. The served 18.1.0 class names its members
// otherwise, so this one carries just what RemoteDisplayStopListener calls, as it names them, and
// replaces the jar's class: a log, the service's Callbacks, and the state a finished stop clears.
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

public class CastRemoteDisplayLocalService {
    private static final String TAG = "CastRemoteDisplayLocalService";

    /** The app's callbacks for this service's session. */
    final AtomicReference<Callbacks> zzeuw = new AtomicReference<>();
    Object pendingStop;

    void zzeb(String message) {
        Log.d(TAG, message);
    }

    static void access$5000(CastRemoteDisplayLocalService service, Object value) {
        service.pendingStop = value;
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }
}
