/*
 * Installs a recording default handler, lets GalviZoManager.initialize install its own over it,
 * and feeds that handler a crash. It checks that an error report with the crash message reached
 * the analytics host and that the crash was passed on to the handler set before. The finally block
 * restores the process-wide handler for later tests.
 */
package com.dalnetix.drivesmart.galviZo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class GalviZoManagerTest extends AppTestSupport {

    @Test
    public void crashIsReportedAndHandedToTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] got = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> got[0] = ex);
        try {
            GalviZoManager.getInstance().initialize();
            // The nanoTime suffix makes the message unique, so a report left by another test
            // cannot match.
            IllegalStateException crash = new IllegalStateException("crash-" + System.nanoTime());
            // After initialize, this is the manager's handler, not the lambda above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            boolean reported = false;
            for (StubServer.Received r : StubServer.received("convmobi.analytics.example")) {
                JSONObject body = new JSONObject(r.bodyText());
                // There is no waitFor here, so the report must be sent before uncaughtException
                // returns. The loop searches every request body the host got.
                reported |= "aderror".equals(body.optString("type")) && body.optString("exception").contains(crash.getMessage());
            }
            assertTrue("error report reached the server", reported);
            assertSame(crash, got[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
