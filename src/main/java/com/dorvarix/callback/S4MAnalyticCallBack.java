package com.dorvarix.callback;

import com.dorvarix.model.S4MDataObject;

/**
 * Interface of operations related to S4M checkings.
 * 
 */
public interface S4MAnalyticCallBack {
	/**
	 * Method that indicate first time launching
	 */
	void onInstall(S4MDataObject data);
	
	/**
	 * Method that indicate first time install is already notify
	 */
	void installNotified();

	/**
	 * Apply when the app is updated.
	 */
	void onUpdate(S4MDataObject data);
	
	/**
	 * Method that indicate Update is already notify
	 */
	void updateNotified();

	/**
	 * Apply when app launching and call is successful.
	 */
	void onOpen(S4MDataObject data);
	
	/**
	 * Method that indicate Open is already notify
	 */
	void openNotified();

	/**
	 * Apply when app is close
	 */
	void onColse(S4MDataObject data);
	
	/**
	 * Method that indicate Close is already notify
	 */
	void closeNotified();
}
