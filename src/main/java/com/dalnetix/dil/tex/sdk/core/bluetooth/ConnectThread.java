/*
 * Creates an RFCOMM socket for the given device and service UUID in the constructor, then on run
 * blocks in connect() and either hands the open socket and device to the listener or reports
 * failure. If socket creation fails, mSocket stays null and run reports failure at once. cancel()
 * closes the socket from another thread, which aborts a pending connect() and so also ends in
 * onConnectionFailed. Both callbacks run on this thread, not on the caller's.
 */
package com.dalnetix.dil.tex.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Opens an RFCOMM connection to a device in the background and reports the outcome to the listener
public class ConnectThread extends Thread {
    private final BluetoothSocket mSocket;
    private final BluetoothDevice mDevice;
    private final ConnectThreadListener mCallback;
    private final static Logger mLogger = LoggerFactory.getLogger(ConnectThread.class);

    public ConnectThread(ConnectThreadListener callback, BluetoothDevice device, UUID secureUuid) {
        mCallback = callback;
        mDevice = device;
        BluetoothSocket tmp = null;

        try {
            tmp = device.createRfcommSocketToServiceRecord(secureUuid);
        } catch (IOException e) {
            mLogger.error("create() failed", e);
        }
        // Assigned through tmp because a final field must be set exactly once, even when creation
        // throws.
        mSocket = tmp;
    }

    public void run() {
        mLogger.info("BEGIN mConnectThread");
        setName("ConnectThread");

        // A socket that could not be created in the constructor is reported as a failed connection
        // instead of throwing.
        if (mSocket == null) {
            mCallback.onConnectionFailed();
            return;
        }

        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception

            mSocket.connect();
        } catch (IOException e1) {
            // The socket is closed before failure is reported; a close error is only logged so
            // that onConnectionFailed still fires.
            try {
                mSocket.close();
            } catch (IOException e2) {
                mLogger.error("unable to close() socket during connection failure", e2);
            }
            mCallback.onConnectionFailed();
            return;
        }

        // The listener now owns the open socket; this thread never closes it after success.
        mCallback.onConnected(mSocket, mDevice);
    }

    public void cancel() {
        // Covers a socket that was never created, so cancel is harmless in that case.
        if (mSocket == null) {
            return;
        }
        try {
            mSocket.close();
        } catch (IOException e) {
            mLogger.error("close() of connect socket failed", e);
        }
    }

    public interface ConnectThreadListener {
        void onConnected(BluetoothSocket socket, BluetoothDevice device);
        void onConnectionFailed();
    }
}
