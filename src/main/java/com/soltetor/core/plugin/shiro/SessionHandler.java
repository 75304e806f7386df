package com.soltetor.core.plugin.shiro;

import com.jfinal.handler.Handler;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 去掉URL重写时追加在路径上的";jsessionid=...", 使action仍能被找到
 */
public class SessionHandler extends Handler {
	
	/**
	 * The parameter name matches in any case; its value runs to the next '/' or ';'.
	 */
	private static final Pattern jsessionidPattern = Pattern.compile(";jsessionid=[^/;]*", Pattern.CASE_INSENSITIVE);
	
	/**
	 * For example /user/list;jsessionid=ABC123 is passed on as /user/list.
	 */
	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {
		if (target.indexOf(';') != -1) {
			target = jsessionidPattern.matcher(target).replaceAll("");
		}
		next.handle(target, request, response, isHandled);
	}
}
