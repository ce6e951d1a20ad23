/*
 * Runs the ZentaTix tag manager under Robolectric against StubServer, which answers the
 * configuration host and records requests to the hit host. Each test resets the library
 * singletons, starts the manager as initZentatix does, then executes app vars shaped like the
 * app's events. It polls, idling the main looper each round, for the stored container or the hits
 * that should appear. The cases cover container download and storage, events executed before the
 * container arrives, events the container does not match, and hits held while offline. They also
 * cover failed downloads that must not replace the stored container, a parameter written over
 * several lines, and a hit using an already known IP.
 */
package com.zentatix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalnetix.drivesmart.cn.R;
import com.zentatix.lib.enums.ETCLogOutput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.ZentatixPart;

/**
 * The tag manager started as ZentaTixCTagManager.initZentatix starts it, fed with the app vars
 * that executeEvent builds, against the stand-in configuration server and hit sink.
 */
@RunWith(RobolectricTestRunner.class)
public class ZentaTixTest {

    private static final String CONFIG_HOST = "tagmanager-config.example";
    private static final String HIT_HOST = "tag-hits.example";
    /**
     * CONF_KEY is both the shared-preferences key of the stored container and the resource name
     * read by servedContainer; its 1234 and 5 must match the site and container ids from the
     * build's string resources, as the download path asserted below shows.
     */
    private static final String CONF_KEY = "TCConf_1234_5";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // StubServer is started in each setUp because Robolectric loads the class again in each
        // sandbox; start then points the running listeners at this copy.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process: the library's singletons start empty.
        for (Class<?> c : new Class<?>[] {TCLogger.class, TCState.class, TCDispatcher.class, TCNetworkManager.class,
                TCPredefinedVariables.class, TCCustomURL_210.class, LocalBroadcastManager.class}) {
            // Each listed class must declare the named static field, or getDeclaredField throws
            // NoSuchFieldException and every test fails in setUp.
            Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** What ZentaTixCTagManager.initZentatix does with the ids of this build. */
    private ZentaTix initZentatix() {
        TCDebug.setDebugLevelAndOutput(Log.VERBOSE, EnumSet.of(ETCLogOutput.CONSOLE));
        TCDebug.setNotificationLog(true);
        // The site and container ids are string resources parsed as ints, so a non-numeric
        // resource fails here with NumberFormatException.
        ZentaTix tc = new ZentaTix(Integer.parseInt(app.getString(R.string.tagco_id_site)),
                Integer.parseInt(app.getString(R.string.tagco_id_container)), app);
        // forceReload starts the container download that the tests then wait for instead of
        // assuming it has already arrived.
        tc.forceReload();
        return tc;
    }

    /** The app vars of executeEvent (click) or clickEvent (screen), names already space-free. */
    private static TCAppVars event(String type, String clickType, String name, String techName) {
        TCAppVars appVars = new TCAppVars();
        appVars.put("#work_environment#", "INT");
        appVars.put("#country#", "CN");
        appVars.put("#language#", "zh");
        appVars.put("#type_event#", type);
        // Screen events pass a null clickType, so their vars have no #Click_type# entry at all
        // rather than an empty one.
        if (clickType != null) {
            appVars.put("#Click_type#", clickType);
        }
        appVars.put("#event_biz_name_en#", name);
        appVars.put("#event_biz_name_local#", name);
        appVars.put("#event_tech_name#", techName);
        // A #logged# of "1" comes back in the hit as logged=yes and #user_id# 42 as uid=42, as
        // matchingEventSentBeforeTheContainerArrivesSendsItsHit asserts.
        appVars.put("#logged#", "1");
        appVars.put("#user_id#", "42");
        return appVars;
    }

    private static String servedContainer() throws Exception {
        // The resource is read next to ZentatixPart as UTF-8; if it is missing, in is null and
        // readAllBytes throws NullPointerException.
        try (InputStream in = ZentatixPart.class.getResourceAsStream("zentatix/" + CONF_KEY + ".xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; each round first runs pending main-looper work,
        // so callbacks the library posted there can finish before the check, and false lets
        // assertTrue report the timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static List<StubServer.Received> hits(String path, String ev) {
        List<StubServer.Received> out = new ArrayList<>();
        for (StubServer.Received r : StubServer.received(HIT_HOST)) {
            // Matching on both path and ev keeps a /screen request and a /hit request with the
            // same event name apart.
            if (r.path.equals(path) && ev.equals(r.param("ev"))) {
                out.add(r);
            }
        }
        return out;
    }

    private String storedContainer() {
        // Reads the container text the library stored under CONF_KEY; the waits compare it with
        // the served file or test it for emptiness.
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(CONF_KEY, app);
    }

    @Test
    public void initDownloadsAndStoresTheContainer() throws Exception {
        ZentaTix tc = initZentatix();

        String served = servedContainer();
        // The stored text must equal the served file exactly, the first recorded configuration
        // request must be the container path, and the parsed container must hold 2 tags.
        assertTrue(until(() -> served.equals(storedContainer())));
        assertEquals("/containers/1234/5/TCConf_1234_5.xml", StubServer.received(CONFIG_HOST).get(0).path);
        assertEquals(2, tc.getContainer().tags.size());
    }

    @Test
    public void matchingEventSentBeforeTheContainerArrivesSendsItsHit() throws Exception {
        ZentaTix tc = initZentatix();
        // The event is executed right after forceReload, before the download can have finished, so
        // a hit for it shows it was held until the container arrived.
        tc.execute(event("click", "Navigation", "App_event", "open_app"));

        // the Application's own start sends an open_app hit too: this one is the test's user's
        assertTrue(until(() -> hits("/hit", "open_app").stream().anyMatch(h -> "42".equals(h.param("uid")))));
        StubServer.Received hit = hits("/hit", "open_app").stream().filter(h -> "42".equals(h.param("uid"))).findFirst().get();
        // page joins #event_biz_name_en# and #event_tech_name# with "::": App_event and open_app
        // give App_event::open_app.
        assertEquals("App_event::open_app", hit.param("page"));
        assertEquals("Navigation", hit.param("ct"));
        assertEquals("INT", hit.param("env"));
        assertEquals("yes", hit.param("logged"));
        assertEquals("42", hit.param("uid"));
    }

    @Test
    public void nonMatchingEventSendsNothing() throws Exception {
        ZentaTix tc = initZentatix();
        tc.execute(event("click", "Exit", "Exit", "exit_app"));
        tc.execute(event("screen", null, "Home", "home_after_exit"));

        // The screen event, executed after the exit click, serves as a marker: once its /screen
        // hit is seen, the click has had its turn, and only then is the absence of exit_app hits
        // checked.
        assertTrue(until(() -> !hits("/screen", "home_after_exit").isEmpty()));
        assertTrue(hits("/hit", "exit_app").isEmpty());
        assertTrue(hits("/screen", "exit_app").isEmpty());
    }

    @Test
    public void hitsQueuedOfflineGoOutWhenTheNetworkIsBack() throws Exception {
        ZentaTix tc = initZentatix();
        // The container is awaited before going offline, so this case is about hits held for the
        // network and not about a missing container.
        assertTrue(until(() -> !storedContainer().isEmpty()));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // After the network info is cleared, the CONNECTIVITY_ACTION broadcast and an idle of the
        // main looper deliver the change to the library's receivers before the event is executed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        tc.execute(event("click", "Action", "Share", "share_offline"));
        // Ten rounds of idling and 50 ms sleeps, about half a second, in which a hit would have
        // been sent; none may appear.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(hits("/hit", "share_offline").isEmpty());

        // Restoring the saved network info and broadcasting again is what should let the queued
        // hit go out.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(until(() -> !hits("/hit", "share_offline").isEmpty()));
    }

    @Test
    public void badDownloadsKeepTheGoodContainer() throws Exception {
        ZentaTix tc = initZentatix();
        String served = servedContainer();
        assertTrue(until(() -> served.equals(storedContainer())));
        // The one-element array lets the anonymous receivers count; both receivers add to the same
        // counter, so either an error or a response notification ends a round.
        int[] answers = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        }, new IntentFilter("TCNotification: Configuration Error"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        }, new IntentFilter("TCNotification: Configuration Response"));

        // For each status, badNext sets how the server answers the next download; each round waits
        // for a new notification before the next reload, so the two downloads do not overlap.
        for (int status : new int[] {503, 200}) {
            int before = answers[0];
            ZentatixPart.badNext = status;
            tc.forceReload();
            assertTrue(until(() -> answers[0] > before));
        }

        // After both downloads the stored container must still equal the served one, and a new
        // event must still produce its hit.
        assertEquals(served, storedContainer());
        tc.execute(event("click", "Action", "Settings", "after_bad_download"));
        assertTrue(until(() -> !hits("/hit", "after_bad_download").isEmpty()));
    }

    @Test
    public void storedContainerWithoutDownloadTimeStartsAsAnAssetDoes() throws Exception {
        // Only the container text is saved, with no download time, before the manager is created;
        // finding 2 tags right after creation shows it was loaded from preferences.
        TCSharedPreferences.saveInfoToSharedPreferences(CONF_KEY, servedContainer(), app);

        ZentaTix tc = initZentatix();

        assertEquals(2, tc.getContainer().tags.size());
    }

    @Test
    public void parameterWrittenOverLinesKeepsItsFunctions() {
        // The logged param's functions element sits between newlines and indentation; the parse
        // must keep #logged# as the value and the one function on the shadow value.
        String xml = "<container><header><frequency>60000</frequency><id_site>1234</id_site><ip></ip></header>"
                + "<functions><function name=\"yesno\" type=\"mapped\"><args><param>1</param><param>yes</param><param>default</param><param>no</param></args></function></functions>"
                + "<tags><tag id=\"1\"><type>0</type><lib>210</lib><url>http://tag-hits.example/hit</url><parameters>\n"
                + "  <param name=\"logged\">\n    <functions in=\"#logged#\"><function name=\"yesno\"/></functions>\n  </param>\n"
                + "</parameters></tag></tags></container>";
        TCTag tag = new TCParser(xml).parse().tags.get(0);
        assertEquals("#logged#", tag.get("logged"));
        assertEquals(1, tag.getShadowValue("logged").variableFunctions.size());
    }

    @Test
    public void hitUsingAnAlreadyKnownIpIsSent() throws Exception {
        ZentaTix tc = initZentatix();
        assertTrue(until(() -> tc.getContainer() != null));
        // the network comes up: the IP is stored and the dispatcher told that it is known
        TCPredefinedVariables.getInstance().initIP();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is built by hand, with lib 210 and the hit URL, so the hit does not depend on
        // the container's tags; #IP# must be filled from the IP already stored.
        TCTag tag = new TCTag();
        tag.libID = "210";
        tag.url = "http://tag-hits.example/hit";
        tag.put("ev", "ip_known");
        tag.put("ip", "#IP#");
        TCDispatcher.getInstance().dispatchHitToOperationQueue(new TCHit(tag));
        assertTrue(until(() -> !hits("/hit", "ip_known").isEmpty()));
    }
}
