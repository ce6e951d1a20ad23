package com.dalnetix.drivesmart.util;

/**
 * Comparison of dotted version names.
 */
public class UtilsAppVersion {

	/**
	 * Compares two versions part by part as numbers; a missing part counts as 0.
	 * For example "1.10" against "1.9" gives ">", and "1.4" against "1.4.0" gives "=".
	 * @return "<", "=" or ">" as v1 is lower than, equal to or higher than v2.
	 */
	public static String compare(String v1, String v2) {
		// split takes a regex, so the dot is escaped. v1 and v2 must not be null.
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int n1 = i < parts1.length ? toNumber(parts1[i]) : 0;
			int n2 = i < parts2.length ? toNumber(parts2[i]) : 0;
			if (n1 != n2) {
				return n1 < n2 ? "<" : ">";
			}
		}
		return "=";
	}

	// Leading digits of a part ("3-beta" gives 3); none gives 0.
	private static int toNumber(String part) {
		// Trimmed first, so " 2" reads as 2. A part like "rc1" starts with no digit and gives 0.
		String digits = part.trim().replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
