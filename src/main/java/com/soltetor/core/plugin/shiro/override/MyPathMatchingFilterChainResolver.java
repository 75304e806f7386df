/*
 * Resolves Shiro filter chains with its parent's path matching. The path it matches is the
 * container's path within the application, passed with the request through
 * UrlRewriterHandler.getRealPath, and that result is used. MyIniFilterChainResolverFactory creates
 * it.
 */
package com.soltetor.core.plugin.shiro.override;

import com.soltetor.core.handler.UrlRewriterHandler;

import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;

import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;

/**
 * 根据 rewriter 组件来获取最终的路径
 */
public class MyPathMatchingFilterChainResolver extends PathMatchingFilterChainResolver {
    public MyPathMatchingFilterChainResolver(FilterConfig filterConfig) {
        super(filterConfig);
    }

    public MyPathMatchingFilterChainResolver() {
    }

    @Override
    protected String getPathWithinApplication(ServletRequest request) {
        String url = super.getPathWithinApplication(request);
        return UrlRewriterHandler.getRealPath(url, request);
    }
}
