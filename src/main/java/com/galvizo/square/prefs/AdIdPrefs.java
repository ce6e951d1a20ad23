/*
 * Lazily created singleton that stores and reads advertising identifiers (m2id, uid, it, channel)
 * as strings through an SpHelper opened on "sp_isActive". Callers get it with getInstance. Each
 * call replaces the static context, but the SpHelper is built only on the first call.
 * clearInstance forces a fresh SpHelper on the next getInstance.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.SpHelper;

/**
 * 有关AdId的所有配置
 * 包括了
 * 用户id,m2id,channel,idfa;
 * 
 */

public class AdIdPrefs {

	private static AdIdPrefs instance = null;
	private static Context context = null;
	private static SpHelper spHelper = null;
	
	private AdIdPrefs() {
	}
	
	public static AdIdPrefs getInstance(Context c) {
		// Later calls only swap the stored context; spHelper stays bound to the first caller's
		// context.
		if(null != instance) {
			context = c;
			return instance;
		}
		instance = new AdIdPrefs();
		context = c;
		// The other prefs classes shown open the same "sp_isActive" name, so key names must stay
		// distinct across them.
		spHelper = SpHelper.getInstance("sp_isActive", context);
		return instance;
	}
	
	/**
	 * 获取m2id
	 */
	public String getM2id() {
		return spHelper.getString("m2id");
	}

	/**
	 * 保存m2id
	 */
	public void saveM2id(String m2id) {
		// Null or empty values are ignored, so an existing m2id is never overwritten with blanks.
		if (m2id != null && m2id.length() > 0)
			spHelper.putString("m2id", m2id);		
	}
	
	/**
	 * 保存m2id
	 */
	public void setM2id(String m2id){
		saveM2id(m2id);
	}

	/**
	 * 保存m2id和channel
	 */
	public void setM2idAndChannel(String m2id, String channel) {
		saveM2id(m2id);
		setChannel(channel);
	}

	/**
	 * 获取uid
	 */
	public String getUid() {
		return spHelper.getString("uid");
	}

	/**
	 * 保存uid
	 */
	public void setUid(String uid) {
		spHelper.putString("uid", uid);
	}

	/**
	 * 获取it
	 */
	public String getIt() {
		return spHelper.getString("it");
	}

	/**
	 * 保存it
	 */
	public void setIt(String it) {
		spHelper.putString("it", it);
	}

	/**
	 * 获取channel
	 */
	public String getChannel() {
		// Channel is stored under the short key "ch", which setChannel and setM2idAndChannel both
		// write.
		return spHelper.getString("ch");
	}

	/**
	 * 保存channel
	 */
	public void setChannel(String channel) {
		spHelper.putString("ch", channel);
	}

	/**
	 * 获取idfa
	 */
	public String getIdfa() {
		// This class only reads "idfa"; it has no setter for it.
		return spHelper.getString("idfa");
	}
	

	/**
	 * 清理单例
	 */
	public void clearInstance() {
		// Only the reference is dropped; the context and spHelper statics keep their values until
		// the next getInstance reassigns them.
		instance = null;
	}

	/**
	 * 清理Sp池
	 */
	public void clearPrefs() {
		// Empties whatever SpHelper.clear covers for "sp_isActive", which is the same name the
		// other prefs classes use.
		spHelper.clear();
	}

}
