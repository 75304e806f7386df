package com.soltetor.core.plugin.shiro.override;

import com.soltetor.core.handler.UrlRewriterHandler;
import com.jfinal.kit.StrKit;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

/**
 * 改写成支持 url 重写，以及获取正确的重定向 uri
 */
public class MyAuthcFilter extends FormAuthenticationFilter {
    private String orzLoginUrl = null;
    private String targetLoginUrl = null;

    @Override
    protected String getPathWithinApplication(ServletRequest request) {
        String url = super.getPathWithinApplication(request);
        return UrlRewriterHandler.getRealPath(url, request);
    }

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        boolean result = super.preHandle(request, response);

        // The login URL read on the first call is kept as the base, because later calls overwrite
        // it with setLoginUrl.
        if(orzLoginUrl == null){
            orzLoginUrl = super.getLoginUrl();
        }

        // Only a denied request gets its login URL chosen: the base URL, or the one with its first
        // segment stripped when the request has no module.
        if(!result){
            setLoginUrl(orzLoginUrl);

            String module = UrlRewriterHandler.getPathModule(request);
            if( StrKit.isBlank(module)){
                if(targetLoginUrl == null){
                    // Drops the first path segment, e.g. "/admin/login" becomes "/login". It is
                    // computed once and cached.
                    targetLoginUrl = orzLoginUrl.replaceFirst("(^/[^/]+)", "");
                }
                setLoginUrl(targetLoginUrl);
            }
        }

        return result;
    }
}
