package com.soltetor.core.plugin.shiro;

import com.jfinal.plugin.IPlugin;

import java.util.Properties;

/**
 * 权限插件, 启动时由权限配置文件(authority.properties)生成AuthorityBean
 */
public class ShiroPlugin implements IPlugin {
	
	private static AuthorityBean authorityBean;
	
	private Properties config;
	
	public ShiroPlugin(Properties config) {
		this.config = config;
	}
	
	/**
	 * Throws a RuntimeException when a configured model class cannot be loaded.
	 */
	@Override
	public boolean start() {
		authorityBean = new AuthorityBean(config);
		return true;
	}
	
	@Override
	public boolean stop() {
		return true;
	}
	
	/**
	 * Null until the plugin has started.
	 */
	public static AuthorityBean getAuthorityBean() {
		return authorityBean;
	}
}
