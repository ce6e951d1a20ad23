/*
 * Checks that a click reported through ZentaTixCTagManager, right after a fresh initZentatix on
 * the test application, reaches the tag-hits.example host as a /hit request with the expected page
 * and logged parameters. The library singletons are cleared first so the start runs from empty
 * state, then the test polls StubServer until the hit carrying its unique event name is recorded.
 */
package com.dalnetix.drivesmart.zentatix;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.drivesmart.AppTestSupport;
import com.zentatix.lib.TCCustomURL_210;
import com.zentatix.lib.TCDispatcher;
import com.zentatix.lib.TCLogger;
import com.zentatix.lib.TCNetworkManager;
import com.zentatix.lib.TCPredefinedVariables;
import com.zentatix.lib.TCState;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class ZentaTixCTagManagerTest extends AppTestSupport {

    @Test
    public void eventOfTheTagManagerStartedByTheApplicationReachesTheHitSink() {
        // the library's singletons of a new process, then the start that Application.onCreate makes
        for (Class<?> c : new Class<?>[] {TCLogger.class, TCState.class, TCDispatcher.class, TCNetworkManager.class,
                TCPredefinedVariables.class, TCCustomURL_210.class}) {
            // Nulling the static INSTANCE fields, and LocalBroadcastManager's mInstance below,
            // drops state that earlier tests in the same JVM left behind.
            ReflectionHelpers.setStaticField(c, "INSTANCE", null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ZentaTixCTagManager.sharedTCDemoTagManager().initZentatix(app);

        // The nanoTime suffix keeps the event name unique, because StubServer never clears its
        // recorded requests and hit() could otherwise match an older one.
        String name = "menu_tips_" + System.nanoTime();
        // a screen's button reports its click
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent(ZentaTixCTagManager.CLICK_NAVIGATION, "Side menu", "Menu lateral", name);

        waitFor(() -> hit(name) != null);
        // "Side menu" comes back with its space replaced by an underscore, joined to the event
        // name by "::".
        assertEquals("Side_menu::" + name, hit(name).param("page"));
        assertEquals("no", hit(name).param("logged"));
    }

    private static StubServer.Received hit(String name) {
        for (StubServer.Received r : StubServer.received("tag-hits.example")) {
            // A match needs both the /hit path and ev equal to the unique name; param reads the
            // query string first, then a form body.
            if ("/hit".equals(r.path) && name.equals(r.param("ev"))) {
                return r;
            }
        }
        return null;
    }
}
