/*
 * Stand-in server (not part of the app): one small program that answers, on loopback, the servers the app and its
 * SDKs call. The host names the code names reach it through stubs/hosts (-Djdk.net.hosts.file). Plain HTTP on port
 * 80, TLS on port 443 with the self-signed certificate in stubserver/stub.p12 (its public half is /TEX-elb-ssl.crt).
 * Each part registers the hosts it answers in the static block below; any other host is a plain sink that records
 * what it receives and answers 200 with no body. Tests start it with StubServer.start() and read received(host).
 * Run alone: the README's command (main below).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as it arrived. */
    public static final class Received {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Received(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The named parameter of the query string or of a form body, decoded; null when absent. The app sends queries
         * without URL encoding ('+' is literal, Base64), form bodies URL-encoded ('+' is a space).
         */
        public String param(String name) {
            Map<String, String> found = new HashMap<>();
            WsUtil.decodeInto(found, query, true);
            List<String> type = headers.get("Content-type");
            if (!found.containsKey(name) && type != null && type.get(0).startsWith("application/x-www-form-urlencoded")) {
                WsUtil.decodeInto(found, bodyText(), false);
            }
            return found.get(name);
        }
    }

    /** What answers the requests of one host. */
    public interface Part {
        void handle(HttpExchange exchange, Received request) throws IOException;
    }

    private static final Map<String, Part> PARTS = new HashMap<>();
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer http;
    private static HttpsServer https;

    static {
        // Each part adds its hosts here: register("host.example", new SomePart());
        register("a4s.sink.example", new A4SPart());
        register(WebServicesPart.HOST, new WebServicesPart());
        register("tagmanager-config.example", new ZentatixPart());
        register("eu-ma.analytics.example", new AnalyticsPart());
        register("tracking-gateway.example", new GatewayPart());
    }

    private StubServer() {
    }

    public static void register(String host, Part part) {
        PARTS.put(host, part);
    }

    /**
     * Starts both listeners once per JVM; waits while another process holds the ports. Robolectric loads this class
     * again in each of its sandboxes: a later copy takes over the listeners that an earlier one started.
     */
    public static synchronized void start() throws Exception {
        Object[] running = (Object[]) System.getProperties().get("stubserver.listeners");
        if (running != null) {
            http = (HttpServer) running[0];
            https = (HttpsServer) running[1];
            if (running[2] != StubServer.class) {
                running[2] = StubServer.class;
                for (HttpServer server : new HttpServer[] {http, https}) {
                    server.removeContext("/");
                    server.createContext("/", StubServer::dispatch);
                }
            }
            return;
        }
        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        for (int tries = 0; ; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
                break;
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (tries > 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("stub.p12")) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes can't set
        // themselves up with its EC parameters: create the first engine without it.
        List<Provider> moved = new ArrayList<>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().startsWith("Conscrypt")) {
                moved.add(provider);
                Security.removeProvider(provider.getName());
            }
        }
        try {
            tls.createSSLEngine();
        } finally {
            for (int i = 0; i < moved.size(); i++) {
                Security.insertProviderAt(moved.get(i), i + 1);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.getProperties().put("stubserver.listeners", new Object[] {http, https, StubServer.class});
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Received request = new Received(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), new HashMap<>(exchange.getRequestHeaders()), body);
            RECEIVED.add(request);
            Part part = PARTS.get(host);
            if (part != null) {
                part.handle(exchange, request);
            } else {
                reply(exchange, 200, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Sends a reply; a null body sends none. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Every request received for the host so far, in order. */
    public static List<Received> received(String host) {
        List<Received> out = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Received r : RECEIVED) {
                if (r.host.equals(host)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 (http) and :443 (https); hosts: " + PARTS.keySet());
        Thread.currentThread().join();
    }
}
