/*
 * Runs LocationUpdateTask directly after a session, so the sharedId is known. With a null push
 * token, no /location request is made. With a token, the body carries the udid, and then, as one
 * unbroken fragment, the token, partner id, private key, latitude and longitude in that order.
 */
package com.ad4screen.sdk.service.modules.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ad4screen.sdk.A4STestSupport;
import com.ad4screen.sdk.config.Configuration2;

import org.junit.Test;

public class LocationUpdateTaskTest extends A4STestSupport {

    @Test
    public void locationIsSentWithThePushToken() {
        openSession();
        Location location = new Location("gps");
        location.setLatitude(40.5);
        location.setLongitude(-3.25);
        int before = received("/location").size();

        new LocationUpdateTask(app, null, location).run();
        assertEquals(before, received("/location").size());

        new LocationUpdateTask(app, "push-token", location).run();
        String body = last("/location").bodyText();
        assertTrue(body, body.contains("<udid>" + Configuration2.getInstance(app).sharedId + "</udid>"));
        assertTrue(body, body.contains("<deviceToken>push-token</deviceToken><partnerId>drivesmart-build</partnerId>"
                + "<privateKey>drivesmart-build-key</privateKey><latitude>40.5</latitude><longitude>-3.25</longitude>"));
    }
}
