package com.soltetor.core.common.kit;

import org.apache.shiro.SecurityUtils;

/**
 * 视图及拦截器中使用的 Shiro 权限判断
 */
public class ShiroExt {

	/**
	 * 当前用户是否具有某权限
	 * @param permission 权限
	 */
	public boolean hasPermission(String permission) {
		return SecurityUtils.getSubject().isPermitted(permission);
	}
}
