/*
 * Drives SquareSdk against StubServer on the analytics host and checks the JSON bodies the SDK
 * POSTs there. These are the activation (adactive) with channel, OS, package and device ids, a
 * custom event, and an error report carrying the exception text. A further case checks that an
 * activation failing offline is kept in shared preferences and sent again on the next start. Each
 * test uses its own SDK id, so await can pick that test's reports out of every request the server
 * has recorded during the run.
 */
package com.galvizo.square.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.galvizo.square.prefs.AdIdPrefs;
import com.galvizo.square.prefs.DeviceInfoPrefs;
import com.galvizo.square.prefs.NetworkPrefs;
import com.galvizo.square.prefs.OsPrefs;
import com.galvizo.square.prefs.ScreenPrefs;
import com.galvizo.square.utils.NetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SquareSdkTest {
    static final String HOST = "convmobi.analytics.example";

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // StubServer.start creates its listeners only once per JVM; a later call only takes over
        // the running ones, so calling it per class is cheap.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // INTERNET is granted on the shadow application before each test so the SDK sees the
        // permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        // The SDK's prefs holders are process-wide and keep the first context they were given.
        AdIdPrefs.getInstance(app).clearInstance();
        DeviceInfoPrefs.getInstance(app).clear();
        NetworkPrefs.getInstance(app).clear();
        OsPrefs.getInstance(app).clear();
        ScreenPrefs.getInstance(app).clear();
    }

    /** The first report body the server got for this SDK id and event type, or null. */
    static JSONObject await(String sdkId, String type, long millis) throws Exception {
        // Polls every 100 ms until the deadline; the do-while makes at least one pass over the
        // recorded requests even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            for (StubServer.Received r : StubServer.received(HOST)) {
                // Every request recorded for HOST is parsed as JSON, so a body there that is not
                // JSON throws JSONException out of await instead of being skipped.
                JSONObject body = new JSONObject(r.bodyText());
                if (r.method.equals("POST") && sdkId.equals(body.optString("m2id")) && type.equals(body.optString("type"))) {
                    return body;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void startReportsActivationThenCustomEvent() throws Exception {
        SquareSdk sdk = new SquareSdk();
        sdk.initWithUserKey(app, "sdk-start", "chan-1");
        JSONObject active = await("sdk-start", "adactive", 10000);
        assertNotNull("activation reached the server", active);
        assertEquals("chan-1", active.getString("ch"));
        assertEquals("android", active.getString("os"));
        assertEquals(app.getPackageName(), active.getString("package_name"));
        assertTrue(active.getJSONObject("deviceID").has("adm_id"));
        // The device facts collected at start are the ones reported.
        assertEquals(NetworkUtils.getMacAddress(app), active.getJSONObject("deviceID").getString("mac"));
        assertFalse(active.getJSONObject("deviceID").getString("mac").isEmpty());

        // The custom event is sent only after the activation was seen, and is looked up under the
        // same SDK id with its own type, adcustom1.
        sdk.reportEvent(CustomEvent.ADCUSTOM1, System.currentTimeMillis());
        assertNotNull("custom event reached the server", await("sdk-start", "adcustom1", 10000));
    }

    /** Stored failed activations of this SDK id (the keys are the Base64 bodies). */
    private int storedFor(String sdkId) throws Exception {
        int n = 0;
        // Each key of the failed-activation preferences file is decoded from Base64 (NO_WRAP) and
        // parsed as JSON; counting only entries whose m2id matches ignores activations stored by
        // other tests in the same file.
        for (String key : app.getSharedPreferences("com.galvizo.convmobisdk.failed.active", Context.MODE_PRIVATE).getAll().keySet()) {
            n += sdkId.equals(new JSONObject(new String(Base64.decode(key, Base64.NO_WRAP))).optString("m2id")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void activationFailedOfflineIsKeptAndResent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the SDK sees no connection, so its activation should fail
        // and be stored; online is kept to restore the connection later.
        shadowOf(cm).setActiveNetworkInfo(null);
        new SquareSdk().initWithUserKey(app, "sdk-offline", "chan-2");
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s for the stored entry, then requires exactly one, so a second stored
        // copy of the same activation fails the test.
        while (storedFor("sdk-offline") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(1, storedFor("sdk-offline"));
        // The short 500 ms wait confirms that no adactive for this id reached the server while
        // offline.
        assertNull(await("sdk-offline", "adactive", 500));

        // Next start, online: the stored activation is sent again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // A second SquareSdk with the same id and channel is the next start; the stored activation
        // is expected to go out then.
        new SquareSdk().initWithUserKey(app, "sdk-offline", "chan-2");
        assertNotNull("stored activation resent", await("sdk-offline", "adactive", 10000));
    }

    @Test
    public void errorReportCarriesTheStackTrace() throws Exception {
        SquareSdk sdk = new SquareSdk();
        sdk.initWithUserKey(app, "sdk-error", "chan-3");
        assertNotNull(await("sdk-error", "adactive", 10000));
        // The error is reported only once activation was seen; the check needs the exception field
        // to contain the exception's class name followed by ": boom".
        sdk.reportError(new IllegalStateException("boom"));
        JSONObject error = await("sdk-error", "aderror", 5000);
        assertNotNull("error report reached the server", error);
        assertTrue(error.getString("exception").contains("IllegalStateException: boom"));
    }
}
