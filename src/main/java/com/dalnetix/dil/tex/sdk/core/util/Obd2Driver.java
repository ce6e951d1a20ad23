/*
 * Drives an AT-command OBD-II adapter over a BluetoothService as a request/reply state machine.
 * initialize sends the first setup command, and each reply passed to handleResponse moves setup
 * one step until DONE. Once setup is done and tracking is enabled, it polls speed, RPM, engine
 * load and coolant temperature in a fixed loop. Each request goes out only after the previous
 * reply, and the listener gets one filled FixObd2 per loop. A data reply with an unreadable mode,
 * a mode other than 41 or an unexpected pid restarts setup through initialize.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import com.dalnetix.dil.tex.sdk.core.model.FixObd2;
import com.dalnetix.dil.tex.sdk.core.service.BluetoothService;

public class Obd2Driver {

    private OnObd2DataListener mCallback;

    /**
     * Null until initialize runs and DONE once setup has finished; isInitialized checks for DONE.
     */
    private InitState mInitState;
    private DataState mDataState;
    /**
     * Created on the speed reply and filled field by field, so each loop must start at
     * VEHICLE_SPEED, which enableTracking ensures.
     */
    private FixObd2 mMeasure;
    private boolean mTracking;

    private BluetoothService mBluetoothService;

    public interface OnObd2DataListener {
        void onDeviceName(String deviceName);

        void onObd2Data(FixObd2 measure);
    }

    private enum InitState {
        RESET("ATZ"),
        DESCRIBE_PROTOCOL("ATDP"),
        NO_SPACES("ATS0"),
        NO_LINEFEEDS("ATL0"),
        NO_ADAPTATIVE_TIMING("ATAT0"),
        TIMEOUT_64("ATST10"),
        AUTO_PROTOCOL("ATSPA0"),
        NO_ECHO("ATE0"), // remove echo to simplify parsing
        /**
         * ALMOST_DONE and DONE send nothing; ALMOST_DONE takes one more reply before setup counts
         * as finished.
         */
        ALMOST_DONE(null),
        DONE(null);

        private String mCmd;

        InitState(String cmd) {
            mCmd = cmd;
        }

        public String getCmd() {
            return mCmd;
        }

        public InitState next() {
            // Stays at DONE instead of running past the last constant.
            return this == DONE ? DONE : values()[ordinal() + 1];
        }
    }

    private enum DataState {
        VEHICLE_SPEED("010D2"),
        ENGINE_RPM("010C2"),
        ENGINE_LOAD("01041"),
        COOLANT_TEMP("01051");

        private String mCmd;

        DataState(String cmd) {
            mCmd = cmd;
        }

        public String getCmd() {
            return mCmd;
        }

        public String getPid() {
            // For "010D2" this returns "0D", the pid that follows 41 in the reply; the trailing
            // digit of the command is not compared.
            return mCmd.substring(2, 4);
        }

        public DataState next() {
            // Wraps around, so COOLANT_TEMP is followed by VEHICLE_SPEED and polling continues as
            // long as replies arrive.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public Obd2Driver(OnObd2DataListener callback, BluetoothService bluetoothService) {
        mCallback = callback;
        mBluetoothService = bluetoothService;
    }

    public void initialize() {
        // Can be called again at any time: it restarts from RESET, and replies go to setup
        // handling until DONE.
        mInitState = InitState.RESET;
        sendMessage(mInitState.getCmd());
    }

    public boolean isInitialized() {
        return mInitState == InitState.DONE;
    }

    public void enableTracking(boolean track) {
        mTracking = track;
        // Before setup finishes, only the flag is stored; handleInitResponse calls back here once
        // DONE is reached.
        if (track && isInitialized()) {
            // reset state
            mDataState = DataState.VEHICLE_SPEED;

            sendMessage(mDataState.getCmd());
        }
    }

    private void handleInitResponse(String r) {
        // Cases fall through. A RESET reply also reports the device name, RESET through NO_ECHO
        // then send the current state's command, and every case from RESET to ALMOST_DONE advances
        // one step. A reply while at ALMOST_DONE reaches DONE and starts polling if tracking was
        // requested.
        switch (mInitState) {
            case RESET:
                mCallback.onDeviceName(extractDeviceName(r));
            case DESCRIBE_PROTOCOL:
            case NO_SPACES:
            case NO_LINEFEEDS:
            case NO_ADAPTATIVE_TIMING:
            case TIMEOUT_64:
            case AUTO_PROTOCOL:
            case NO_ECHO:
                sendMessage(mInitState.getCmd());
            case ALMOST_DONE:
                mInitState = mInitState.next();
                if (isInitialized() && mTracking) {
                    enableTracking(true);
                }
                break;
            default:
                break;
        }
    }

    // response = 41 <pid_hex_chars[2]> <value_hex_chars[2..4]>
    private void handleDataResponse(String r) {
        if (mTracking) {
            int mode = 0;
            try {
                mode = Integer.parseInt(r.substring(0, 2), 16);
            } catch (NumberFormatException nfe) {
                // unreadable mode: reset the device
                initialize();
                return;
            }
            // Only a readable mode gets this far, so the device is reset at most once per reply.
            if (mode == 0x41) {
                // For the reply "410D32", the mode is 0x41, the pid is "0D" and the value is 0x32,
                // which is 50 and is stored as the speed.
                String spid = r.substring(2, 4);
                if (mDataState.getPid().equals(spid)) {
                    int value = Integer.parseInt(r.substring(4, r.length()), 16);
                    switch (mDataState) {
                        case VEHICLE_SPEED:
                            mMeasure = new FixObd2();
                            mMeasure.setSpeed(value);
                            break;
                        case ENGINE_RPM:
                            // RPM = value / 4 [hex]
                            mMeasure.setRpm(value / 4);
                            break;
                        case ENGINE_LOAD:
                            // L = value * 100/255 [%]
                            mMeasure.setLoad(value * 100f / 255f);
                            break;
                        case COOLANT_TEMP:
                            // T = value - 40 [deg. C]
                            mMeasure.setTemp(value - 40);
                            mCallback.onObd2Data(mMeasure);
                            break;
                        default:
                            break;
                    }
                    // The loop advances only on a reply whose pid matches the request.
                    mDataState = mDataState.next();
                    sendMessage(mDataState.getCmd());
                } else {
                    // unexpected pid: reset
                    initialize();
                }
            } else {
                // mode must be 41
                initialize();
            }
        }
    }

    public void handleResponse(String response) {
        // Empty replies are ignored and change no state.
        if (!"".equals(response)) {
            String r = cleanResponse(response);
            if (!isInitialized()) {
                handleInitResponse(r);
            } else {
                handleDataResponse(r);
            }
        }
    }

    private String extractDeviceName(String response) {
        // Removes every ATZ or ATI in the reset reply and keeps the rest of the text as the device
        // name.
        return response.replaceAll("AT(Z|I)", "");
    }

    private String cleanResponse(String response) {
        // Removes the literal text "null", drops the last two characters and strips CR and LF. For
        // example, "410D32\r>" becomes "410D32".
        String cleaned = response.replace("null", "");
        return cleaned
                .substring(0, cleaned.length() - 2)
                .replaceAll("(\n|\r)", "");
    }

    /*
     * sending a message with carriage return : <COMMAND>\r
     */
    private void sendMessage(String message) {
        // Nothing is sent unless the service reports CONNECTED and the message is non-empty; the
        // carriage return ends the command for the adapter.
        if (mBluetoothService.getState() == BluetoothService.ConnectionState.CONNECTED && message.length() > 0) {
            byte[] send = (message + '\r').getBytes();
            mBluetoothService.write(send);
        }
    }

}
