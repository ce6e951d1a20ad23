/*
 * Stand-in server part (not part of the app): the telematics gateway tracking-gateway.example. PUT /data takes the
 * SDK's gzip JSON packets (one trip's fixes each) and stores them, answering 204; GET /routes lists the stored trips
 * with their time span and driven distance; GET /score?trip_id= rates a trip from its uploaded events.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

final class GatewayPart implements StubServer.Part {

    private static final ObjectMapper JSON = new ObjectMapper();
    /** Points off the score of 100 for each driving event, and for each use of the phone while driving. */
    private static final int DRIVING_PENALTY = 5, PHONE_PENALTY = 10;

    private static final class Trip {
        String clientId;
        final List<JsonNode> fixes = new ArrayList<>();
    }

    private final Map<String, Trip> trips = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange, StubServer.Received request) throws IOException {
        if ("PUT".equals(request.method) && "/data".equals(request.path)) {
            JsonNode packet;
            try (InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(new ByteArrayInputStream(request.body)) : new ByteArrayInputStream(request.body)) {
                packet = JSON.readTree(in);
            } catch (IOException e) {
                StubServer.reply(exchange, 400, null, null);
                return;
            }
            if (packet == null || !packet.hasNonNull("trip_id")) {
                StubServer.reply(exchange, 400, null, null);
                return;
            }
            Trip trip = trips.computeIfAbsent(packet.get("trip_id").asText(), id -> new Trip());
            if (packet.hasNonNull("client_id")) {
                trip.clientId = packet.get("client_id").asText();
            }
            packet.path("fixes").forEach(trip.fixes::add);
            StubServer.reply(exchange, 204, null, null);
        } else if ("GET".equals(request.method) && "/routes".equals(request.path)) {
            ObjectNode reply = JSON.createObjectNode();
            ArrayNode routes = reply.putArray("routes");
            for (Map.Entry<String, Trip> entry : trips.entrySet()) {
                List<JsonNode> fixes = sorted(entry.getValue());
                ObjectNode route = routes.addObject();
                route.put("trip_id", entry.getKey());
                route.put("client_id", entry.getValue().clientId);
                route.put("start", fixes.isEmpty() ? 0 : fixes.get(0).path("timestamp").asLong());
                route.put("end", fixes.isEmpty() ? 0 : fixes.get(fixes.size() - 1).path("timestamp").asLong());
                route.put("distance", Math.round(distance(fixes)));
            }
            StubServer.replyJson(exchange, 200, JSON.writeValueAsString(reply));
        } else if ("GET".equals(request.method) && "/score".equals(request.path)) {
            Trip trip = trips.get(request.param("trip_id"));
            if (trip == null) {
                StubServer.replyJson(exchange, 404, "{\"error\":\"trip_not_found\"}");
                return;
            }
            Map<String, Integer> events = new TreeMap<>();
            for (JsonNode fix : trip.fixes) {
                fix.path("event").forEach(e -> events.merge(e.asText(), 1, Integer::sum));
            }
            int penalty = 0;
            for (Map.Entry<String, Integer> e : events.entrySet()) {
                switch (e.getKey()) {
                    case "acceleration": case "rotation": case "speed":
                        penalty += DRIVING_PENALTY * e.getValue();
                        break;
                    case "call_busy": case "sms_sent":
                        penalty += PHONE_PENALTY * e.getValue();
                        break;
                    default:
                        break;
                }
            }
            ObjectNode reply = JSON.createObjectNode();
            reply.put("trip_id", request.param("trip_id"));
            reply.put("score", Math.max(0, 100 - penalty));
            reply.set("events", JSON.valueToTree(events));
            StubServer.replyJson(exchange, 200, JSON.writeValueAsString(reply));
        } else {
            StubServer.reply(exchange, 404, null, null);
        }
    }

    private static List<JsonNode> sorted(Trip trip) {
        List<JsonNode> fixes = new ArrayList<>(trip.fixes);
        fixes.sort(Comparator.comparingLong(f -> f.path("timestamp").asLong()));
        return fixes;
    }

    /** Metres along the trip's GPS fixes in time order (great-circle steps). */
    private static double distance(List<JsonNode> fixes) {
        double metres = 0;
        JsonNode previous = null;
        for (JsonNode fix : fixes) {
            JsonNode location = fix.get("location");
            if (location == null) {
                continue;
            }
            if (previous != null) {
                double lat1 = Math.toRadians(previous.path("latitude").asDouble());
                double lat2 = Math.toRadians(location.path("latitude").asDouble());
                double dLat = lat2 - lat1;
                double dLon = Math.toRadians(location.path("longitude").asDouble() - previous.path("longitude").asDouble());
                double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
                metres += 2 * 6371000 * Math.asin(Math.sqrt(a));
            }
            previous = location;
        }
        return metres;
    }
}
