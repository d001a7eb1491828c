/*
 * Calls each native module by its JavaScript name through a new JsHarness per test. It checks
 * promise results, emitted events and the state kept by the platform and library shadows. Element
 * 1 of each recorded event holds its payload map. The @After hook resets remote config, whose
 * state is static.
 */
package com.melnevan.beam.NativeModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melnevan.beam.testing.JsHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

    /** Each test starts as a fresh install: no server, no values fetched before. */
    @After
    public void clearRemoteConfig() {
        // Clearing the property keeps one test's server file from reaching a later test.
        System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY);
        // Nulling the static instance stops the next harness from reusing a config that has
        // already read this test's property.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "sInstance", null);
    }

    @Test
    public void appWindowStateAnswersAndReportsMultiWindowChanges() {
        JsHarness js = JsHarness.start();
        // The default Robolectric activity is not in multi-window mode, so the promise resolves to
        // false.
        js.call("AppWindowState", "isInMultiWindow");
        assertEquals(false, js.lastPromise());

        js.activity.onMultiWindowModeChanged(true, new Configuration());
        js.activity.onMultiWindowModeChanged(false, new Configuration());
        List<List<Object>> events = js.events("multiWindowModeChanged");
        // Two events in the order the changes were made show that each change is forwarded,
        // including the change back to false.
        assertEquals(2, events.size());
        assertTrue(((ReadableMap) events.get(0).get(1)).getBoolean("isMultiWindow"));
        assertFalse(((ReadableMap) events.get(1).get(1)).getBoolean("isMultiWindow"));

        // Once the instance is torn down there is no module to tell, and nothing is sent.
        ((com.melnevan.beam.MainApplication) js.activity.getApplication()).getReactNativeHost().clear();
        assertNull(AppWindowStateModule.getInstance());
        js.activity.onMultiWindowModeChanged(true, new Configuration());
        assertEquals(2, js.events("multiWindowModeChanged").size());
    }

    @Test
    public void buildConstantsAreAllFalse() {
        JsHarness js = JsHarness.start();
        // getConstants is read directly, not through the bridge.
        Map<String, Object> constants = js.context.getNativeModule(BuildModule.class).getConstants();
        // The exact size makes an added constant fail the test until it is listed here.
        assertEquals(4, constants.size());
        for (String key : new String[]{"BETA", "INTERNALBETA", "SAMSUNG", "DEV"}) {
            // The key is the assertion message, so a failure names the constant.
            assertEquals(key, false, constants.get(key));
        }
    }

    @Test
    public void accessibilityAnnouncesOnlyWhileEnabled() {
        JsHarness js = JsHarness.start();
        AccessibilityManager manager = (AccessibilityManager) js.context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // While accessibility is disabled, announce sends no event at all.
        shadowOf(manager).setEnabled(false);
        js.call("AccessibilityModule", "announce", "Hidden");
        assertTrue(shadowOf(manager).getSentAccessibilityEvents().isEmpty());

        shadowOf(manager).setEnabled(true);
        js.call("AccessibilityModule", "announce", "New message");
        AccessibilityEvent event = shadowOf(manager).getSentAccessibilityEvents().get(0);
        assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, event.getEventType());
        assertEquals("New message", event.getText().get(0).toString());
        // The event carries the announcement text and the app's package name.
        assertEquals("com.melnevan.beam", event.getPackageName().toString());
    }

    @Test
    public void analyticsSendsHitsWithTheStoredDimensionsUserAndCampaign() {
        JsHarness js = JsHarness.start();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(js.context);
        // Counting the hits from before lets the test ignore any hits sent while the harness
        // started.
        int before = analytics.getSentHits().size();

        // Only utm_source and utm_campaign are checked later, and the campaign is percent-decoded
        // to "spring sale".
        js.call("Analytics", "storeCampaignUrl", "https://x.test/p?utm_source=mail&utm_campaign=spring%20sale&other=1");
        js.call("Analytics", "setCustomDimensions", JsHarness.map("1", "one", "2", "two"));
        // Dimensions merge by key: key 2 is replaced with "second" and key 1 keeps "one".
        js.call("Analytics", "setCustomDimensions", JsHarness.map("2", "second"));
        // setUser sends a hit of its own, which becomes hits[0].
        js.call("Analytics", "setUser", "user-9");
        js.call("Analytics", "sendEvent", "Chat", "Send", "label", "12", JsHarness.map("4", "1.5"));
        js.call("Analytics", "sendScreen", "Channel");
        js.call("Analytics", "sendEvent", "Chat", "Open", "", "", JsHarness.map());
        // Unparsable values drop the whole event: a fractional value, a missing metrics map.
        js.call("Analytics", "sendEvent", "Chat", "Bad", null, "1.5", JsHarness.map());
        // A null metrics map also drops the event.
        js.call("Analytics", "sendEvent", "Chat", "Bad", null, null, null);
        js.call("Analytics", "clearUser");
        js.call("Analytics", "sendScreen", "Signed out");
        // Trace of the seven hits: setUser 0, Send 1, Channel 2, Open 3, clearUser 4, Signed out
        // 5, Home 6. The two Bad events, the dimension and campaign calls, initTracker and
        // getClientId send none.
        js.call("Analytics", "initTracker");
        js.call("Analytics", "sendScreen", "Home");
        js.call("Analytics", "getClientId");

        List<Map<String, String>> hits = analytics.getSentHits().subList(before, analytics.getSentHits().size());
        assertEquals(7, hits.size());
        Map<String, String> login = hits.get(0);
        assertEquals("Authenticated", login.get("&ea"));
        // The &cd3 parameter records the signed-in state as the string true or false.
        assertEquals("true", login.get("&cd3"));
        assertEquals("user-9", login.get("&uid"));

        Map<String, String> event = hits.get(1);
        assertEquals("event", event.get("&t"));
        assertEquals("Chat", event.get("&ec"));
        assertEquals("Send", event.get("&ea"));
        assertEquals("label", event.get("&el"));
        // The value is sent as a string, and the metrics map key "4" becomes &cm4.
        assertEquals("12", event.get("&ev"));
        assertEquals("one", event.get("&cd1"));
        assertEquals("second", event.get("&cd2"));
        assertEquals("1.5", event.get("&cm4"));
        assertEquals("mail", event.get("&cs"));
        assertEquals("spring sale", event.get("&cn"));
        assertEquals("UA-00000000-0", event.get("&tid"));
        assertEquals("1", event.get("&aip"));
        // Every hit also carries the tracking id, anonymized IP and a fixed custom dimension 14.
        assertEquals("Mobile View App", event.get("dimension14"));

        assertEquals("screenview", hits.get(2).get("&t"));
        assertEquals("Channel", hits.get(2).get("&cd"));
        // The screen name stays on the tracker; an empty label and value are left out.
        assertEquals("Channel", hits.get(3).get("&cd"));
        assertFalse(hits.get(3).containsKey("&el") || hits.get(3).containsKey("&ev"));

        assertEquals("Unauthenticated", hits.get(4).get("&ea"));
        assertEquals("false", hits.get(4).get("&cd3"));
        // After clearUser, later hits carry no user id.
        assertFalse(hits.get(5).containsKey("&uid"));
        // A new tracker keeps the dimensions and campaign, not the user.
        Map<String, String> home = hits.get(6);
        assertEquals("Home", home.get("&cd"));
        assertEquals("one", home.get("&cd1"));
        assertEquals("mail", home.get("&cs"));
        assertNull(home.get("&uid"));
        // The client id that getClientId resolves equals the &cid on the tracker's hits.
        assertEquals(home.get("&cid"), js.lastPromise());
    }

    @Test
    public void firebaseLogsEventsAndGivesTheAppInstanceId() {
        JsHarness js = JsHarness.start();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(js.context);
        int before = firebase.getLoggedEvents().size();

        // The arguments are event name, action, label and value, and they fill a Bundle under the
        // keys action, label and value.
        js.call("Analytics", "sendEventToFirebase", "chat_send", "tap", "label", "x1");
        js.call("Analytics", "sendEventToFirebase", "chat_open", "view", "", null);
        List<Pair<String, Bundle>> events = firebase.getLoggedEvents();
        assertEquals(before + 2, events.size());
        Bundle sent = events.get(before).second;
        assertEquals("chat_send", events.get(before).first);
        assertEquals("tap", sent.getString("action"));
        assertEquals("label", sent.getString("label"));
        assertEquals("x1", sent.getString("value"));
        Bundle open = events.get(before + 1).second;
        assertEquals("view", open.getString("action"));
        // An empty label and a null value are left out of the Bundle, not stored as empty.
        assertFalse(open.containsKey("label") || open.containsKey("value"));

        js.call("Analytics", "getFirebaseAppInstanceId");
        // The app instance id arrives asynchronously, so the test runs queued work before it reads
        // the promise.
        js.idle();
        // The id is expected to be 32 lowercase hex characters.
        assertTrue(((String) js.lastPromise()).matches("[0-9a-f]{32}"));
    }

    @Test
    public void codecInfoPicksAnFtlDecoderOrRejects() {
        JsHarness js = JsHarness.start();
        ShadowMediaCodecList.reset();
        // The module caches its chosen decoder in the static decoderInfo, so the test clears that
        // cache before each query it needs to recompute.
        ReflectionHelpers.setStaticField(CodecInfoModule.class, "decoderInfo", null);
        js.call("CodecInfo", "queryCodecInfo");
        // An empty codec list makes the query reject with CODEC_QUERY_ERROR_CODEC_NOT_FOUND.
        assertEquals("reject:CODEC_QUERY_ERROR_CODEC_NOT_FOUND", js.lastPromise());

        ShadowMediaCodecList.reset();
        // The list mixes a software decoder, an encoder and two vendor decoders, and at least one
        // of them makes the result FTL capable.
        ShadowMediaCodecList.addCodec(avc("OMX.google.h264.decoder", false));
        ShadowMediaCodecList.addCodec(avc("OMX.qcom.video.encoder.avc", true));
        ShadowMediaCodecList.addCodec(avc("c2.vendor.avc.decoder", false));
        ShadowMediaCodecList.addCodec(avc("OMX.qcom.video.decoder.avc", false));
        js.call("CodecInfo", "queryCodecInfo");
        ReadableMap info = (ReadableMap) js.lastPromise();
        assertTrue(info.getBoolean("isFTLCapable"));
        // Every codec built by avc shares the same capabilities, so a fresh one gives the expected
        // limits whichever codec was chosen.
        MediaCodecInfo.VideoCapabilities capabilities = avc("x", false).getCapabilitiesForType("video/avc").getVideoCapabilities();
        assertEquals((int) capabilities.getSupportedWidths().getUpper(), info.getInt("maxWidth"));
        assertEquals((int) capabilities.getSupportedHeights().getUpper(), info.getInt("maxHeight"));
        assertEquals((int) capabilities.getBitrateRange().getUpper(), info.getInt("maxBitrate"));
        assertEquals((int) capabilities.getSupportedFrameRates().getUpper(), info.getInt("maxFramerate"));

        // Without an FTL decoder, a vendor decoder comes before a software one.
        ShadowMediaCodecList.reset();
        ReflectionHelpers.setStaticField(CodecInfoModule.class, "decoderInfo", null);
        // The software decoder is listed first, yet the vendor decoder is still chosen.
        ShadowMediaCodecList.addCodec(avc("c2.android.avc.decoder", false));
        ShadowMediaCodecList.addCodec(avc("c2.vendor.avc.decoder", false));
        js.call("CodecInfo", "queryCodecInfo");
        assertFalse(((ReadableMap) js.lastPromise()).getBoolean("isFTLCapable"));
        assertEquals("c2.vendor.avc.decoder",
                ((MediaCodecInfo) ReflectionHelpers.getStaticField(CodecInfoModule.class, "decoderInfo")).getName());
    }

    /**
     * Builds an H.264 codec description at 1920x1080. It sets the encoder flag on both the info
     * and its capabilities, and leaves the profile levels and colour formats empty.
     */
    private static MediaCodecInfo avc(String name, boolean encoder) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[0])
                        .build())
                .build();
    }

    @Test
    public void navigationBarReportsVisibilityChanges() {
        JsHarness js = JsHarness.start();
        js.call("NavigationBar", "setNavigationBarListener");
        // The listener is registered twice, but the events are counted later, so two changes must
        // still give exactly two events and not four.
        js.call("NavigationBar", "setNavigationBarListener");
        // Registration happens after queued work runs, so the test runs that work before it
        // changes the visibility.
        js.idle();
        View decor = js.activity.getWindow().getDecorView();
        // With HIDE_NAVIGATION set, navBarVisible is false. With only FULLSCREEN set, it is true.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        List<List<Object>> events = js.events("onNavBarVisibilityChanged");
        assertEquals(2, events.size());
        assertFalse(((ReadableMap) events.get(0).get(1)).getBoolean("navBarVisible"));
        assertTrue(((ReadableMap) events.get(1).get(1)).getBoolean("navBarVisible"));
    }

    @Test
    public void osSettingsOpensTheAppsNotificationSettings() {
        JsHarness js = JsHarness.start();
        js.call("OSSettingsModule", "openNotificationSettings");
        // getNextStartedActivity returns the intent that the module passed to startActivity.
        Intent intent = shadowOf(js.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The app's package goes in EXTRA_APP_PACKAGE, so the settings screen opens for this app.
        assertEquals("com.melnevan.beam", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void remoteConfigReadsDefaultsWithoutAServer() {
        JsHarness js = JsHarness.start();
        // With no server property set, running queued work must emit no update event.
        js.idle();
        assertTrue(js.events("remoteConfigValuesUpdated").isEmpty());
        js.call("RemoteConfigManager", "experimentValue", "default_experiment");
        js.call("RemoteConfigManager", "experimentEnabled", "default_experiment");
        js.call("RemoteConfigManager", "experimentEnabled", "unknown");
        js.call("RemoteConfigManager", "experimentValue", "unknown");
        // promises lists results in call order. The default for default_experiment is the string
        // "false" and reads as not enabled, while an unknown key gives an empty string and false.
        assertEquals(List.of("false", false, false, ""), js.promises());
    }

    @Test
    public void remoteConfigActivatesFetchedValuesAndTellsJavaScript() throws IOException {
        File server = File.createTempFile("remote-config", ".properties");
        server.deleteOnExit();
        try (FileWriter writer = new FileWriter(server)) {
            writer.write("default_experiment=Yes\nchat_layout=compact\n");
        }
        // The property points remote config at this properties file as its server before the
        // harness starts.
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());

        JsHarness js = JsHarness.start();
        js.idle();
        // Exactly one update event follows the fetch and activation.
        assertEquals(1, js.events("remoteConfigValuesUpdated").size());
        js.call("RemoteConfigManager", "experimentEnabled", "default_experiment");
        js.call("RemoteConfigManager", "experimentValue", "chat_layout");
        js.call("RemoteConfigManager", "experimentEnabled", "chat_layout");
        // "Yes" reads as enabled, while "compact" is returned as a value but reads as not enabled.
        assertEquals(List.of(true, "compact", false), js.promises());
    }
}
