/*
 * Builds a query string of device attributes. buildQueryString fills a new map from the DeviceInfo
 * given to the constructor, using put for each value, and hands the map to DateUtils.buildQuery.
 * put replaces a null or empty value with an empty string, then encodes it or stores it as is. The
 * typed helpers all go through put and share one rule: a negative number, a null value or an empty
 * map is skipped instead of written.
 */
package com.galvizo.square.api;

import android.text.TextUtils;

import com.galvizo.square.utils.CommonUtils;
import com.galvizo.square.utils.DateUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 装配设置到一个ConcurrentHashMap对象中
 * 
 *
 */
class DeviceParams {
	/**
	 * Static, so every DeviceParams instance logs through the same logger.
	 */
	private static SdkLogger logger = LoggerFactory2.getLogger();
	private DeviceInfo deviceInfo = null;

	public DeviceParams(DeviceInfo dInfo) {
		deviceInfo = dInfo;
	}

	// Logs an error when none of the device identifiers is present
	private void checkDeviceIds(Map params) {
		// Only logs an error; the map is not changed and no exception is thrown.
		if (!params.containsKey("mac_sha1") && !params.containsKey("mac_md5") && !params.containsKey("android_id")
				&& !params.containsKey("gps_adid")) {
			logger.logError("Missing device id's. Please check if Proguard is correctly set with Adjust SDK");
		}
	}

	/**
	 * 添加设备相关的属性到Map对象
	 * 
	 * @param params
	 */
	private void fillDeviceFields(ConcurrentHashMap params) {

		// 添加通用的设备信息
		// ---------------
		put(params, "mac", deviceInfo.mac, true);// MAC
		// Every field is passed with jsonEscaped true, and put turns null into an empty string, so
		// all fifteen keys are always present and encoded, even when DeviceInfo lacks the value.
		put(params, "idfa", deviceInfo.idfa, true); // Google Play Ad Id.
		put(params, "imei", deviceInfo.imei, true);
		put(params, "imsi", deviceInfo.imsi, true);
		put(params, "androidID", deviceInfo.androidId, true); // ANDROID_ID
		put(params, "adm_id", deviceInfo.admId, true); // GalvizoID
		put(params, "osv", deviceInfo.osVersion, true);
		put(params, "brand", deviceInfo.brand, true);
		put(params, "model", deviceInfo.model, true);
		put(params, "net", deviceInfo.network, true);
		put(params, "mcc", deviceInfo.mcc, true);
		put(params, "mnc", deviceInfo.mnc, true);
		put(params, "ap_mac", deviceInfo.apMac, true);
		put(params, "is_root", deviceInfo.isRoot, true);
		put(params, "dev_name", deviceInfo.deviceName, true);
		// ---------------
		// end 添加通用的设备信息

	}

	/**
	 * 创建一个包含了设备属性的查询字符串对象
	 * 
	 * @return 返回一个查询字符串
	 */
	public String buildQueryString() {

		// A new map on each call keeps values from an earlier call out of the result.
		// ConcurrentHashMap rejects null values, which is why put never passes a raw null.
		ConcurrentHashMap parameters = new ConcurrentHashMap();
		fillDeviceFields(parameters);

		return DateUtils.buildQuery(parameters);
	}

	// 添加一个String值
	public void put(Map params, String key, String value, boolean jsonEscaped) {
		// TextUtils.isEmpty is true for both null and "", so either one becomes "".
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		if (jsonEscaped) {
			params.put(key, DateUtils.encode(value));
		} else {
			params.put(key, value);
		}
	}

	// 添加一个数值，对应数值有效时才进行添加
	private void putLong(Map params, String key, long value) {
		// Zero is kept and any negative value is dropped, so -1 can mark a missing number.
		if (value >= 0) {
			put(params, key, Long.toString(value), true);
		}
	}

	// 添加一个布尔值
	private void putBoolean(Map params, String key, Boolean value) {
		if (value != null) {
			// true is written as "1" and false as "0", and both are encoded through putLong.
			putLong(params, key, value ? 1 : 0);
		}
	}

	// 添加一个浮点值
	private void putDouble(Map params, String key, Double value) {
		if (value != null) {
			// Rounds to five decimals, so 1.5 becomes "1.50000". String.format without a Locale
			// uses the default locale's decimal separator.
			put(params, key, String.format("%.5f", value), true);
		}
	}

	// 添加一个Map对象
	private void putMap(Map params, String key, Map value) {
		if (value != null && value.size() != 0) {
			// Serialises the map as one JSON text, so {a=1} is written as {"a":1} and then encoded
			// like any other string.
			JSONObject jsonObject = new JSONObject(value);
			put(params, key, jsonObject.toString(), true);
		}
	}

	// 添加一个时间值
	private void putTimestamp(Map params, String key, long sessionTime) {
		if (sessionTime >= 0) {
			put(params, key, CommonUtils.formatTime(sessionTime), true);
		}
	}

	// 添加一个秒为单位的时间值
	private void putSeconds(Map params, String key, long intervalTime) {
		if (intervalTime >= 0) {
			// Adding 500 before dividing rounds to the nearest second, so 1499 ms gives 1 and 1500
			// ms gives 2.
			putLong(params, key, (intervalTime + 500) / 1000);
		}
	}

}
