/*
 * Performs one GET to the stored URL with 15-second connect and read timeouts, and reads the whole
 * body into response as UTF-8 text. Error replies are read too, so for statuses of 400 and up,
 * response holds the server's error body.
 */
package com.zentatix.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request. treatOperation blocks: run it off the main thread.
 */
public class TCHTTPOperation extends TCQueueOperation {

    public final TCHTTPOperationInformation information;
    /** Body of the last reply, "" if none */
    String response = "";

    public TCHTTPOperation(TCHTTPOperationInformation information) {
        super();
        this.information = information;
    }

    /** @return the HTTP status, or -1 when the server could not be reached */
    @Override
    public int treatOperation() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(information.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            // getErrorStream can give null when there is no error body; the null check below then
            // leaves the response empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the loop stops on any count that is
                // not positive.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // response is only assigned after a full read. After an IOException it keeps its value
            // from an earlier call, which starts as "".
            response = body.toString("UTF-8");
            return status;
        } catch (IOException e) {
            TCLogger.getInstance().logMessage("HTTP request failed: " + information.url + " " + e.getMessage(), Log.ERROR);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
