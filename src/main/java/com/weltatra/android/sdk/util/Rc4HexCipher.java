/*
 * Reversibly scrambles strings with the fixed KEY: each char is XORed with a keystream derived
 * from that key, and the result is carried as upper-case hex. encrypt applies the XOR and then
 * toHex. decrypt applies fromHex and then the same XOR, which undoes it because the keystream
 * depends only on KEY and the char's position.
 */
package com.weltatra.android.sdk.util;

public class Rc4HexCipher
{
    private static String KEY = "REPLACE_WITH_CIPHER_KEY";

    private static String rc4Crypt(String source)
    {
        String key = KEY;
        char[] in = source.toCharArray();
        char[] out = new char[in.length];
        int[] sbox = new int[256];
        byte[] keys = new byte[256];
        int i, j = 0, temp;

        for (i = 0; i < 256; i++)
            sbox[i] = i;

        for (short t = 0; t <= 255; t++)
            keys[t] = (byte) key.charAt((t % key.length()));// byte类型强制转换char

        for (i = 0; i < 255; i++)
        {
            j = (j + sbox[i] + keys[i]) % 256;
            temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
        }

        int a = 0, b = 0, q;
        for (short x = 0; x < in.length; x++)
        {
            a = (a + 1) % 256;
            b = (b + sbox[a]) % 256;
            temp = sbox[a];
            sbox[a] = sbox[b];
            sbox[b] = temp;
            // Each step advances a and b, swaps the two entries, and XORs the char with a value
            // below 256, so only its low 8 bits change.
            q = sbox[(sbox[a] + sbox[b] % 256) % 256];
            out[x] = (char) (in[x] ^ q);
        }
        return new String(out);
    }

    public static String encrypt(String source)
    {
        String result = rc4Crypt(source);
        return toHex(result);
    }

    public static String decrypt(String source)
    {
        String result = fromHex(source);
        return rc4Crypt(result);
    }

    private static String toHex(String str)
    {
        char[] mChars = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        // getBytes uses the platform default charset. Each resulting byte becomes two digits, high
        // nibble first; for example, byte 0x3A becomes "3A".
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++)
        {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(mChars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(mChars[bit]);
        }
        return sb.toString();
    }

    private static String fromHex(String hex)
    {
        String digital = "0123456789ABCDEF";
        char[] hex2char = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        int temp;
        for (int i = 0; i < bytes.length; i++)
        {
            // Input must use upper-case digits, since indexOf gives -1 for any other char. An odd
            // final digit is ignored because length/2 rounds down.
            temp = digital.indexOf(hex2char[2 * i]) * 16;
            temp += digital.indexOf(hex2char[2 * i + 1]);
            bytes[i] = (byte) (temp & 0xff);
        }
        return new String(bytes);
    }
}
