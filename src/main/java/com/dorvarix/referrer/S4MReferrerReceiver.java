/*
 * Handles the install-referrer broadcast. It URL-decodes the referrer extra, splits it into
 * &-separated name=value pairs, and stores the value of any pair named S4M_REFERRER under
 * REFERRER_ID in a private SharedPreferences file. Exceptions raised inside onReceive are caught
 * and logged rather than propagated.
 */
package com.dorvarix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvarix.sevices.S4MAnalyticConstants;
import com.dorvarix.utils.Logr;

import java.net.URLDecoder;
import java.util.Observable;

public class S4MReferrerReceiver extends BroadcastReceiver {

	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	private static final String PREFS_NAME = "S4M_Shared_Prefs";

	public S4MReferrerReceiver() {
		Logr.d("ReferrerReceiver.ReferrerReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				return;
			}

			if (!intent.getAction().equals(INSTALL_REFERRER)) {
				return;
			}

			final String rawReferrer = intent
					.getStringExtra("referrer");

			if (rawReferrer == null) {
				return;
			}

			// Decoding first means encoded separators count below: "a%3D1%26b%3D2" becomes
			// "a=1&b=2", two pairs.
			final String referrer = URLDecoder.decode(rawReferrer, "UTF-8");

			Logr.d("ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: "
					+ rawReferrer + "\nReferrer: " + referrer);

			if (referrer == null) {
				return;
			}

			final String[] referrerParams = referrer.split("&");
			// parsing params
			for (String referrerParam : referrerParams) {
				// split cuts at every "=", so "s4m_clicktoapp=x=y" gives three parts and only "x"
				// is kept.
				final String[] param = referrerParam.split("=");
				// A parameter with no "=" gives a one-element array and is skipped.
				if (param == null || param.length < 2) {
					continue;
				}
				Logr.d("Referrer : " + param[0] + " := " + param[1]);
				final String paramName = param[0];
				final String value = param[1];
				// saving s4m referrer
				if (paramName == null || value == null || !paramName.equalsIgnoreCase(S4MAnalyticConstants.S4M_REFERRER)) {
					continue;
				}
				final String refferrerId = value;

				if (refferrerId != null) {
					// When several matching pairs appear, each commit overwrites the last, so the
					// final one wins.
					final SharedPreferences s4mPreference = getSharedPreferences(context);
					if (s4mPreference == null) {
						return;
					}
					s4mPreference.edit()
					.putString(S4MAnalyticConstants.REFERRER_ID, refferrerId).commit();
					Logr.i("Saved refferrerId: " + refferrerId);
				}
			}

		} catch (Exception e) {
			Logr.d(e.toString());
		}
	}

	/**
	 * hasChanged reports true whatever setChanged or clearChanged did.
	 */
	protected static class ObservableChanged extends Observable {
		@Override
		public boolean hasChanged() {
			return true;
		}
	}

	/**
	 * A null context yields null, which onReceive takes as a reason to stop.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return (context != null) ? context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
	}

}
