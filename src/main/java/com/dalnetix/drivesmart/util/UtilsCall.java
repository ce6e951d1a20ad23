/*
 * Asks the user to confirm in a dialog, then opens the dialer with the assistance number taken
 * from resources; only the call button goes further, and cancel just closes the dialog.
 */
package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalnetix.drivesmart.cn.R;

/**
 * Call to the assistance number, after the user confirms it.
 */
public class UtilsCall {

	public interface OnCallListener {
		void onBeginCall();
	}

	public static void callAssistance(final Activity activity, final OnCallListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.assistance_call_popup_title)
				.setMessage(R.string.assistance_call_popup_description)
				.setPositiveButton(R.string.assistance_call_popup_button_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is optional and is told before the dialer starts.
						if (listener != null) {
							listener.onBeginCall();
						}
						String number = activity.getString(R.string.assistance_call_number);
						// ACTION_DIAL only fills the number into the dialer; the user still places
						// the call.
						activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				})
				.setNegativeButton(R.string.general_cancel_button, null)
				.show();
	}
}
