/*
 * Checks the Cast setup in two ways. The manifest's options-provider meta-data must name a class
 * that can be built by reflection and gives the expected receiver id with no extra session
 * providers. RemoteDisplayStopListener must clear the service's pendingStop on each completion and
 * report only failed stops to the callback held in zzeuw.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void theManifestNamesTheOptionsProviderOfTheReceiver() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String providerClass = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
                .getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // The class is built through its public no-argument constructor, so the provider must keep
        // one.
        OptionsProvider provider = (OptionsProvider) Class.forName(providerClass).getConstructor().newInstance();
        assertEquals("00000000", provider.getCastOptions(app).getReceiverApplicationId());
        // A null result means the provider adds no session providers.
        assertNull(provider.getAdditionalSessionProviders(app));
    }

    @Test
    public void aFailedStopIsReportedToTheCallbacks() {
        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        List<Status> errors = new ArrayList<>();
        // pendingStop is set to a non-null value first, so that clearing it can be observed.
        service.pendingStop = new Object();

        // Without callbacks a failed stop is only logged.
        new RemoteDisplayStopListener(service).onComplete(Tasks.forException(new Exception("stop")));
        assertNull(service.pendingStop);

        // zzeuw is given a callback that collects each reported Status.
        service.zzeuw.set(errors::add);
        service.pendingStop = new Object();
        new RemoteDisplayStopListener(service).onComplete(Tasks.forResult(null));
        assertTrue(errors.isEmpty());
        assertNull(service.pendingStop);

        // This is the same failure as before, but with a callback present it is reported as
        // exactly one Status with code 2202.
        new RemoteDisplayStopListener(service).onComplete(Tasks.forException(new Exception("stop")));
        assertEquals(1, errors.size());
        assertEquals(2202, errors.get(0).getStatusCode());
    }
}
