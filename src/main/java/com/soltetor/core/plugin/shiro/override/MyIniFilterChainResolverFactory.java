/*
 * Builds Shiro filter chain resolvers from INI settings in the same way as its parent factory. The
 * one change is that the default resolver is a MyPathMatchingFilterChainResolver, so chains are
 * matched against the path that class computes. MyIniWebEnvironment creates this factory.
 */
package com.soltetor.core.plugin.shiro.override;

import java.util.Map;

import javax.servlet.FilterConfig;

import org.apache.shiro.config.Ini;
import org.apache.shiro.web.config.IniFilterChainResolverFactory;
import org.apache.shiro.web.filter.mgt.FilterChainResolver;

public class MyIniFilterChainResolverFactory extends IniFilterChainResolverFactory {
    public MyIniFilterChainResolverFactory() {
    }

    public MyIniFilterChainResolverFactory(Ini ini) {
        super(ini);
    }

    public MyIniFilterChainResolverFactory(Ini ini, Map<String, ?> defaultBeans) {
        super(ini, defaultBeans);
    }

    @Override
    protected FilterChainResolver createDefaultInstance() {
        FilterConfig filterConfig = getFilterConfig();
        // With a filter config, the resolver is built from it; without one, the no-argument
        // constructor is used.
        if (filterConfig != null) {
            return new MyPathMatchingFilterChainResolver(filterConfig);
        } else {
            return new MyPathMatchingFilterChainResolver();
        }
    }
}
