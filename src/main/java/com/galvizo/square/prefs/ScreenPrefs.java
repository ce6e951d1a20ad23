/*
 * Saves the screen's OS string, density, height and width from ScreenUtils into the shared
 * "sp_isActive" store and reads them back. Density is stored as a float and the dimensions as
 * ints, so each getter must use the matching typed call.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.ScreenUtils;
import com.galvizo.square.utils.SpHelper;

public class ScreenPrefs {


	private static ScreenPrefs instance = null;
	private static Context context = null;
	private static SpHelper spHelper = null;

	private ScreenPrefs() {
	}

	public static ScreenPrefs getInstance(Context c) {
		if(null != instance) {
			context = c;
			return instance;
		}
		instance = new ScreenPrefs();
		context = c ;
		spHelper = SpHelper.getInstance("sp_isActive", context);
		return instance;
	}

	 private void saveOs(){
		 String os = ScreenUtils.getOs(context);
		 spHelper.putString("os", os);
	 }
	 
	 private void saveDensity(){
		 float density = ScreenUtils.getDensity(context);
		 // Stored with putFloat, so it must be read with getFloat as getDensity does.
		 spHelper.putFloat("ScreenDensity", density);
	 }
	 
	 private void saveHeight(){
		 int height = ScreenUtils.getScreenHeight(context);
		 // The key string "ScreenHight" is used by both writer and reader; changing only one would
		 // stop saved heights being read back.
		 spHelper .putInt("ScreenHight", height);
	 }
	 
	 private void saveWidth(){
		 int width = ScreenUtils.getScreenWidth(context);
		 spHelper.putInt("ScreenWidth", width);
	 }
	 
	 public void saveAll(){
		 saveOs();
		 saveDensity();
		 saveHeight();
		 saveWidth();
	 }
	 
	 public String getOs(){
		 return spHelper.getString("os");
	 }
	 
	 public float getDensity(){
		 return spHelper.getFloat("ScreenDensity");
	 }
	 
	 public int getHeight(){
		 return spHelper.getInt("ScreenHight");
	 }
	 
	 public int getWidth(){
		 return spHelper.getInt("ScreenWidth");
	 }
	 /**
		 * 清理单例
		 */
	public void clear() {
		// Clears the singleton and context only; spHelper keeps its last reference.
		instance = null;
		context = null;
}
}
