/*
 * Implements standard Base64 encoding and decoding with the '+' and '/' alphabet and '=' padding,
 * and adds no line breaks to its output. Two static tables built once map 6-bit values to
 * characters and back, with -1 marking characters outside the alphabet. encode walks the input in
 * 3-byte groups and pads the final quartet. decode first strips spaces, tabs and line breaks, then
 * requires a multiple of four characters and returns null on malformed input instead of throwing.
 */
package com.weltatra.android.sdk.pay;

/**
 * Base64编解码工具类
 */

public final class Base64Codec {

    /**
     * 解码表
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    /**
     * 编码表
     */
    private static final char[] ENCODE_TABLE = new char[64];

    static {
        // Every entry starts at -1, so any character not assigned below is rejected by
        // isBase64Char.
        for (int i = 0; i < 128; ++i) {
            DECODE_TABLE[i] = (byte) -1;
        }

        // Fills in alphabet order: 'A'-'Z' map to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61.
        for (int i = 'Z'; i >= 'A'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; --i) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // The encode table is the inverse of the decode table: index 26 gives 'a', and 'a' decodes
        // back to 26.
        for (int i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; ++i, ++j) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; ++i, ++j) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

    }

    /**
     * 判断给定的字符是否是留白（空格、\r、\n、\t）。
     *
     * @param c 给定的字符
     * @return true表示此字符是留白字符，false表示不是留白字符
     */
    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * 判断给定的字符是否是填充字符“=”。
     *
     * @param c 待检测的字符
     * @return true表示是填充字符，false表示不是填充字符
     */
    private static boolean isPadding(char c) {

        return c == '=';
    }

    /**
     * 判断给定的字符是否是Base64范围内
     *
     * @param c 待检测字符
     * @return true表示在Base64字符内，false表示不在Base64字符内
     */
    private static boolean isBase64Char(char c) {
        // The c < 128 test comes first, so characters above ASCII are rejected before they can
        // index past the 128-entry table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    /**
     * 以Base64方式编码数据。
     *
     * @param binaryData 二进制数据
     * @return 返回Base64编码字符串
     */
    public static String encode(byte[] binaryData) {

        if (binaryData == null) {
            return null;
        }

        // Sizes the output from bit counts. Example: 5 bytes is 40 bits, which gives one full
        // triplet and 16 leftover bits, so two quartets or 8 characters.
        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;

        char encodedData[] = null;

        encodedData = new char[numberQuartet * 4];

        byte i = 0, j = 0, k = 0, l = 0, m = 0;
        byte val1 = 0, val2 = 0, val3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;
        for (int quartElement = 0; quartElement < numberTriplets; quartElement++) {

            val1 = (binaryData[dataIndex++]);
            val2 = (binaryData[dataIndex++]);
            val3 = (binaryData[dataIndex++]);

            // j keeps the low 2 bits of the first byte and k the low 4 bits of the second. They
            // become the top bits of the second and third output characters.
            k = (byte) (val2 & 0x0f);
            j = (byte) (val1 & 3);

            // 第一个编码值
            i = (val1 & 0x80) == 0 ? (byte) (val1 >> 2)
                    : (byte) (((val1) >> 2) ^ 0xc0);

            // 第二个编码值
            l = (val2 & 0x80) == 0 ? (byte) (val2 >> 4)
                    : (byte) (((val2) >> 4) ^ 0xf0);

            // 第三个编码值
            m = (val3 & 0x80) == 0 ? (byte) (val3 >> 6)
                    : (byte) (((val3) >> 6) ^ 0xfc);

            // Bytes are signed, so >> copies the sign bit in, and the XOR branches above clear
            // those copied bits. Example: 0xFF is -1, -1 >> 2 is still -1, and -1 ^ 0xc0 cast to
            // byte is 0x3F, which is 63.
            encodedData[encodedIndex++] = ENCODE_TABLE[i];
            // l (0-15) combined with j shifted by 4 spans 0-63, as does k shifted by 2 combined
            // with m (0-3), so every index stays inside the table.
            encodedData[encodedIndex++] = ENCODE_TABLE[l | j << 4];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 2 | m];
            // The last character is just the low 6 bits of the third byte, so it needs no sign
            // handling.
            encodedData[encodedIndex++] = ENCODE_TABLE[val3 & 0x3f];

        }

        // One leftover byte yields two characters plus "==". Example: 0x4D gives index 19 'T',
        // then (0x4D & 3) << 4 = 16 'Q', so "TQ==". Two leftover bytes yield three characters plus
        // one '='.
        if (fewerThan24bits == 8) {

            val1 = (binaryData[dataIndex]);
            j = (byte) (val1 & 3);

            i = (val1 & 0x80) == 0 ? (byte) (val1 >> 2)
                    : (byte) (((val1) >> 2) ^ 0xc0);

            encodedData[encodedIndex++] = ENCODE_TABLE[i];
            encodedData[encodedIndex++] = ENCODE_TABLE[j << 4];
            encodedData[encodedIndex++] = '=';
            encodedData[encodedIndex++] = '=';

        } else if (fewerThan24bits == 16) {

            val1 = (binaryData[dataIndex]);
            val2 = (binaryData[dataIndex + 1]);
            k = (byte) (val2 & 0x0f);
            j = (byte) (val1 & 3);

            i = (val1 & 0x80) == 0 ? (byte) (val1 >> 2)
                    : (byte) (((val1) >> 2) ^ 0xc0);

            l = (val2 & 0x80) == 0 ? (byte) (val2 >> 4)
                    : (byte) (((val2) >> 4) ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[i];
            encodedData[encodedIndex++] = ENCODE_TABLE[l | j << 4];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 2];
            encodedData[encodedIndex++] = '=';

        }

        return new String(encodedData);
    }

    /**
     * 解码Base64数据
     *
     * @param encoded 待解码Base64数据
     * @return 返回解码后的字节数组
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        // 去除留白后，待解码的数据长度须为4的整数倍
        char temp[] = encoded.toCharArray();
        // Whitespace is squeezed out of the copied array in place, so only the first length
        // characters mean anything afterwards.
        int length = removeWhitespace(temp);

        // For example, 5 characters left after stripping fail here and return null.
        if (length % 4 != 0) {
            return null;
        }

        int numberQuadruple = length / 4;

        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte decodedData[] = null;
        byte vall = 0;
        byte val2 = 0;
        byte val3 = 0;
        byte val4 = 0;
        int j = 0;

        // Sized for full groups. When the last group is padded, a shorter array is made and the
        // bytes are copied into it.
        decodedData = new byte[numberQuadruple * 3];

        int dataIndex = 0;
        int encodedIndex = 0;
        // All groups but the last are decoded in this loop, because only the last group may carry
        // padding.
        int lastData = numberQuadruple - 1;
        // 解码最后一组之外的数据
        for (; dataIndex < lastData; ++dataIndex) {

            char char1 = temp[encodedIndex++];
            char char2 = temp[encodedIndex++];
            char char3 = temp[encodedIndex++];
            char char4 = temp[encodedIndex++];

            // '=' is not in the table, so padding in any earlier group makes this test fail and
            // return null.
            if (!isBase64Char(char1) || !isBase64Char(char2) || !isBase64Char(char3) || !isBase64Char(char4)) {
                return null;
            }

            vall = DECODE_TABLE[char1];
            val2 = DECODE_TABLE[char2];
            val3 = DECODE_TABLE[char3];
            val4 = DECODE_TABLE[char4];

            // Example: "TWFu" gives values 19, 22, 5, 46. Then 19<<2|22>>4 = 77, (22&0xf)<<4|5>>2
            // = 97, and 5<<6|46 = 366, which cast to byte is 110. The bytes are 77, 97, 110.
            decodedData[j++] = (byte) (vall << 2 | val2 >> 4);
            decodedData[j++] = (byte) ((val2 & 0xf) << 4 | val3 >> 2 & 0xf);
            decodedData[j++] = (byte) (val3 << 6 | val4);

        }

        // 解码最后一组数据
        char char1 = temp[encodedIndex++];
        char char2 = temp[encodedIndex++];

        // The first two characters of the last group can never be padding.
        if (!isBase64Char(char1) || !isBase64Char(char2)) {
            return null;
        }

        vall = DECODE_TABLE[char1];
        val2 = DECODE_TABLE[char2];
        char char3 = temp[encodedIndex++];
        char char4 = temp[encodedIndex++];

        if (!isBase64Char(char3) || !isBase64Char(char4)) {
            if (isPadding(char3) && isPadding(char4)) {
                // With "==", the second character's low 4 bits must be zero, because they would
                // belong to a byte that is not there. "TQ==" passes because 'Q' is 16.
                if ((val2 & 0xf) != 0) {
                    return null;
                }

                // j equals dataIndex * 3 here, so the single byte lands right after the copied
                // full groups.
                byte lastOneByteData[] = new byte[dataIndex * 3 + 1];
                System.arraycopy(decodedData, 0, lastOneByteData, 0, dataIndex * 3);
                lastOneByteData[j] = (byte) (vall << 2 | val2 >> 4);
                return lastOneByteData;

            } else if (isBase64Char(char3) && isPadding(char4)) {

                val3 = DECODE_TABLE[char3];
                // With a single '=', the low 2 bits of the third value must be zero for the same
                // reason.
                if ((val3 & 3) != 0) {
                    return null;
                }

                byte[] lastTwoByteData = new byte[dataIndex * 3 + 2];
                System.arraycopy(decodedData, 0, lastTwoByteData, 0, dataIndex * 3);
                lastTwoByteData[j++] = (byte) (vall << 2 | val2 >> 4);
                lastTwoByteData[j] = (byte) ((val2 & 0xf) << 4 | val3 >> 2 & 0xf);
                return lastTwoByteData;

            } else {
                // Any other mix, such as '=' followed by a letter, is malformed.
                return null;
            }
        }

        // No padding: the last group decodes to three bytes as in the loop, and the full-size
        // array is returned.
        val3 = DECODE_TABLE[char3];
        val4 = DECODE_TABLE[char4];

        decodedData[j++] = (byte) (vall << 2 | val2 >> 4);
        decodedData[j++] = (byte) ((val2 & 0xf) << 4 | val3 >> 2 & 0xf);
        decodedData[j++] = (byte) (val3 << 6 | val4);

        return decodedData;

    }

    /**
     * 删除字符数组中的留白字符
     * @param data 待删除留白的字符数组。
     * @return 删除留白后的有效字符数
     */
    private static int removeWhitespace(char[] data) {
        // Copies the characters that are not whitespace forward, keeping their order. Entries past
        // the returned count are left unchanged.
        if (data == null) {
            return 0;
        }

        // 新的不留白的数据
        int newSize = 0;

        int len = data.length;
        // 遍历字符数组
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}
