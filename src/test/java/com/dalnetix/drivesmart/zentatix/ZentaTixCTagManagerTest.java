package com.dalnetix.drivesmart.zentatix;

import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.AppTestSupport;

import org.junit.Test;

import stubserver.StubServer;

public class ZentaTixCTagManagerTest extends AppTestSupport {

    @Test
    public void eventOfTheTagManagerStartedByTheApplicationReachesTheHitSink() {
        String name = "menu_tips_" + System.nanoTime();
        // the tag manager the Application started; a screen's button reports its click
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent(ZentaTixCTagManager.CLICK_NAVIGATION, "Side menu", "Menu lateral", name);

        waitFor(() -> hit(name) != null);
        assertEquals("Side_menu::" + name, hit(name).param("page"));
        assertEquals("no", hit(name).param("logged"));
    }

    private static StubServer.Received hit(String name) {
        for (StubServer.Received r : StubServer.received("tag-hits.example")) {
            if ("/hit".equals(r.path) && name.equals(r.param("ev"))) {
                return r;
            }
        }
        return null;
    }
}
