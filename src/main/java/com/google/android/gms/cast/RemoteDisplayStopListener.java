/*
 * Handles the completion of a task that stops remote display: the owning service's zzeb receives a
 * success or failure message, and on failure any callbacks held in zzeuw get
 * onRemoteDisplaySessionError with Status code 2202.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            if (this.service.zzeuw.get() != null)
                ((CastRemoteDisplayLocalService.Callbacks)this.service.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
        } else {
            this.service.zzeb("remote display stopped");
        }
        // Runs after both branches, so access$5000 receives null whether or not the stop
        // succeeded.
        CastRemoteDisplayLocalService.access$5000(this.service, null);
    }
}
