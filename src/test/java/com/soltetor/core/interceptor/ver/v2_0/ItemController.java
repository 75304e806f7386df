/*
 * Newest versioned controller, also chosen for an unknown version; "v2_0" marks its output.
 */
package com.soltetor.core.interceptor.ver.v2_0;

import com.jfinal.core.Controller;

public class ItemController extends Controller {
	public void list() {
		renderText("v2_0 " + getPara("n"));
	}
}
