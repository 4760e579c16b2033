package com.brisaro.charite.util;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Hashes a text one way with PBKDF2, the seed serving as salt. The result is deterministic, so the
 * same seed and text always give the same hex string and a stored PIN or password hash compares
 * equal, while the text itself cannot be recovered from it.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		// 10000 iterations and 256 bits give 32 bytes, which is 64 hex characters. Changing the
		// seed, count, length or algorithm stops stored hashes from matching.
		PBEKeySpec spec = new PBEKeySpec(cleartext.toCharArray(), seed.getBytes("UTF-8"), 10000, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// The & 0xff maps a negative byte into 0..255 so %02x always writes two digits; for
			// example, -1 becomes ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
