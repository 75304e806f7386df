package com.soltetor.core.plugin.shiro;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;

/**
 * Shiro缓存操作
 */
public class ShiroCache {
	
	/**
	 * 清空所有用户的授权缓存, 下次校验时重新加载权限.
	 * The current SecurityManager must be a RealmSecurityManager; realms that do not cache
	 * authorization are skipped.
	 */
	public static void clearAuthorizationInfoAll() {
		RealmSecurityManager securityManager = (RealmSecurityManager) SecurityUtils.getSecurityManager();
		for (Realm realm : securityManager.getRealms()) {
			if (realm instanceof AuthorizingRealm) {
				Cache<Object, AuthorizationInfo> cache = ((AuthorizingRealm) realm).getAuthorizationCache();
				if (cache != null) {
					cache.clear();
				}
			}
		}
	}
}
