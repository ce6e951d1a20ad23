/*
 * One community settings row, built from a string resource label. setIds derives a matching
 * numeric id from the constants here, and an int value starts at 0.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.cn.R;

public class SettingsItem {

	public static final int SHARING_BADGES = 3;
	public static final int SHARING_FRIENDS = 4;
	public static final int SHARING_RECORDS = 5;
	public static final int SHARING_SCORES = 6;
	
	public static final int NOTIFICATION_FRIEND_SHARES_EVENT = 7;
	public static final int NOTIFICATION_LIKE_EVENT = 8;
	public static final int NOTIFICATION_FRIEND_POST = 9;

	public static final int CONFIDENTIALLITY_ALL_USERS = 1;
	public static final int CONFIDENTIALLITY_MY_FRIENDS = 2;

	/** Identificativo del item de confiuracion. */
	private int id;

	/** Valor que representa si está activado o no el valor. */
	private int value = 0;

	/** String resource shown as the label of the setting. */
	private int label;

	/** Sets the id matching the label resource, using the constants of this class. */
	public void setIds () {
		// Maps by label, e.g. the friend-event label gives NOTIFICATION_FRIEND_POST (9) and the
		// friend-share label gives NOTIFICATION_FRIEND_SHARES_EVENT (7). A label not listed leaves
		// id unchanged, which for a new item is 0 and matches no constant.
		switch (label) {
		case R.string.settings_community_confidentiality_all: id = CONFIDENTIALLITY_ALL_USERS;
		break;
		case R.string.settings_community_confidentiality_friends: id = CONFIDENTIALLITY_MY_FRIENDS;
		break;
		case R.string.settings_community_sharings_badges: id = SHARING_BADGES;
		break;
		case R.string.settings_community_sharings_friends: id = SHARING_FRIENDS;
		break;
		case R.string.settings_community_sharings_records: id = SHARING_RECORDS;
		break;
		case R.string.settings_community_sharings_scores: id = SHARING_SCORES;
		break;
		case R.string.settings_community_notifications_friend_event: id = NOTIFICATION_FRIEND_POST;
		break;
		case R.string.settings_community_notifications_friend_share: id = NOTIFICATION_FRIEND_SHARES_EVENT;
		break;
		case R.string.settings_community_notifications_like: id = NOTIFICATION_LIKE_EVENT;
		break;
		default:
		break;
		}
	}

	public SettingsItem(int label) {
		super();
		this.label = label;
		// Must come after label is assigned, since setIds switches on it. Calling setIds again
		// later resets any id set through setId, unless the label is unlisted.
		setIds();
	}
	public int getLabel() {
		return label;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
}
