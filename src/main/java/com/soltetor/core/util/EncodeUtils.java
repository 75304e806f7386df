/*
 * Percent-encodes text as UTF-8 in form style: URLEncoder writes a space as "+" rather than "%20".
 */
package com.soltetor.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>
 * 编码工具类
 * </p>
 */
public class EncodeUtils {

    /**
     * <p>
     * URL编码(UTF-8)
     * </p>
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
