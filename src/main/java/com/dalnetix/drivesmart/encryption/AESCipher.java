package com.dalnetix.drivesmart.encryption;

import android.content.Context;
import android.util.Base64;

import com.dalnetix.drivesmart.cn.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding, random IV) for the trip files. The key is derived from the build setting
 * R.string.encryption_key. Each text line becomes one Base64 line, IV first, so files stay one
 * record per line.
 */
class AESCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec key;
	private static final SecureRandom random = new SecureRandom();

	static void init(Context context) {
		try {
			// SHA-256 gives 32 bytes, so this is an AES-256 key. Changing the resource string
			// makes existing files unreadable, and decrypt then returns their lines unchanged.
			// init must run before encrypt or decrypt.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getString(R.string.encryption_key).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts every line of the text on its own; the result ends each line with "\n".
	 */
	static String encrypt(String text) {
		StringBuilder result = new StringBuilder();
		try {
			// split drops trailing empty strings, so a final "\n" adds no record. An empty text
			// still yields one record, for an empty line.
			for (String line : text.split("\n")) {
				byte[] iv = new byte[IV_LENGTH];
				// A fresh IV per line makes equal lines encrypt differently.
				random.nextBytes(iv);
				Cipher cipher = Cipher.getInstance(TRANSFORMATION);
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				byte[] encrypted = cipher.doFinal(line.getBytes(StandardCharsets.UTF_8));
				// Layout is IV, then ciphertext padded to whole 16-byte blocks. A 20-byte line
				// gives 16 + 32 = 48 bytes, which is 64 Base64 characters.
				byte[] record = new byte[IV_LENGTH + encrypted.length];
				System.arraycopy(iv, 0, record, 0, IV_LENGTH);
				System.arraycopy(encrypted, 0, record, IV_LENGTH, encrypted.length);
				result.append(Base64.encodeToString(record, Base64.NO_WRAP)).append('\n');
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}

	/**
	 * Decrypts one line written by encrypt. Text that is not such a line (a plain CSV line of a file
	 * not yet migrated) comes back unchanged.
	 */
	static String decrypt(String line) {
		try {
			byte[] record = Base64.decode(line.trim(), Base64.NO_WRAP);
			// The shortest record is the IV plus one padding block, 32 bytes, and every record is
			// a multiple of 16. Anything else cannot come from encrypt.
			if (record.length < 2 * IV_LENGTH || record.length % IV_LENGTH != 0) {
				return line;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(record, 0, IV_LENGTH));
			return new String(cipher.doFinal(record, IV_LENGTH, record.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64, a wrong key or bad padding all fall back to the raw line.
			return line;
		}
	}
}
