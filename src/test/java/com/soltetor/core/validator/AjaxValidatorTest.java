/*
 * Drives an AjaxValidator subclass and its controller through the test server at /f/ajax and
 * checks the JSON each path returns. A failed check gives the error fields from sendError, a
 * passed check gives errorCode 1 from renderJson, and an exception in either the validator or the
 * action gives errorCode -1 with the busy message.
 */
package com.soltetor.core.validator;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.aop.Before;
import com.jfinal.core.Controller;

import java.util.Map;

import org.junit.Test;

public class AjaxValidatorTest {

	/** name 为空则报错, name=boom 时 validate 抛异常 */
	public static class V extends AjaxValidator {
		@Override
		protected boolean validate(Controller c, Map<String, Object> errorMap) {
			String name = c.getPara("name");
			// A missing name ends here with the error JSON before the action runs, which is why
			// the action can call equals on getPara without a null check.
			if (name == null) return sendError(c, 7, "name?", "name", 2);
			if (name.equals("boom")) throw new IllegalStateException("boom");
			return true;
		}
	}

	@Before(V.class)
	public static class C extends Controller {
		public void index() {
			if (getPara("name").equals("fail")) throw new IllegalStateException("action");
			AjaxValidator.renderJson(this);
		}
	}

	private static JSONObject json(String query) throws Exception {
		return JSON.parseObject(request("/f/ajax" + query, null, null).body);
	}

	@Test
	public void falseSendsTheErrorTrueRunsTheAction() throws Exception {
		JSONObject err = json("");
		assertEquals(7, err.getIntValue("errorCode"));
		assertEquals("name?", err.getString("errMsg"));
		assertEquals("name", err.getString("errorElementName"));
		assertEquals(2, err.getIntValue("errorElementIndex"));
		// Passing validation and rendering gives exactly errorCode 1 and no other fields.
		assertEquals("{\"errorCode\":1}", request("/f/ajax?name=ok", null, null).body);
	}

	@Test
	public void exceptionsGiveTheBusyMessage() throws Exception {
		for (String name : new String[] { "boom", "fail" }) {
			JSONObject err = json("?name=" + name);
			assertEquals(-1, err.getIntValue("errorCode"));
			assertEquals("系统正忙，请稍候再试！", err.getString("errMsg"));
		}
	}
}
