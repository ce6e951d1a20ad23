/*
 * Wraps an already connected socket. run reads text split at '>' and passes each piece to the
 * listener, while write sends raw bytes on the caller's thread. The streams are fetched once in
 * the constructor and stay null if that fails. When input ends or fails, the read loop stops and
 * reports onConnectionLost, unless cancel has set mCancelled first, so a deliberate close is not
 * reported as a lost link.
 */
package com.dalnetix.dil.tex.sdk.core.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Reads '>'-delimited messages from a connected socket and writes raw bytes to it
public class ConnectedThread extends Thread {
    private final BluetoothSocket mSocket;
    private final InputStream mInStream;
    private final OutputStream mOutStream;
    private final ConnectedThreadListener mCallback;
    /**
     * Volatile because cancel and run run on different threads.
     */
    private volatile boolean mCancelled;
    private final static Logger mLogger = LoggerFactory.getLogger(ConnectedThread.class);

    public ConnectedThread(ConnectedThreadListener callback, BluetoothSocket socket) {
        mLogger.debug("create ConnectedThread");
        mCallback = callback;
        mSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            mLogger.error("temp sockets not created", e);
        }

        mInStream = tmpIn;
        mOutStream = tmpOut;
    }

    public void run() {
        String currentMsg = "";
        // hasNext blocks until a '>' or the end of the stream arrives, and the delimiter is
        // dropped, so the input "ATZ>OK>" yields "ATZ" and then "OK".
        Scanner s = new Scanner(mInStream).useDelimiter(">");
        while (currentMsg != null) {
            // The first pass hands the listener the empty starting string before anything has been
            // read.
            mCallback.onMessageRead(currentMsg);
            // Scanner returns false from hasNext on end of stream and also on an IOException,
            // which it swallows; either way currentMsg becomes null and the loop ends.
            currentMsg = s.hasNext() ? s.next() : null;
        }
        if (!mCancelled) {
            mCallback.onConnectionLost();
        }
    }

    public void write(byte[] buffer) {
        try {
            mOutStream.write(buffer);

            // Called only after write returns normally; on an IOException the listener is not
            // told.
            mCallback.onMessageWritten(buffer);
        } catch (IOException e) {
            mLogger.error("Exception during write", e);
        }
    }

    public void cancel() {
        // Set before closing, so the read loop woken by the close sees the flag and skips
        // onConnectionLost.
        mCancelled = true;
        try {
            mSocket.close();
        } catch (IOException e) {
            mLogger.error("close() of connect socket failed", e);
        }
    }

    public interface ConnectedThreadListener {
        void onConnectionLost();
        void onMessageWritten(byte[] buffer);
        void onMessageRead(String message);
    }
}
