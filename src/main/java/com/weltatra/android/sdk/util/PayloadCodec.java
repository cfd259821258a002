/*
 * Wraps text for transport as the flag, then optional random alphanumeric padding, then the
 * CodecUtil-encoded payload. Unwrapping checks the flag, skips a given number of characters,
 * decodes the rest and can parse that as a JSON object. Null or empty input gives null at every
 * step.
 */
package com.weltatra.android.sdk.util;

import org.json.JSONObject;

public class PayloadCodec {

    public static String encodeDefault (String payload) {
        return encode("0", 0, payload);
    }

    public static String encode (String flag, int randomLength, String payload) {
        String result = null;

        if (GeneralUtil.isNotEmpty(payload)) {
            payload = CodecUtil.encodeText(payload);

            String randomStr = "";
            if (randomLength > 0) {
                randomStr = GeneralUtil.randomAlphanumeric(randomLength);
            }

            result = String.format("%s%s%s", flag, randomStr, payload);
        }

        return result;
    }

    public static JSONObject parseJsonDefault (String payload) {
        // Drops the flag "0" plus three more characters before decoding, which lines up with
        // encode("0", 3, ...), whose padding is three characters long.
        return parseJson("0", 3, payload);
    }

    /**
     * Returns null when the payload does not start with the flag; with an empty flag, only
     * skipIndex characters are dropped.
     */
    public static String decode (String flag, int skipIndex, String payload) {
        String result = null;
        if (GeneralUtil.isNotEmpty(payload) && skipIndex >= 0 && payload.length() > skipIndex) {
            if (GeneralUtil.isNotEmpty(flag)) {
                if (payload.startsWith(flag)) {
                    result = CodecUtil.decodeText(payload.substring(skipIndex + flag.length()));
                }
            } else {
                result = CodecUtil.decodeText(payload.substring(skipIndex));
            }
        }

        return result;
    }

    public static JSONObject parseJson (String flag, int skipIndex, String payload) {
        JSONObject json = null;

        String s = PayloadCodec.decode(flag, skipIndex, payload);
        if (GeneralUtil.isNotEmpty(s)) {
            try {
                json = new JSONObject(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

}
