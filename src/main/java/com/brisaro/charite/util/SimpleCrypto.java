package com.brisaro.charite.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with an AES key derived from a seed. The result is deterministic, so the same
 * seed and text always give the same hex string and a stored PIN or password hash compares equal.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
