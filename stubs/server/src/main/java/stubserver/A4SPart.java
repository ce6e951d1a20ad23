/*
 * Stand-in server part (not part of the app): the push / in-app SDK's web services on a4s.sink.example.
 * POST /track gives the device its shared id (one per idfv, kept) and the stored event dispatch rules;
 * POST /event, /user, /location accept a message for a shared id this server gave and answer an error
 * otherwise; GET /inapp answers the in-app configuration and GET /inbox the inbox messages of the senders
 * asked (categories too), as the partner stored them with PUT /inapp and PUT /inbox; POST /inbox records
 * which messages were read.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class A4SPart implements StubServer.Part {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** idfv → shared id. */
    private final Map<String, String> sharedIds = new ConcurrentHashMap<>();
    private volatile String inAppConfig;
    private volatile ArrayNode inbox = JSON.createArrayNode();

    @Override
    public void handle(HttpExchange exchange, StubServer.Received request) throws IOException {
        String path = request.path;
        String body = request.bodyText();
        if (path.equals("/track") && request.method.equals("POST")) {
            String idfv = tag(body, "idfv");
            if (idfv == null || idfv.isEmpty()) {
                soap(exchange, "<error>no idfv</error>");
                return;
            }
            String sharedId = sharedIds.computeIfAbsent(idfv, k -> UUID.randomUUID().toString());
            soap(exchange, "<trackResponse><status>continue</status><sharedId>" + sharedId + "</sharedId><events></events></trackResponse>");
        } else if ((path.equals("/event") || path.equals("/user") || path.equals("/location")) && request.method.equals("POST")) {
            String id = tag(body, path.equals("/user") ? "sharedId" : "udid");
            soap(exchange, sharedIds.containsValue(String.valueOf(id)) ? "<ok/>" : "<error>unknown device " + id + "</error>");
        } else if (path.equals("/inapp")) {
            if (request.method.equals("PUT")) {
                inAppConfig = body;
                StubServer.reply(exchange, 204, null, null);
            } else if (inAppConfig == null || !sharedIds.containsValue(String.valueOf(request.param("sharedId")))) {
                StubServer.reply(exchange, 404, null, null);
            } else {
                StubServer.replyJson(exchange, 200, inAppConfig);
            }
        } else if (path.equals("/inbox")) {
            inbox(exchange, request, body);
        } else {
            StubServer.reply(exchange, 404, null, null);
        }
    }

    private void inbox(HttpExchange exchange, StubServer.Received request, String body) throws IOException {
        if (request.method.equals("PUT")) {
            inbox = (ArrayNode) JSON.readTree(body);
            StubServer.reply(exchange, 204, null, null);
            return;
        }
        if (request.method.equals("POST")) {
            for (JsonNode update : JSON.readTree(body).path("messages")) {
                for (JsonNode message : inbox) {
                    if (message.path("id").asText().equals(update.path("id").asText())) {
                        ((ObjectNode) message).put("read", update.path("read").asBoolean());
                    }
                }
            }
            StubServer.replyJson(exchange, 200, "{}");
            return;
        }
        if (!sharedIds.containsValue(String.valueOf(request.param("sharedId")))) {
            StubServer.reply(exchange, 403, null, null);
            return;
        }
        List<String> senders = Arrays.asList(String.valueOf(request.param("senders")).split(","));
        String categoryParam = request.param("categories");
        List<String> categories = categoryParam == null ? null : Arrays.asList(categoryParam.split(","));
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode message : inbox) {
            if (senders.contains(message.path("sender").asText())
                    && (categories == null || categories.contains(message.path("category").asText()))) {
                out.add(message);
            }
        }
        StubServer.replyJson(exchange, 200, out.toString());
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void soap(HttpExchange exchange, String content) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body>" + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        StubServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
