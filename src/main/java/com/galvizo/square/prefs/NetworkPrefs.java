/*
 * Snapshots network details from NetworkUtils into the shared "sp_isActive" store: connection
 * type, MAC, access-point MAC and SSID. The getters return those stored values until saveAll runs
 * again. isConnected is the exception and queries the live state each time.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.NetworkUtils;
import com.galvizo.square.utils.SpHelper;

import java.util.Locale;

/**
 * 有关Network的所有配置
 * 包括了
 * net;mac,ap_mac,ssid......
 * 
 */

public class NetworkPrefs {
	
	private static NetworkPrefs instance = null;
	private static Context context = null;
	private static SpHelper spHelper = null;

	private NetworkPrefs() {
	}

	public static NetworkPrefs getInstance(Context c) {
		if(null != instance) {
			context = c;
			return instance;
		}
		instance = new NetworkPrefs();
		context = c ;
		spHelper = SpHelper.getInstance("sp_isActive", context);
		return instance;
	}

	private void saveNetwork() {
		String network = NetworkUtils.getNetworkType(context);
		// The type is lowercased with Locale.US before storing, so getNetwork always returns the
		// lowercase form.
		spHelper.putString("net", network.toLowerCase(Locale.US));
	}

	private void saveMac() {
		String mac = NetworkUtils.getMacAddress(context);
		spHelper.putString("mac", mac);
	}

	private void saveApMac() {
		String apMac = NetworkUtils.getApMac(context);
		spHelper.putString("ap_mac", apMac);
	}

	private void saveSsid() {
		String ssid =  NetworkUtils.getSsid(context);
		spHelper.putString("SSID", ssid);
	}

	public void saveAll() {
		saveNetwork();
		saveMac();
		saveApMac();
		saveSsid();
	}
	
	 public String getNetwork(){
		 return spHelper.getString("net");
	 }
	 
	 public String getMac(){
		 return spHelper.getString("mac");
	 }
	 
	 public String getApMac(){
		 return spHelper.getString("ap_mac");
	 }
	 
	 public String getSsid(){
		 return spHelper.getString("SSID");
	 }
	 
	 public boolean isConnected(){
		
		 // Live check through NetworkUtils, not a stored value.
		 return  NetworkUtils.isConnected(context);
	 }
	 
	 /**
		 * 清理单例
		 */
	public void clear() {
			// Drops the singleton and context; the static spHelper keeps its reference.
			instance = null;
			context = null;
	}


}
