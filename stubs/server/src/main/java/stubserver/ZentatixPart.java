/*
 * Stand-in server part (not part of the app): the tag manager's configuration server. GET
 * /containers/<site>/<container>/TCConf_<site>_<container>.xml answers the container data file of the same name
 * under stubserver/zentatix/ (404 when there is none). A test may ask for the next download to go bad (badNext).
 * Hits go to the tags' own URLs, which the server records as plain sinks.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ZentatixPart implements StubServer.Part {

    /** When set, the next download answers this status with an HTML error page instead of the container. */
    public static volatile int badNext;

    @Override
    public void handle(HttpExchange exchange, StubServer.Received request) throws IOException {
        int bad = badNext;
        if (bad != 0) {
            badNext = 0;
            StubServer.reply(exchange, bad, "text/html", "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        try (InputStream in = ZentatixPart.class.getResourceAsStream("zentatix/" + name)) {
            if (!request.path.startsWith("/containers/") || name.isEmpty() || in == null) {
                StubServer.reply(exchange, 404, null, null);
            } else {
                StubServer.reply(exchange, 200, "application/xml", in.readAllBytes());
            }
        }
    }
}
