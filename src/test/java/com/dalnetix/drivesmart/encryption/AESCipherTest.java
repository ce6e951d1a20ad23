/*
 * Round-trips text through AESCipher after it is initialised with the application. One test covers
 * line-by-line encryption; the other covers text that decrypt cannot read as cipher.
 */
package com.dalnetix.drivesmart.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AESCipherTest {

    private static final String LINE = "1400000000123;41.350627;2.082402;5.000000;90.000000;13.500000";

    @Before
    public void setUp() {
        AESCipher.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachLineBecomesOneCipherLineThatReadsBack() {
        String encrypted = AESCipher.encrypt(LINE + "\n");
        assertTrue(encrypted.endsWith("\n"));
        // One plain line gives one cipher line with its trailing newline. No ';' survives, so the
        // field separators are hidden.
        assertEquals(1, encrypted.split("\n").length);
        assertFalse(encrypted.contains(";"));
        // trim drops the trailing newline, so decrypt gets only the cipher text.
        assertEquals(LINE, AESCipher.decrypt(encrypted.trim()));
        // a fresh IV each time
        assertNotEquals(encrypted, AESCipher.encrypt(LINE + "\n"));

        // A two-line input gives two cipher lines. Each decrypts on its own to its source line,
        // without the newline.
        String[] lines = AESCipher.encrypt("time;latitude\n" + LINE + "\n").split("\n");
        assertEquals(2, lines.length);
        assertEquals("time;latitude", AESCipher.decrypt(lines[0]));
        assertEquals(LINE, AESCipher.decrypt(lines[1]));
    }

    @Test
    public void textThatIsNotCipherComesBackUnchanged() {
        // Plain text, short text and well-formed Base64 that fails to decrypt all come back
        // exactly as given.
        assertEquals(LINE, AESCipher.decrypt(LINE));
        assertEquals("abcd", AESCipher.decrypt("abcd"));
        // Base64 of the right length whose padding does not check under this key
        String notCipher = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
        assertEquals(notCipher, AESCipher.decrypt(notCipher));
    }
}
