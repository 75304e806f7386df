/*
 * Puts the project's base href, as computed by SysUtils from the request, into a request attribute
 * so views can use it in a base tag, then passes the request on to the next handler.
 */
package com.soltetor.core.handler;

import com.soltetor.core.util.SysUtils;
import com.jfinal.handler.Handler;
import com.jfinal.kit.StrKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 需要jsp使用<base href=""></base>，使用此Handler获取项目的BaseHref，例如：http://www.site.example:8080/app/，动态获取context
 */
public class BaseHrefHandler extends Handler {
	private String baseHrefName = "BASE_HREF";
	
	public BaseHrefHandler() {}
	/**
	 * Lets the attribute name differ from the default BASE_HREF; a blank name is rejected at
	 * construction.
	 */
	public BaseHrefHandler(String baseHrefName) {
		if (StrKit.isBlank(baseHrefName))
			throw new IllegalArgumentException("baseHrefName can not be blank.");
		
		this.baseHrefName = baseHrefName;
	}
	
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {
		request.setAttribute(baseHrefName, SysUtils.getBaseHref(request));
		next.handle(target, request, response, isHandled);
	}
}
