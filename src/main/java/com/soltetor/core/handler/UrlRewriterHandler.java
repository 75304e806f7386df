/*
 * Rewrites the action path before later handlers see it, adding a path prefix taken from the host
 * name. It also records the first path segment as a module and caches the result in request
 * attributes. For a host such as m.site.cn whose first label is an allowed prefix, the label is
 * put in front of the path unless the path already starts with an allowed prefix. Paths starting
 * with two slashes skip the host check and have their leading slashes reduced to one. getRealPath
 * can be called again later in the same request and returns the cached result, and getPathModule
 * reads back the module it stored.
 */
package com.soltetor.core.handler;

import com.soltetor.core.util.SysUtils;
import com.jfinal.handler.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

public class UrlRewriterHandler extends Handler {

    /**
     * Static, so the array given to the second constructor replaces the prefixes for every
     * instance.
     */
    private static String[] allowDomainPrefixs = { "m" };

    /**
     * Group 1 is the first host label of a three-label host ending in .cn, for example m in
     * m.site.cn.
     */
    private static final Pattern domainPattern = Pattern.compile("^([a-z]+)\\.[^\\.]+\\.cn$");

    /**
     * Group 2 is the first path segment after one or two slashes, for example user in /user/list
     * or //user/list.
     */
    private static final Pattern actionPathPattern = Pattern.compile("^([/]{1,2}([^/]+))/*");

    private static final String PATH_MODULE_KEY = "__project_module";

    private static final String REAL_PATH_KEY = "__real____path____";

    public UrlRewriterHandler() {

    }

    public UrlRewriterHandler(String[] allowDomainPrefixs) {
        UrlRewriterHandler.allowDomainPrefixs = allowDomainPrefixs;
    }

    @Override
    public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {

        String url = getRealPath(target, request);

        next.handle(url, request, response, isHandled);
    }

    public static String getRealPath(String target, ServletRequest req) {
        HttpServletRequest request = (HttpServletRequest) req;

        // Once a path has been worked out for this request, it is reused so the rewrite is not
        // applied twice.
        Object realPathObject = request.getAttribute(REAL_PATH_KEY);

        if (realPathObject != null) {
            return (String) realPathObject;
        }

        // When the raw request URI starts with two slashes but the target does not, a slash is
        // added so the target is treated as an absolute URL below.
        if (request.getRequestURI().startsWith("//") && !target.startsWith("//")) {
            target = "/" + target;
        }

        // Paths that SysUtils does not treat as action URLs are returned unchanged, and nothing is
        // cached for them.
        if (SysUtils.isNotActionUrl(target)) {
            return target;
        }

        String serverName = request.getServerName();

        boolean isUrlRewrite = false;

        boolean isAbsoluteUrl = target.startsWith("//");

        String firstDirectory = null;
        Matcher m = actionPathPattern.matcher(target);
        if (m.find()) {
            firstDirectory = m.group(2);
        }

        boolean hasDomainPrefix = false;

        if (!isAbsoluteUrl) {
            Matcher matcher = domainPattern.matcher(serverName);

            if (matcher.find()) {
                String prefix = matcher.group(1);
                hasDomainPrefix = ArrayUtils.contains(allowDomainPrefixs, prefix);
                // Example: host m.site.cn and target /user/list give /m/user/list, but target
                // /m/user stays as is because m is already its first segment.
                if (hasDomainPrefix && !ArrayUtils.contains(allowDomainPrefixs, firstDirectory)) {
                    String newTarget = "/" + prefix;
                    target = newTarget + target;
                    isUrlRewrite = true;
                }
            }
        }

        if (!isUrlRewrite) {
            if (isAbsoluteUrl) {
                // Example: //user/list becomes /user/list, and its module is recorded as /user.
                target = target.replaceFirst("[/]+", "/");
            }

            // No module is recorded when the host carries an allowed prefix or the path has no
            // first segment.
            if (!hasDomainPrefix && firstDirectory != null) {
                String module = "/" + firstDirectory;
                request.setAttribute(PATH_MODULE_KEY, module);
            }
        }

        request.setAttribute(REAL_PATH_KEY, target);

        return target;
    }

    public static String getPathModule(ServletRequest request) {
        Object module = request.getAttribute(PATH_MODULE_KEY);

        return module == null ? "" : module.toString();
    }
}
