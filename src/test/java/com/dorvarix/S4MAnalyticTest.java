/*
 * Checks the analytics SDK against a local stub server. start initializes the SDK with a track id
 * for the EU environment, then creates and starts the service the SDK asked the app to launch,
 * since Robolectric only records started services. Each test polls the server's received requests
 * through await for a path with its own track id, so one test's requests are never read by
 * another. tearDown cancels the service, clears the static timer and instance, and marks the
 * analytics endpoint alive again. setForeground fills the shadow ActivityManager with one process
 * entry for the app, marked as foreground or cached.
 */
package com.dorvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvarix.model.S4MActionDataObject;
import com.dorvarix.referrer.S4MReferrerReceiver;
import com.dorvarix.sevices.S4MAnalyticConstants;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AnalyticsPart;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class S4MAnalyticTest {
    /**
     * Event requests go to EVENTS, and the on or off status check goes to STATUS.
     */
    private static final String EVENTS = "eu-mapx.analytics.example";
    private static final String STATUS = "eu-ma.analytics.example";

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The SDK's polling timer and instance are process-wide; each test starts its own.
        S4MService.getInstance().cancel();
        ReflectionHelpers.setStaticField(S4MService.class, "timer", null);
        ReflectionHelpers.setStaticField(S4MAnalytic.class, "instance", null);
        AnalyticsPart.setAlive(true);
    }

    /** Starts the SDK as the app does and runs the service it asks for. */
    private void start(String trackId) {
        S4MAnalytic.getInstance(app).initWithTrackId(trackId, S4MAnalyticConstants.LocalEnv.EU, true, false);
        // The started service is checked before it is built, so a wrong intent fails here and not
        // later.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(S4MService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(S4MService.class, service).create().startCommand(0, 1);
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Cached importance counts as background, as opposed to foreground.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> list = Collections.singletonList(process);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /**
     * Polls every 100 ms until the deadline and returns the first request on that path, or null
     * when none arrives; the do-while checks at least once even when millis is 0.
     */
    static StubServer.Received await(String host, String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (StubServer.Received r : StubServer.received(host)) {
                if (r.path.equals(path)) {
                    return r;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void startSendsInstallEvent() throws Exception {
        start("t-start");
        StubServer.Received install = await(EVENTS, "/2.0/app/t-start/event/install/create", 10000);
        assertTrue("install event reached the server", install != null);
        assertEquals("2.2", install.param("el"));
        assertEquals("Android", install.param("di"));
        // The u and s values must be present and not empty.
        assertFalse(install.param("u").isEmpty());
        assertFalse(install.param("s").isEmpty());
    }

    @Test
    public void actionCarriesCallersLabelAndUri() throws Exception {
        start("t-action");
        S4MActionDataObject action = new S4MActionDataObject();
        action.setActionLabel("share_trip");
        action.setUri("drivesmart://ad4push/4");
        S4MAnalytic.getInstance(app).trackAction(action);
        StubServer.Received sent = await(EVENTS, "/2.0/app/t-action/event/action/create", 10000);
        assertTrue("action reached the server", sent != null);
        assertEquals("share_trip", sent.param("eh"));
        assertEquals("drivesmart://ad4push/4", sent.param("eu"));
    }

    @Test
    public void remoteSwitchOffStopsTracking() throws Exception {
        // The status endpoint reports the service off, with the app in the background when it
        // starts.
        AnalyticsPart.setAlive(false);
        setForeground(false);
        start("t-off");
        assertTrue("status checked", await(STATUS, "/2.0/app/t-off/analytics/status", 10000) != null);
        // Polls the stored flag for up to 5 s; a missing key counts as on, so the loop ends only
        // on a stored false or the deadline.
        long end = System.currentTimeMillis() + 5000;
        while (app.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getBoolean("service_status", true)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(app.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getBoolean("service_status", true));
        // Back in the foreground the install event is due, but the service is off.
        setForeground(true);
        // Within 4.5 s no install event may arrive, even though the app is now in the foreground.
        assertEquals(null, await(EVENTS, "/2.0/app/t-off/event/install/create", 4500));
    }

    @Test
    public void trackingTurnedOffByTheUserSendsNoInstall() throws Exception {
        setForeground(true);
        // The user disables tracking before the SDK starts.
        S4MAnalytic.getInstance(app).setEnabled(false);
        start("t-user-off");
        assertEquals(null, await(EVENTS, "/2.0/app/t-user-off/event/install/create", 4500));
    }

    @Test
    public void referrerWithABareParameterStillStoresTheClickToAppId() {
        // The referrer has a bare "organic" with no value; the click-to-app id after it must still
        // be read and stored.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google-play&organic&s4m_clicktoapp=cta-7");
        new S4MReferrerReceiver().onReceive(app, referrer);
        assertEquals("cta-7", app.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getString("referrerId", null));
    }
}
