package com.dalnetix.drivesmart.util;

import com.dalnetix.drivesmart.cn.R;

/**
 * Password rule for new accounts and password changes.
 */
public class UtilsLogin {

	public static final int MIN_PASSWORD_LENGTH = 6;

	/**
	 * A password is valid with at least 6 characters, one letter and one digit.
	 * @return 0 when valid, otherwise the string resource of the message to show.
	 */
	public static int isCorrectPassword(String password, boolean newAccount) {
		boolean valid = password != null && password.length() >= MIN_PASSWORD_LENGTH
				&& password.matches(".*\\p{L}.*") && password.matches(".*\\d.*");
		if (valid) {
			return 0;
		}
		return newAccount ? R.string.create_account_check_password_format : R.string.change_password_error_passwords_format;
	}
}
