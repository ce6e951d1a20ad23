/*
 * Runs EventTrackingTask directly, twice, and checks the event webservice state in ServiceManager.
 * The first run uses a sharedId set by hand before any session, and the webservice must stay
 * enabled. After openSession stores a track reply, the second run must leave the webservice
 * disabled, because of the 3600 s frequency set at the start.
 */
package com.ad4screen.sdk.service.modules.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ad4screen.sdk.A4STestSupport;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.config.ServiceManager.WebserviceType;

import org.junit.Test;

public class EventTrackingTaskTest extends A4STestSupport {

    /** Only an accepted event starts the interruption period the track reply set; an error reply does not. */
    @Test
    public void errorReplyIsNotASuccess() {
        ServiceManager services = ServiceManager.getInstance(app);
        services.setFrequency(WebserviceType.EventWebservice, 3600);
        Configuration2 config = Configuration2.getInstance(app);
        config.setSharedId("not-given-by-the-server");
        new EventTrackingTask(app, config, 1001L, "trip").run();
        assertTrue(services.isEnabled(WebserviceType.EventWebservice));

        openSession();
        new EventTrackingTask(app, config, 1001L, "trip").run();
        assertFalse(services.isEnabled(WebserviceType.EventWebservice));
    }
}
