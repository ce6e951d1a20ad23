/*
 * Checks that Tracker.trackEvent sends a GET to the URL it is given, on a host other than the
 * SDK's own. The query parameter in the URL is kept, and the partner id and every parameter the
 * Plugin returns are added to it. controller() runs the work at once, so the newest request to
 * that host is the one made here.
 */
package com.ad4screen.sdk.service.modules.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ad4screen.sdk.A4STestSupport;
import com.ad4screen.sdk.common.Plugin;
import com.ad4screen.sdk.common.RequestParameter;

import org.junit.Test;

import java.util.List;

import stubserver.StubServer;

public class TrackerTest extends A4STestSupport {

    @Test
    public void urlTrackingGetsTheUrlWithThePluginParameters() {
        openSession();
        Plugin campaign = new Plugin() {
            @Override
            public RequestParameter[] getParameters(Context context) {
                return new RequestParameter[] {new RequestParameter("campaign", "spring")};
            }
        };
        Tracker.trackEvent(controller(), "http://a4s-tracking.sink.example/open?screen=home", campaign);
        List<StubServer.Received> got = StubServer.received("a4s-tracking.sink.example");
        StubServer.Received get = got.get(got.size() - 1);
        assertEquals("GET", get.method);
        assertEquals("home", get.param("screen"));
        assertEquals("drivesmart-build", get.param("partnerId"));
        assertEquals("spring", get.param("campaign"));
    }
}
