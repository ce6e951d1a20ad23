/*
 * Stand-in server part (not part of the app) for the S4M analytics status host: answers the
 * liveness check GET .../<trackId>/analytics/status. The event host and the GalviZo host stay plain
 * recording sinks. A test may turn the service off remotely with setAlive(false).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AnalyticsPart implements StubServer.Part {

    private static volatile boolean alive = true;

    /** What the next status checks answer as isAlive. */
    public static void setAlive(boolean value) {
        alive = value;
    }

    @Override
    public void handle(HttpExchange exchange, StubServer.Received request) throws IOException {
        if (!request.path.endsWith("/analytics/status")) {
            StubServer.reply(exchange, 200, null, null);
            return;
        }
        // The next check is due in an hour, in the date format the SDK reads.
        String next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 3600_000L));
        String xml = "<apiResponse success=\"true\"><data><analytics><id>1</id><statId>1</statId>"
                + "<isAlive>" + alive + "</isAlive><nextStatusCheckingDate>" + next
                + "</nextStatusCheckingDate></analytics></data></apiResponse>";
        StubServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
