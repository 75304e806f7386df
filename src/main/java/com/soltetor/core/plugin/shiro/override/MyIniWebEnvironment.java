/*
 * Sets up Shiro's INI web environment, but builds its filter chain resolver through
 * MyIniFilterChainResolverFactory.
 */
package com.soltetor.core.plugin.shiro.override;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.filter.mgt.FilterChainResolver;

public class MyIniWebEnvironment extends IniWebEnvironment{
    protected FilterChainResolver createFilterChainResolver() {
        FilterChainResolver resolver = null;

        Ini ini = getIni();
        if (!CollectionUtils.isEmpty(ini)) {
            Ini.Section urls = ini.getSection("urls");
            Ini.Section filters = ini.getSection("filters");
            // A resolver is built only when the INI has a non-empty urls or filters section.
            // Otherwise null is returned, and an empty INI also returns null.
            if (!CollectionUtils.isEmpty(urls) || !CollectionUtils.isEmpty(filters)) {
                // The objects map the environment already holds is passed along, so the factory
                // can use those beans.
                MyIniFilterChainResolverFactory factory = new MyIniFilterChainResolverFactory(ini, this.objects);
                resolver = factory.getInstance();
            }
        }

        return resolver;
    }
}
