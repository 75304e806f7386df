package com.soltetor.core.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * <p>
 * 日期工具类
 * </p>
 */
public class DateUtils {

    /**
     * <p>
     * 获取日期的秒数(0-59)
     * </p>
     */
    public static int getSecond(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * <p>
     * 格式化为 yyyy-MM-dd HH:mm:ss
     * </p>
     */
    public static String formatyyyyMMddHHmmss(Date date) {
        return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * <p>
     * 毫秒数格式化为 yyyy-MM-dd HH:mm:ss
     * </p>
     */
    public static String formatyyyyMMddHHmmss(Long millis) {
        return DateFormatUtils.format(millis.longValue(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * <p>
     * 格式化为 yyyy-MM-dd
     * </p>
     */
    public static String formatyyyyMMdd(Date date) {
        return DateFormatUtils.format(date, "yyyy-MM-dd");
    }
}
