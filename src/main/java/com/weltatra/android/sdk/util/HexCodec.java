/*
 * Converts bytes to lowercase hex text and back.
 */
package com.weltatra.android.sdk.util;

/**
 * 十六进制编码（请求和返回数据的格式）
 */
public class HexCodec {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first; masking with 0x0f keeps negative
			// bytes in range, so -1 becomes "ff".
			sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Reads the text two digits at a time. An odd trailing digit is dropped, and a pair that is
	 * not hex throws NumberFormatException.
	 */
	public static byte[] decode(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
