package com.soltetor.core.util;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * Base64工具类
 * </p>
 */
public abstract class Base64Utils {

    /**
     * Base64加密
     * @param str 待加密字串
     * @return Base64编码后的加密字串
     */
    public static String encryptByStr(String str) {
        // getBytes() uses the platform default charset, and decryptToStr decodes with the same
        // default, so round trips are consistent only when both sides share that default.
        return encrypt(str.getBytes());
    }

    /**
     * Base64加密
     * @param strBytes 待加密字串的byte数组
     * @return Base64编码后的加密字串
     */
    public static String encrypt(byte[] strBytes) {
        return Base64.encodeBase64String(strBytes);
    }

    /**
     *  Base64解密
     * @param encryptStr 待解密字串
     * @return 解密后的字串
     */
    public static String decryptToStr(String encryptStr) {
        return new String(decrypt(encryptStr));
    }

    /**
     * Base64解密
     * @param encryptStr 待解密字串
     * @return 解密后的字串byte数组
     */
    public static byte[] decrypt(String encryptStr) {
        return Base64.decodeBase64(encryptStr.getBytes());
    }

}
