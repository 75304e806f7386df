/*
 * Checks that values an interceptor puts into the five ReqObjPoolKit slots are read by the action
 * of the same request and are gone on the next request.
 */
package com.soltetor.core.util;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.jfinal.aop.Before;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;

import org.junit.Test;

public class ReqObjPoolKitTest {

	/** 拦截器放入五个槽, action 读出 */
	public static class Fill implements Interceptor {
		@Override
		public void intercept(Invocation inv) {
			Controller c = inv.getController();
			// Only requests carrying a fill parameter store anything, which is how the second
			// request shows empty slots.
			if (c.getPara("fill") != null) {
				ReqObjPoolKit.setObject(c, 1);
				ReqObjPoolKit.setObject2(c, "2");
				ReqObjPoolKit.setObject3(c, 3L);
				ReqObjPoolKit.setObject4(c, '4');
				ReqObjPoolKit.setObject5(c, 5.0);
			}
			inv.invoke();
		}
	}

	@Before(Fill.class)
	public static class P extends Controller {
		public void index() {
			renderText("" + ReqObjPoolKit.getObject(this) + ReqObjPoolKit.getObject2(this) + ReqObjPoolKit.getObject3(this)
					+ ReqObjPoolKit.getObject4(this) + ReqObjPoolKit.getObject5(this));
		}
	}

	@Test
	public void fiveSlotsWithinOneRequest() throws Exception {
		// The values 1, "2", 3L, '4' and 5.0 concatenate to 12345.0; only the double keeps its
		// decimal part.
		assertEquals("12345.0", request("/f/pool?fill=1", null, null).body);
		// 新请求没有值
		assertEquals("nullnullnullnullnull", request("/f/pool", null, null).body);
	}
}
