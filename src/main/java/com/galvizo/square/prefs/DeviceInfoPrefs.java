/*
 * Reads SIM and device identifiers from DeviceUtils once and saves them through an SpHelper on
 * "sp_isActive". The getters then return the stored copies. saveAll must run before the getters
 * reflect the current device. Like the other prefs singletons, getInstance replaces the static
 * context on each call but builds the SpHelper only once.
 */
package com.galvizo.square.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.galvizo.square.utils.DeviceUtils;
import com.galvizo.square.utils.SpHelper;

/**
 * 有关DeviceInfo的所有配置
 * 包括了
 * imei,DeviceId,Operator等信息;
 * 
 */

public class DeviceInfoPrefs {

	private static DeviceInfoPrefs instance = null;
	private static Context context = null;
	private static SpHelper spHelper = null;

	private DeviceInfoPrefs() {
	}

	public static DeviceInfoPrefs getInstance(Context c) {
		if(null != instance) {
			context = c;
			return instance;
		}
		instance = new DeviceInfoPrefs();
		context = c ;
		spHelper = SpHelper.getInstance("sp_isActive", context);
		return instance;
	}
	
	/**
	 * Values are stored as returned, so a null from DeviceUtils is passed straight to putString.
	 */
	private void saveImei() {
		String imei = DeviceUtils.getImei(context);
		spHelper.putString("imei", imei);
	}

	private void saveSimOperator() {
		String simOperator = DeviceUtils.getSimOperator(context);
		spHelper.putString("SimCardOperatorCode", simOperator);
	}

	/**
	 * The MNC is everything after the first three characters of the operator code, so "12345"
	 * yields "45".
	 */
	private void saveMnc() {
		String mnc = DeviceUtils.getSimOperator(context);
		if (!TextUtils.isEmpty(mnc)) {
			mnc = mnc.substring(3);
		}
		spHelper.putString("mnc", mnc);
	}

	/**
	 * The MCC is the first three characters, so "12345" yields "123"; an empty or null operator
	 * code is stored unchanged.
	 */
	private void saveMcc() {
		String mcc = DeviceUtils.getSimOperator(context);
		if (!TextUtils.isEmpty(mcc)) {
			mcc = mcc.substring(0, 3);
		}
		spHelper.putString("mcc", mcc);
	}

	private void saveDeviceId() {
		String deviceId = DeviceUtils.getDeviceId(context);
		spHelper.putString("DeviceID", deviceId);
	}

	private void saveSimImsi() {
		String simImsi = DeviceUtils.getSimImsi(context);
		spHelper.putString("SimCardIMSI", simImsi);
	}
	
	/**
	 * Calls DeviceUtils.getSimOperator three times, once each for the operator, MNC and MCC
	 * entries.
	 */
	public void saveAll(){
		saveImei();
		saveSimOperator();
		saveMnc();
		saveMcc();
		saveDeviceId();
		saveSimImsi();
	}
	
	public String getSimImsi(){
		return spHelper.getString("SimCardIMSI");
	}
	
	public String getImei(){
		return spHelper.getString("imei");
	}
	
	public String getSimOperator(){
		return spHelper.getString("SimCardOperatorCode");
	}
	
	public String getMnc(){
		return spHelper.getString("mnc");
	}
	
	public String getMcc(){
		return spHelper.getString("mcc");
	}
	
	public String getDeviceId(){
		return spHelper.getString("DeviceID");
	}
	/**
	 * 清理单例
	 */
	public void clear() {
		// spHelper is not reset, so a later getInstance reuses the old helper reference until it
		// builds a new one.
		instance = null;
		context = null;
	}
}
