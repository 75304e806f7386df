/*
 * Versioned controller chosen for version 1.2; its "v1_2" prefix shows which class handled the
 * call.
 */
package com.soltetor.core.interceptor.ver.v1_2;

import com.jfinal.core.Controller;

public class ItemController extends Controller {
	public void list() {
		renderText("v1_2 " + getPara("n"));
	}
}
