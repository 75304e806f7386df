/*
 * Puts a new ShiroExt into a request attribute, named shiro unless the constructor gives another
 * non-blank name, so views can run permission checks, then hands the request on.
 */
package com.soltetor.core.handler;

import com.soltetor.core.common.kit.ShiroExt;
import com.jfinal.handler.Handler;
import com.jfinal.kit.StrKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShiroHandler extends Handler {
	private String shiroName = "shiro";
	
	public ShiroHandler() {}
	public ShiroHandler(String shiroName) {
		if (StrKit.isBlank(shiroName))
			throw new IllegalArgumentException("shiroName can not be blank.");
		
		this.shiroName = shiroName;
	}
	
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {
		// A fresh object is stored per request rather than a shared one.
		request.setAttribute(shiroName,new ShiroExt());
		next.handle(target, request, response, isHandled);
	}
}
