/*
 * Encrypts a string with AES in CBC mode without padding, using the given key string and a fixed
 * IV. The text is zero-filled up to the cipher block size, and any failure returns null.
 */
package com.weltatra.android.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
	private static final String IV = "1236547887654123";
	public static byte[] encrypt(String clearText, String skey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			int blockSize = cipher.getBlockSize();

			byte[] dataBytes = clearText.getBytes();
			int plaintextLength = dataBytes.length;
			// Example: with a 16-byte block, 20 bytes round up to 32 and the last 12 stay zero. A
			// length that is already a multiple is left unchanged.
			if (plaintextLength % blockSize != 0) {
				plaintextLength = plaintextLength
						+ (blockSize - (plaintextLength % blockSize));
			}

			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

			SecretKeySpec keyspec = new SecretKeySpec(skey.getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(
					IV.getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			return cipher.doFinal(plaintext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
