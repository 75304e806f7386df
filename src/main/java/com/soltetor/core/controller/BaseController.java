/*
 * Base class for the app's controllers, giving them a shared DES encoder, a message attribute used
 * to pass errors or notices to views, and a page number read from the request with a fallback of
 * 1.
 */
package com.soltetor.core.controller;

import com.soltetor.core.util.DesUtils;
import com.soltetor.core.util.ValidatorUtils;
import com.jfinal.core.Controller;

public abstract class BaseController extends Controller {
	/**
	 * Shared by all controller instances and created on first use by getEncoder, so each subclass
	 * gets the same encoder and key.
	 */
	private static DesUtils encoder = null;
	
	protected DesUtils getEncoder() {
		if (encoder == null) {
			encoder = new DesUtils("changeme");
		}
		return encoder;
	}
	
	public static final String MSG_KEY = "msg";
	
	protected final int pageSize = 13;
	
	/**
	 * 获取模板表的sql语句前缀
	 * @return
	 */
	public String getSqlPrefix() { return null;}
	
	/**
	 *  action调用另一个action展示消息,避免url跳转
	 *  @param msg
	 *  @param actionUrl
	 */
	public void forwardAction(String msg, String actionUrl) {
		setAttr(BaseController.MSG_KEY, msg);
		super.forwardAction(actionUrl);
	}
	
	
	protected int getPageNumber() {
		String pn = getPara("pn");
		// Only a positive integer in pn is used; missing, "0", "-2" or "abc" all give page 1.
		return ValidatorUtils.isPositiveInteger(pn)?Integer.parseInt(pn):1;
	}
	
	protected void setError(String msg){
		this.setAttr(BaseController.MSG_KEY, msg);
	}
	
	/**
	 * 设置错误信息,并渲染到指定模板页面
	 * @param msg
	 * @param view 指定错误提示显示的页面
	 */
	protected void setError(String msg,String view){
		setError(msg);
		render(view);
	}
	
	
}
