/*
 * Shiro session listener whose expiration handler only delegates to the adapter's default; other
 * events keep the adapter's defaults.
 */
package com.soltetor.core.plugin.shiro;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListenerAdapter;

/**
 * web的session监听类
 */
public class WebSessionListener extends SessionListenerAdapter {
	
	@Override
	public void onExpiration(Session session) {
		super.onExpiration(session);
	}
}
