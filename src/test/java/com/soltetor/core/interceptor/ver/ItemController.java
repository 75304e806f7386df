/*
 * Base controller for /f/ver/item whose list renders "base" and the n parameter when no version
 * routes the call to a v* package.
 */
package com.soltetor.core.interceptor.ver;

import com.jfinal.aop.Before;
import com.soltetor.core.interceptor.VersionInterceptor;
import com.jfinal.core.Controller;

// VersionInterceptor 在本包目录下找 v* 子包 (v1_2, v2_0)
@Before(VersionInterceptor.class)
public class ItemController extends Controller {
	public void list() {
		renderText("base " + getPara("n"));
	}
}
