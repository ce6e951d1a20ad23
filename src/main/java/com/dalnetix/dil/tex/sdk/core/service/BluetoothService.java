/*
 * The state moves from NONE to CONNECTING on connect, to CONNECTED when the ConnectThread reports
 * success, and back to NONE on stop, failure or loss, with each change posted to the handler.
 * connect, stop and the failure paths cancel the current threads before changing state. State and
 * thread fields are guarded by this object's lock.
 */
package com.dalnetix.dil.tex.sdk.core.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnetix.dil.tex.sdk.core.bluetooth.ConnectThread;
import com.dalnetix.dil.tex.sdk.core.bluetooth.ConnectedThread;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the serial link to the OBD2 reader: connects in a ConnectThread, then reads and writes in
 * a ConnectedThread. Everything it learns goes to the handler: 1 state change (arg1 = state
 * ordinal), 2 message read (obj), 3 message written (obj), 4 device name ("device_name"),
 * 5 toast ("toast").
 */
public class BluetoothService implements ConnectThread.ConnectThreadListener,
        ConnectedThread.ConnectedThreadListener {

    private static final Logger mLogger = LoggerFactory.getLogger(BluetoothService.class);

    /**
     * Serial port profile, spoken by ELM327 readers.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public enum ConnectionState {
        NONE, LISTEN, CONNECTING, CONNECTED;

        /**
         * Turns the arg1 of a state message back into the enum, so it needs an ordinal from 0 to
         * 3.
         */
        public static ConnectionState fromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }

    private final Handler mHandler;
    private ConnectionState mState = ConnectionState.NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothService(Handler handler) {
        mHandler = handler;
    }

    public synchronized ConnectionState getState() {
        return mState;
    }

    private synchronized void setState(ConnectionState state) {
        mLogger.debug("setState() {} -> {}", mState, state);
        mState = state;
        mHandler.obtainMessage(1, state.ordinal(), -1).sendToTarget();
    }

    public synchronized void connect(BluetoothDevice device) {
        mLogger.debug("connect to: {}", device);
        // Any attempt or open link is dropped first, so the new device replaces it rather than
        // running beside it.
        cancelThreads();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Discovery is heavy radio work that slows a connection, so it is stopped before
            // connecting.
            adapter.cancelDiscovery();
        }
        mConnectThread = new ConnectThread(this, device, SPP_UUID);
        mConnectThread.start();
        setState(ConnectionState.CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(ConnectionState.NONE);
    }

    public void write(byte[] out) {
        ConnectedThread thread;
        // The thread is copied under the lock and written to outside it, so a slow write does not
        // hold the lock the callbacks need. Writes made while not CONNECTED are dropped without
        // notice.
        synchronized (this) {
            if (mState != ConnectionState.CONNECTED) {
                return;
            }
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    @Override
    public synchronized void onConnected(BluetoothSocket socket, BluetoothDevice device) {
        // The ConnectThread has finished and its socket now belongs to the ConnectedThread, so the
        // reference is dropped without cancel. The device name goes out before the CONNECTED
        // state, so the handler knows the name when it sees the state.
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(this, socket);
        mConnectedThread.start();
        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(ConnectionState.CONNECTED);
    }

    @Override
    public void onConnectionFailed() {
        lost("Unable to connect device");
    }

    @Override
    public void onConnectionLost() {
        lost("Device connection was lost");
    }

    @Override
    public void onMessageWritten(byte[] buffer) {
        mHandler.obtainMessage(3, buffer).sendToTarget();
    }

    @Override
    public void onMessageRead(String message) {
        mHandler.obtainMessage(2, message).sendToTarget();
    }

    private synchronized void lost(String reason) {
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", reason);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // Failure and loss both post the reason as a toast first, then tear down and fall back to
        // NONE.
        cancelThreads();
        setState(ConnectionState.NONE);
    }

    /**
     * Not synchronized itself; every caller here already holds the lock.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }
}
