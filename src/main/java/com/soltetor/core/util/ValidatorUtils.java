/*
 * Checks strings against precompiled patterns with matches(), so the whole string must fit, not
 * just part of it. The two integer checks also call fitsInt, which rejects digit strings that pass
 * the pattern but overflow int.
 */
package com.soltetor.core.util;

import java.util.regex.Pattern;

/**
 * <p>
 * 校验工具类，null或空白均返回false
 * </p>
 */
public class ValidatorUtils {

    /**
     * Leading zeros and a "+" sign are accepted, so "+007" passes as 7.
     */
    private static final Pattern INT_NUMBER = Pattern.compile("[-+]?\\d+");
    /**
     * Covers only U+4E00 to U+9FA5, so Chinese punctuation and later-added ideographs fail.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
    private static final Pattern LETTER = Pattern.compile("[A-Za-z]+");
    /**
     * No leading zero and no sign are allowed, so "0", "01" and "+5" all fail.
     */
    private static final Pattern POSITIVE_INTEGER = Pattern.compile("[1-9]\\d*");

    /**
     * <p>
     * 是否为 int 范围内的整数(可带正负号)
     * </p>
     */
    public static boolean isIntNumber(String str) {
        return str != null && INT_NUMBER.matcher(str).matches() && fitsInt(str);
    }

    /**
     * <p>
     * 是否全为中文汉字
     * </p>
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    /**
     * <p>
     * 是否全为英文字母
     * </p>
     */
    public static boolean isLetter(String str) {
        return str != null && LETTER.matcher(str).matches();
    }

    /**
     * <p>
     * 是否为 int 范围内的正整数(大于0)
     * </p>
     */
    public static boolean isPositiveInteger(String str) {
        return str != null && POSITIVE_INTEGER.matcher(str).matches() && fitsInt(str);
    }

    /**
     * 数字串是否在 int 范围内
     */
    private static boolean fitsInt(String str) {
        try {
            // "2147483648" matches the pattern but overflows here, so the check returns false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
