package com.dalnetix.drivesmart.util;

import android.content.Context;

/**
 * Connectivity check used by the network-change receiver; the same check as UtilsConnection.
 */
public class UtilsNetwork {

	public static boolean isConnected(Context context) {
		// Delegating keeps this check identical to UtilsConnection's.
		return UtilsConnection.isNetworkAvailable(context);
	}
}
