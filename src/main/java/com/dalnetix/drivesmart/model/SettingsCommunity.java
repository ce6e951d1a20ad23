package com.dalnetix.drivesmart.model;

import java.util.List;

/**
 * One settings category and its possible values.
 */
public class SettingsCommunity {
	
	/** Array de valores posible de configuracion de la categoria. */
	private List<SettingsValues> values ;
	
	/**
	 * Category codes; the type field is expected to hold one of these. The constructor does not
	 * check it.
	 */
	public static final int SETTINGS_TYPE_CONFIDENTIALLITY = 0;
	public static final int SETTINGS_TYPE_SHARINGS = 1;
	public static final int SETTINGS_TYPE_NOTIFICATIONS = 2;
	
	/** 	 * Entero que representa el tipo de configuracion.
	 *	 * SETTINGS_TYPE_CONFIDENTIALLITY = 0
	 *	 * SETTINGS_TYPE_SHARINGS = 1;
	 *	 * SETTINGS_TYPE_NOTIFICATIONS = 2;
	 */ 
	private int type;
	
	/**
	 * 
	 * @param type type of the object, have to be on of the final ints.
	 *
	 */
	public SettingsCommunity(int type) {
		super();
		this.type = type;
	}
	
	public List<SettingsValues> getValues() {
		return values;
	}
	public void setValues(List<SettingsValues> values) {
		this.values = values;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
