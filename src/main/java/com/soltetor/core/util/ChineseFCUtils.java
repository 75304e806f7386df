/*
 * Scans the string for the first character pinyin4j can romanize and returns the upper-cased first
 * letter of its first reading, skipping Latin letters, digits and symbols.
 */
package com.soltetor.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <p>
 * 汉字拼音工具类
 * </p>
 */
public class ChineseFCUtils {

    /**
     * <p>
     * 获取第一个汉字的拼音首字母(大写)，例如：中文 返回 Z，没有汉字时返回空字符串
     * </p>
     */
    public static String getFirstSpell(String str) {
        for (char c : str.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0].substring(0, 1).toUpperCase();
            }
        }
        return "";
    }
}
