/*
 * Name/value pair that orders by name alone, using String's case-sensitive compareTo, so sorting
 * arranges pairs by name and ignores values.
 */
package com.dorvarix.sevices;

import org.apache.http.message.BasicNameValuePair;

public class CustomNameValuePair extends BasicNameValuePair implements
		Comparable<CustomNameValuePair> {
	public CustomNameValuePair(final String name, final String value) {
		super(name, value);
	}

	public int compareTo(final CustomNameValuePair anotherNameValuePair) {
		return getName().compareTo(anotherNameValuePair.getName());
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
