/*
 * Reports whether an active network is connected, and shows an OK-only dialog for no connection;
 * the dialog does not run the check itself.
 */
package com.dalnetix.drivesmart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnetix.drivesmart.cn.R;

/**
 * Network connectivity check and the "no connection" dialog.
 */
public class UtilsConnection {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline, giving false
		// rather than an error.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNoConnectionDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert_dialog_title_connection_error)
				.setMessage(R.string.alert_dialog_message_no_internet)
				.setPositiveButton(R.string.general_ok, null)
				.show();
	}
}
