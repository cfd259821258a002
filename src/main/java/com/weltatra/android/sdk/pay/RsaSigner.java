/*
 * Produces a SHA1-with-RSA signature over a UTF-8 string, using a Base64 PKCS#8 private key
 * decoded by Base64Codec, and returns the signature Base64-encoded.
 */
package com.weltatra.android.sdk.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA加签类
 */
public class RsaSigner {

    /**
     * RSA签名
     * @param content 待签名数据
     * @param privateKey Base64编码的PKCS8私钥
     * @return 签名值，失败时为null
     */
    public static String sign(String content, String privateKey) {

        // The bytes signed are the UTF-8 encoding of content, so a verifier must hash the same
        // encoding.
        String charset = "utf-8";

        try {

            // 将密钥解码成字节数组
            byte[] encodedKey = Base64Codec.decode(privateKey);
            // 使用指定的密钥规则解码指定密钥
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
            // 获取RSA密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // 将给定的密钥转换成私钥
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            // 获取SHA1RSA加签算法
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            // 获取待加签原文的字节数组
            byte[] data = content.getBytes(charset);
            signature.update(data);
            // 计算得到签名值
            byte[] signRet = signature.sign();
            // 将签名值转成字符串
            String base64SignValue = Base64Codec.encode(signRet);
            return base64SignValue;

        } catch (Exception e) {
            // Any exception along the way, such as a key that does not decode or parse, is printed
            // and ends in a null return, so callers must check for null.
            e.printStackTrace();
        }

        return null;
    }


}
