/*
 * Describes a share action: the network, a label, a URI, JSON text and an optional free-text
 * network name. The ShareType enum gives each network a display name. The enum and the free-text
 * name are stored in separate fields and are never converted into each other.
 */
package com.dorvarix.model;

import java.util.Arrays;
import java.util.List;

public class S4MShareDataObject {
	public enum ShareType {
		facebook("facebook"), twitter("twitter"), linkedin("linkedin"), viadeo(
				"viadeo"), instagram("instagram"), pinterest("pinterest"), vine(
				"vine"), google("google+"), foursquare("foursquare");

		/**
		 * Display text returned by toString. It matches the constant name except for google, whose
		 * text is "google+".
		 */
		private final String name;

		private ShareType(String s) {
			name = s;
		}

		/**
		 * Exact, case-sensitive match on the display text, so "google" does not match google but
		 * "google+" does. Null gives false.
		 */
		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : this.name.equals(otherName);
		}

		public String toString() {
			return this.name;
		}
	}
	private ShareType shareType;
	private String shareLabel;
	private String shareUri;
	private String jsonData;
	private String shareTypeStr;

	public S4MShareDataObject() {

	}

	public S4MShareDataObject(ShareType type) {
		shareType = type;
	}
	
	/**
	 * Only sets shareTypeStr, so getShareType stays null for objects built this way.
	 */
	public S4MShareDataObject(String type) {
		setShareTypeStr(type);
	}

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public String getShareLabel() {
		return shareLabel;
	}

	public void setShareLabel(String shareLabel) {
		this.shareLabel = shareLabel;
	}

	public String getShareUri() {
		return shareUri;
	}

	public void setShareUri(String shareUri) {
		this.shareUri = shareUri;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	
	public String getShareTypeStr() {
		return shareTypeStr;
	}

	public void setShareTypeStr(String shareType) {
		this.shareTypeStr = shareType;
	}
	
	public static List<ShareType> getSharingTypeArray(){
		ShareType[] anArray = ShareType.values();
		List<ShareType> someThingList = Arrays.asList(anArray);
		return someThingList;
	}
}
