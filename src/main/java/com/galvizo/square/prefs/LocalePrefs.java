/*
 * Caches the device's language and country from LocaleUtils under "sp_isActive" and formats them
 * into a locale tag. Only language and country are stored. Latitude and longitude are fetched live
 * through the held Application on every call. saveAll has to run first for the locale getters to
 * return current values.
 */
package com.galvizo.square.prefs;

import android.app.Application;

import com.galvizo.square.utils.LocaleUtils;
import com.galvizo.square.utils.SpHelper;

import java.util.Locale;

/**
 * 有关Locale的所有配置
 * 包括了
 * language，country;
 * 
 */

public class LocalePrefs {

	private static LocalePrefs instance = null;
	private static Application application = null;
	private static SpHelper spHelper = null;

	private LocalePrefs() {
	}

	public static LocalePrefs getInstance(Application a) {
		if(null != instance) {
			application = a;
			return instance;
		}
		instance = new LocalePrefs();
		application = a;
		spHelper = SpHelper.getInstance("sp_isActive", application);
		return instance;
	}

	private void saveLanguage() {
		String language = LocaleUtils.getLanguage();
		spHelper.putString("LocaleLanguage", language);
	}

	private void saveCountry() {
		// Lowercased with Locale.US so the result does not depend on the device's own locale
		// casing rules.
		String country = LocaleUtils.getCountry().toLowerCase(Locale.US);
		spHelper.putString("LocaleCountry", country);
	}
	
	public void saveAll(){
		saveLanguage();
		saveCountry();
	}
	
	public String getLocale(){
		// Joins the stored values with a hyphen, for example "en" and "us" give "en-us"; unsaved
		// values are formatted as whatever SpHelper returns.
		return String.format("%s-%s", getLanguage(), getCountry());
	}
	
	 public String getLanguage(){
		 return spHelper.getString("LocaleLanguage");
	 }
	 
	 public String getCountry(){
		 return spHelper.getString("LocaleCountry");
	 }
	 
	 public double getLatitude(){
		 // Not cached: each call queries LocaleUtils with the current application.
		 return LocaleUtils.getLatitude(application);
	 }
	 
	 public double getLongitude(){
		 return LocaleUtils.getLongitude(application);
	 }
	 /**
		 * 清理单例
		 */
		public void clear() {
			instance = null;
			application = null;
		}
}
