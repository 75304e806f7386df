/*
 * Helpers for servlet requests: client address, base URL, static-resource and ajax detection, plus
 * random ids. getIpAddr tries the headers in a fixed order. Each step takes over only when
 * isUnknownIp rejects the value found so far, and the socket address is the last resort.
 */
package com.soltetor.core.util;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 系统工具类
 * </p>
 */
public class SysUtils {

    /**
     * <p>
     * 获取客户端IP，依次取代理头 X-Forwarded-For(第一个)、Proxy-Client-IP、WL-Proxy-Client-IP、X-Real-IP，
     * 都没有时取 getRemoteAddr
     * </p>
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null) {
            ip = ip.split(",")[0].trim();
        }
        if (isUnknownIp(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (isUnknownIp(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (isUnknownIp(ip)) {
            ip = request.getHeader("X-Real-IP");
        }
        if (isUnknownIp(ip)) {
            ip = request.getRemoteAddr();
        }
        // Only the X-Forwarded-For value is trimmed; a value from the other headers is returned as
        // sent.
        return ip;
    }

    private static boolean isUnknownIp(String ip) {
        // Null, blank or the literal "unknown" in any case count as absent.
        return StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip.trim());
    }

    /**
     * <p>
     * 获取项目的BaseHref，例如：http://www.site.example:8080/app/，默认端口时省略端口
     * </p>
     */
    public static String getBaseHref(HttpServletRequest request) {
        String scheme = request.getScheme();
        int port = request.getServerPort();
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(request.getServerName());
        if (!(("http".equalsIgnoreCase(scheme) && port == 80) || ("https".equalsIgnoreCase(scheme) && port == 443))) {
            sb.append(":").append(port);
        }
        sb.append(request.getContextPath()).append("/");
        return sb.toString();
    }

    /**
     * <p>
     * 是否为静态资源(含有"."的target)，与JFinal ActionHandler的判断一致
     * </p>
     */
    public static boolean isNotActionUrl(String target) {
        // A dot anywhere counts, so "/user/v1.2/list" is also treated as static.
        return target.indexOf('.') != -1;
    }

    /**
     * <p>
     * 是否为ajax请求
     * </p>
     */
    public static boolean isAjaxRequest(HttpServletRequest request) {
        return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
    }

    /**
     * <p>
     * 随机UUID
     * </p>
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
