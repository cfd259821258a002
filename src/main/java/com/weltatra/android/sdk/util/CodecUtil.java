/*
 * Groups string encoders: hex text through HexCodec, an encrypt/decrypt pair through Rc4HexCipher
 * and a lowercase MD5 digest. It also AES-encrypts URL parameters with a caller's key or with the
 * app key from AccountManager.
 */
package com.weltatra.android.sdk.util;

import com.weltatra.android.sdk.data.AccountManager;

import java.net.URLEncoder;

public class CodecUtil {

	public static String encodeText(String text) {
		if (GeneralUtil.isNotEmpty(text)) {
			return toHexString(text.getBytes());
		}
		// Null or empty input is returned as it is.
		return text;
	}

	public static String decodeText(String text) {
		return new String(HexCodec.decode(text));
	}

	public static String encodeSafe(String text) {
		return Rc4HexCipher.encrypt(text);
	}

	public static String decodeSafe(String text) {
		return Rc4HexCipher.decrypt(text);
	}

	public static String toHexString(byte[] bytes) {
		return HexCodec.encode(bytes);
	}

	public static String md5Lower(String input) {
		String result = HashUtil.md5(input);
		return result.toLowerCase();
	}
	/*
	 * AES 加密后转为十六进制并进行 URL 编码，type 参数未使用
	 */
	public static String encryptUrlParam(String text,String key,int type){
		try {
			byte[] param = AesEncryptor.encrypt(text, key);
			// The AES bytes are turned into hex and then URL-encoded; a failure anywhere in this
			// chain returns null.
			return URLEncoder.encode(CodecUtil.toHexString(param), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	public final static String encryptWithAppKey(String value) {
		String appKey = AccountManager.getInstance().getAppKey();
		return encryptUrlParam(value, appKey, 8);
	}
}
