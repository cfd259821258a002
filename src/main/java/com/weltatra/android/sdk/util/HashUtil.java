/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex through HexCodec, and hash returns
 * the same value. Because of String.valueOf, a null input is hashed as the text "null".
 */
package com.weltatra.android.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：UTF-8 字节的 MD5，十六进制
 */
public class HashUtil {

	public static String md5(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexCodec.encode(digest.digest(String.valueOf(input).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hash(String input) {
		return md5(input);
	}
}
