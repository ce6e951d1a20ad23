package com.dorvarix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, date and id helpers of the SDK.
 */
public class Utils {
	/** One format for the dates sent and for the next status checking date read back. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Only column "aid" is asked for. Without the provider, the query returns null or throws, and
	 * either gives null.
	 */
	private static final Uri ATTRIBUTION_ID_URI = Uri
			.parse("content://com.facebook.katana.provider.AttributionIdProvider");

	/**
	 * The attribution id of the installed social app, or null when it has none.
	 */
	public static String getAttributionId(ContentResolver contentResolver) {
		// try-with-resources closes the cursor and skips the close when it is null.
		try (Cursor c = contentResolver.query(ATTRIBUTION_ID_URI, new String[] { "aid" }, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new unique id on every call: the SHA-1 hex of a random UUID and the current time.
	 */
	public static String SHA1FromEmpty() {
		try {
			// SHA-1 gives 20 bytes, so the id is 40 hex characters, two per byte.
			byte[] digest = MessageDigest.getInstance("SHA-1")
					.digest((UUID.randomUUID().toString() + System.nanoTime()).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// The fallback id is 32 hex characters, so its length differs from the normal path.
			return UUID.randomUUID().toString().replace("-", "");
		}
	}

	/**
	 * -1 marks a value that is not a number.
	 */
	public static float convertFloat(String value) {
		try {
			// Also accepts forms such as "1e3" and "NaN". Null and empty text give -1.
			return Float.parseFloat(value);
		} catch (Exception e) {
			return -1f;
		}
	}

	public static String getDatetime() {
		return getDatetime(new Date());
	}

	public static String getDatetime(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps the
		// digits ASCII, and the default time zone applies.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Never null: a date that cannot be read gives the epoch, so the next check is due at once.
	 */
	public static Date stringToDate(String value) {
		try {
			// Same pattern and time zone as getDatetime, so its output reads back to the same
			// second.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	public static String getVerisonName(Context context) {
		try {
			// Null when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDeviceMark() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOsBuild() {
		return Build.DISPLAY;
	}

	public static Point getRealScreenSize(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getRealSize includes the system bars, unlike getSize.
		wm.getDefaultDisplay().getRealSize(size);
		return size;
	}

	public static float getDeviceRatio(Context context) {
		// A scale against 160 dpi, for example 2.0 on a 320 dpi screen.
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The SIM's country, else the country of the device locale.
	 */
	public static String getAppStoreCountryCode(Context context) {
		String country = null;
		try {
			// Service or permission errors fall through to the locale.
			country = telephony(context).getSimCountryIso();
		} catch (Exception e) {
		}
		// The SIM gives a lowercase code such as "fr", while the locale gives uppercase "FR".
		return country == null || country.length() == 0 ? Locale.getDefault().getCountry() : country;
	}

	public static String getDeviceCarrier(Context context) {
		try {
			return telephony(context).getNetworkOperatorName();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getNetworkOperator(Context context) {
		try {
			// MCC then MNC digits, for example "310260" is MCC 310 and MNC 260. Null on failure.
			return telephony(context).getNetworkOperator();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isInternetOn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
