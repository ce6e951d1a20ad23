package com.ad4screen.sdk.common;

import com.ad4screen.sdk.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpRequests {

    private HttpRequests() {
    }

    /** The body of the reply to a GET, or null on failure. */
    public static String get(String url) {
        // MalformedURLException is an IOException, so a bad url also gives null.
        try {
            return send(url, null, null);
        } catch (IOException e) {
            Log.internal("HttpRequests|GET " + url + " failed", e);
            return null;
        }
    }

    /** The body of the reply to a form POST, or null on failure. */
    public static String post(String url, byte[] body) {
        try {
            return send(url, body, "application/x-www-form-urlencoded");
        } catch (IOException e) {
            Log.internal("HttpRequests|POST " + url + " failed", e);
            return null;
        }
    }

    /**
     * Sends a GET (null body) or a POST, and returns the reply body. A status outside 2xx throws.
     */
    public static String send(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 15 s, so one call can wait about 30 s or more in all.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // With no body the connection keeps its default method, GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status sends the request and waits for the reply.
            int status = connection.getResponseCode();
            // Anything outside 200–299 throws, redirects not followed such as 304 included.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // Decoded as UTF-8 whatever charset the reply declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
    }
}
