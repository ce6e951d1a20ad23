/*
 * Lets the user pick a paired Bluetooth device and hands it to the collector service as the OBD2
 * reader. onCreate checks for an adapter and, if Bluetooth is off, asks the system to enable it;
 * listDevices runs either at once or after the enable request returns RESULT_OK. The bonded
 * devices go to DeviceListDialogFragment, which calls back into onDeviceSelected or
 * onDeviceUnavailable, and both callbacks close the activity.
 */
package com.dalnetix.dil.tex.sdk.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.ServiceMessager;

import java.util.Set;

public class BluetoothConnectionActivity extends Activity
        implements DeviceListDialogFragment.OnDeviceSelectedListener {
    /**
     * Request code matched in onActivityResult to recognise the reply to the enable-Bluetooth
     * prompt.
     */
    private static final int BLUETOOTH_REQUEST_CODE = 9;

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(this, "Bluetooth unavailable on this device",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When Bluetooth is off, listing waits for onActivityResult, so bonded devices are read
        // only after the user agrees to turn it on.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE);
        } else {
            listDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case BLUETOOTH_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        listDevices();
                        break;
                    // Any result other than RESULT_OK, including the user declining the prompt,
                    // ends the activity.
                    default:
                        Toast.makeText(this, "Bluetooth must be enabled",
                                Toast.LENGTH_LONG).show();
                        finish();
                }
        }
    }

    private void listDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // An empty bonded set would give the dialog nothing to show, so the activity stops here
        // instead.
        if (pairedDevices.size() == 0) {
            Toast.makeText(this, "No paired devices found", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The set becomes an array because the Bundle carries the devices as a Parcelable array.
        BluetoothDevice[] devicesArray = pairedDevices.toArray(new BluetoothDevice[0]);
        DialogFragment deviceList = new DeviceListDialogFragment();
        Bundle args = new Bundle();
        // The array is stored as a Parcelable array; the dialog reads it back under the same
        // DEVICE_LIST key.
        args.putParcelableArray(DeviceListDialogFragment.DEVICE_LIST, devicesArray);
        deviceList.setArguments(args);

        deviceList.show(getFragmentManager(), "devices");
    }

    @Override
    public void onDeviceUnavailable() {
        finish();
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // The chosen device goes to CollectorService as a Parcelable extra of the CONNECT_OBD2
        // action, sent through the application context just before this activity finishes.
        Bundle extras = new Bundle();
        extras.putParcelable("com.dalnetix.dil.tex.sdk.OBD2_DEVICE", device);
        ServiceMessager.sendActionToService(getApplicationContext(), CollectorService.class,
                "com.dalnetix.dil.tex.sdk.CONNECT_OBD2", extras);
        finish();
    }
}
