/*
 * Runs a StepValidator subclass at /f/step and reads back the chosen view and the
 * verify_error_json_result attribute, which the Report interceptor renders as two text lines.
 * Report is listed first in @Before, so it wraps both the validator and the action and sees the
 * final render whether validation stopped the request or the action ran.
 */
package com.soltetor.core.validator;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.jfinal.aop.Before;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;

import java.util.Map;

import org.junit.Test;

public class StepValidatorTest {

	/** 在外层报告视图名和 verify_error_json_result, 代替渲染页面 */
	public static class Report implements Interceptor {
		@Override
		public void intercept(Invocation inv) {
			inv.invoke();
			Controller c = inv.getController();
			c.renderText(c.getRender().getView() + "\n" + c.getAttr("verify_error_json_result"));
		}
	}

	public static class V extends StepValidator {
		@Override
		protected boolean validate(Controller c, Map<String, String> errorMap) {
			// A non-numeric age throws here before the name is checked, which the last test relies
			// on.
			Integer.parseInt(c.getPara("age", "0"));
			// sendError is reached only for a missing name, and the view then comes from
			// getRender.
			return c.getPara("name") != null || sendError(c, "name?", "name");
		}

		@Override
		public String getRender() {
			return "form.ftl";
		}
	}

	@Before({ Report.class, V.class })
	public static class C extends Controller {
		public void index() {
			if (getPara("name").equals("bad")) StepValidator.addError(this, "2", "bad name", "name");
			StepValidator.render(this, "done.ftl");
		}
	}

	/** 没有配置 StepValidator */
	public static class Bare extends Controller {
		public void index() {
			StepValidator.render(this, "done.ftl");
		}
	}

	/** 请求 path, 断言视图名与 JSON 结果 */
	private static void check(String path, String view, String json) throws Exception {
		// The first body line is the view and the second the JSON. Comparing parsed objects
		// ignores key order and accepts the single-quoted expected JSON.
		String[] got = request(path, null, null).body.split("\n");
		assertEquals(view, got[0]);
		assertEquals(JSON.parseObject(json), JSON.parseObject(got[1]));
	}

	@Test
	public void sendErrorRendersGetRender() throws Exception {
		check("/f/step", "form.ftl", "{errorCode:'1',errorMessage:'name?',errorElementName:'name'}");
	}

	@Test
	public void renderWithAndWithoutAnError() throws Exception {
		// errorCode values are strings: 0 when everything passed, 1 from sendError, or the code
		// passed to addError.
		check("/f/step?name=ok", "done.ftl", "{errorCode:'0'}");
		check("/f/step?name=bad", "done.ftl", "{errorCode:'2',errorMessage:'bad name',errorElementName:'name'}");
		// Without a validator configured, render writes this warning instead of the view.
		assertEquals("<font color=\"#ff0000\">验证器没有配置不能直接使用该方法！</font>", request("/f/stepbare", null, null).body);
	}

	@Test
	public void validateThatThrowsSendsAnError() throws Exception {
		// The parseInt exception becomes errorCode 1 with the busy message and an empty element
		// name, rendered through getRender.
		check("/f/step?name=ok&age=x", "form.ftl", "{errorCode:'1',errorMessage:'系统正忙，请稍候再试！',errorElementName:''}");
	}
}
