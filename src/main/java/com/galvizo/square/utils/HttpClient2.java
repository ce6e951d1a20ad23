/*
 * Sends a POST with a JSON body over HttpURLConnection through one shared instance and returns the
 * reply body as text. The call blocks until the reply arrives, so it must run off Android's main
 * thread.
 */
package com.galvizo.square.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON bodies to the SDK's server.
 */
public class HttpClient2 {
    private static HttpClient2 instance = null;
    private String userAgent = null;

    private HttpClient2() {
    }

    /**
     * Synchronized lazy creation gives one instance even when threads race, so a user agent set
     * once applies to every later post.
     */
    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Returns the reply text, or null when the request fails or the server answers an error.
     */
    public String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 seconds and covers one step, connecting or a single read, not the
            // whole exchange.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Without a user agent set, HttpURLConnection sends its own default header.
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // The body must be written before getInputStream, which sends the request and reads
            // the status line.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For a status of 400 or above this call throws, which the catch turns into null; the
            // error body is never read.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies the reply in 1 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure, so no connection stays open after post returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
