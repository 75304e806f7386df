package com.soltetor.core.plugin.shiro.override;

import com.soltetor.core.handler.UrlRewriterHandler;
import com.jfinal.kit.StrKit;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * 改写成支持 url 重写，以及获取正确的重定向 uri
 */
public class MyAuthcFilter extends FormAuthenticationFilter {
    @Override
    protected String getPathWithinApplication(ServletRequest request) {
        String url = super.getPathWithinApplication(request);
        return UrlRewriterHandler.getRealPath(url, request);
    }

    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        // A denied request gets its login URL chosen here, before its redirect: the configured URL,
        // or the one with its first segment stripped when the request has no module. The configured
        // URL stays what isLoginRequest matches.
        String loginUrl = getLoginUrl();

        String module = UrlRewriterHandler.getPathModule(request);
        if( StrKit.isBlank(module)){
            // Drops the first path segment, e.g. "/admin/login" becomes "/login".
            loginUrl = loginUrl.replaceFirst("(^/[^/]+)", "");
        }

        WebUtils.issueRedirect(request, response, loginUrl);
    }
}
