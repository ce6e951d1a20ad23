/*
 * Checks the password rule. A password of six or more characters that mixes letters and digits
 * gives 0. A failing password gives a string resource id, and the flag picks which one: true gives
 * the create-account message, false the change-password message. The cases cover too short,
 * letters only and digits only.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.cn.R;

import org.junit.Test;

public class UtilsLoginTest {

    @Test
    public void passwordNeedsSixCharactersWithLettersAndDigits() {
        assertEquals(0, UtilsLogin.isCorrectPassword("abc123", true));
        assertEquals(R.string.create_account_check_password_format, UtilsLogin.isCorrectPassword("ab12", true));
        assertEquals(R.string.create_account_check_password_format, UtilsLogin.isCorrectPassword("abcdefgh", true));
        assertEquals(R.string.change_password_error_passwords_format, UtilsLogin.isCorrectPassword("12345678", false));
    }
}
