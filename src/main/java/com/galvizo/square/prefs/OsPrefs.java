/*
 * Gathers OS, build and app details from SystemUtils into the shared "sp_isActive" store and
 * serves them back through getters. The values stored are the OS version, SDK level, model, brand,
 * app version, package name, SDK version, Android ID and root status. saveAll writes all of them
 * in one pass. The getters return whatever was last saved, so callers must run saveAll before
 * reading. The class follows the same singleton pattern as the other prefs classes, replacing the
 * static context on every getInstance.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.SpHelper;
import com.galvizo.square.utils.SystemUtils;

/**
 *  有关Os的所有配置
 *  包括了
 *  安卓版本OsVersion、Android的SDK版本、
 *  apk的版本、安卓的手机类型等；
 *  
 */

public class OsPrefs {
	
	private static OsPrefs instance = null;
	private static Context context = null;
	private static SpHelper spHelper = null;

	private OsPrefs() {
	}

	public static OsPrefs getInstance(Context c) {
		if(null != instance) {
			context = c;
			return instance;
		}
		instance = new OsPrefs();
		context = c ;
		spHelper = SpHelper.getInstance("sp_isActive", context);
		return instance;
	}
	
	 private void saveOsVersion(){
		 String osVersion = SystemUtils.getOsVersion();
		 spHelper.putString("osv", osVersion);
	 }
	 
	 private void saveSdkInt(){
		 int sdkInt = SystemUtils.getSdkInt();
		 // The only int entry in this class; getSdkInt reads it with getInt, so the key must keep
		 // this type.
		 spHelper.putInt("OSVersionSDKINT", sdkInt);
	 }
	    
	 private void saveModel(){
		 String model = SystemUtils.getModel();
		 spHelper.putString("model", model);
	 }
	    
	 private void saveBrand(){
		 String brand = SystemUtils.getBrand();
		 spHelper.putString("brand", brand);
	 }
	    
	 private void saveAppVersion(){
		 String appVersion = SystemUtils.getAppVersion(context);
		 // Context-dependent values (app version, package name, SDK version, Android ID) use the
		 // context from the latest getInstance call.
		 spHelper.putString("appv", appVersion);
	 }
	    
	 private void savePackageName(){
		 String packageName = SystemUtils.getPackageName(context);
		 spHelper.putString("package_name", packageName);
	 }
	    
	 private void saveSdkVersion(){
		 String sdkVersion = SystemUtils.getSdkVersion(context);
		 spHelper.putString("sdkv", sdkVersion);
	 }
	    
	 private void saveAndroidId(){
		 String androidId = SystemUtils.getAndroidId(context);
		 spHelper.putString("androidID", androidId);
	 }
	 
	 private void saveRootStatus(){
		 boolean isRoot = SystemUtils.isRoot();
		 // Stored as the text "true" or "false" rather than a boolean, which is why getRootStatus
		 // returns a String.
		 spHelper.putString("is_root", isRoot+"");
	 }
	 
	 public void saveAll(){
		 saveOsVersion();
		 saveSdkInt();
		 saveModel();
		 saveBrand();
		 saveAppVersion();
		 savePackageName();
		 saveSdkVersion();
		 // Each save step is independent, so the order here does not affect the stored values.
		 saveAndroidId();  
		 saveRootStatus();
	 }
	 
	 public String getOsVersion(){
		 return spHelper.getString("osv");
	 }
	 
	 public int getSdkInt(){
		 return spHelper.getInt("OSVersionSDKINT");
	 }
	 
	 public String getModel(){
		 return spHelper.getString("model");
	 }
	 
	 public String getBrand(){
		 return spHelper.getString("brand");
	 }
	 
	 public String getAppVersion(){
		 return spHelper.getString("appv");
	 }
	 
	 public String getSdkVersion(){
		 return spHelper.getString("sdkv");
	 }
	 
	 public String getPackageName(){
		 return spHelper.getString("package_name");
	 }
	 
	 public String getAndroidId(){
		 return spHelper.getString("androidID");
	 }
	 
	 /**
	  * Callers must compare against the strings "true" or "false".
	  */
	 public String getRootStatus(){
		 return spHelper.getString("is_root");
	 }
	 
	 /**
		 * 清理单例
		 */
	public void clear() {
		instance = null;
		context = null;
   }
	 
}
