/*
 * Shows the Bluetooth devices passed in its arguments as a pick list and reports the outcome to
 * the hosting activity. onAttach binds the host as the listener, and onCreateDialog rebuilds the
 * device array from the DEVICE_LIST argument. A tap calls onDeviceSelected, while the cancel
 * button, back or dismissal call onDeviceUnavailable. The mResultSent flag keeps each shown dialog
 * to a single callback.
 */
package com.dalnetix.dil.tex.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

public class DeviceListDialogFragment extends DialogFragment {

    public static final String DEVICE_LIST = "DeviceListDialogFragment.DEVICE_LIST";
    private BluetoothDevice[] mDevices;

    public interface OnDeviceSelectedListener {
        void onDeviceUnavailable();
        void onDeviceSelected(BluetoothDevice device);
    }

    private OnDeviceSelectedListener mCallback;
    /**
     * Set once a result is delivered; it stops the dismissal that follows a tap or a cancel from
     * reporting a second, conflicting result.
     */
    private boolean mResultSent;

    private void reportUnavailable() {
        if (!mResultSent) {
            mResultSent = true;
            mCallback.onDeviceUnavailable();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reset on each dialog build so a recreated dialog can report again.
        mResultSent = false;
        Parcelable[] devices = getArguments().getParcelableArray(DEVICE_LIST);
        // Copies the Parcelable array into a typed BluetoothDevice array; an element of another
        // type would make the copy throw ArrayStoreException.
        mDevices = Arrays.copyOf(devices, devices.length, BluetoothDevice[].class);
        CharSequence[] devicesNames = new CharSequence[mDevices.length];
        for (int i=0; i<mDevices.length; i++) {
            devicesNames[i] = mDevices[i].getName() + "\n" + mDevices[i].getAddress();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Pick the OBD2 reader")
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    reportUnavailable();
                }
            })
            .setItems(devicesNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   // The flag is set before the callback so the onDismiss that follows an item
                   // click skips reportUnavailable.
                   mResultSent = true;
                   mCallback.onDeviceSelected(DeviceListDialogFragment.this.mDevices[which]);
                }
            });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        reportUnavailable();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        reportUnavailable();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnDeviceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnDeviceSelectedListener");
        }
    }
}
