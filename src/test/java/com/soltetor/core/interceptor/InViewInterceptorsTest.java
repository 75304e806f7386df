/*
 * Checks that the three in-view interceptors put the request, the session and static-class access
 * into request attributes. A template rendered after the action can then use them. Ftl renders an
 * inline template with those attributes as its model, and controller C at /f/inview reads one
 * value through each.
 */
package com.soltetor.core.interceptor;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.jfinal.aop.Before;
import com.jfinal.core.Controller;
import com.jfinal.render.FreeMarkerRender;
import com.jfinal.render.Render;

import freemarker.template.Template;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import config.TestServer.Res;

/**
 * request, session and statics reach a FreeMarker view rendered after the action.
 */
public class InViewInterceptorsTest {

	/** Like FreeMarkerRender: the request attributes are the model of an inline template. */
	static class Ftl extends Render {
		private final String text;

		Ftl(String text) {
			this.text = text;
		}

		@Override
		public void render() {
			Map<String, Object> root = new HashMap<>();
			// Every request attribute becomes a top-level template variable, so request, session
			// and statics exist only if the interceptors set them.
			for (String name : Collections.list(request.getAttributeNames())) root.put(name, request.getAttribute(name));
			try {
				new Template("t", text, FreeMarkerRender.getConfiguration()).process(root, response.getWriter());
			} catch (Exception e) {
				// Wrapping lets template and I/O errors escape render, which declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	@Before({ RequestInViewInterceptor.class, SessionInViewInterceptor.class, StaticsInViewInterceptor.class })
	public static class C extends Controller {
		public void index() {
			getSession().setAttribute("who", "f_user");
			// The expected output for /f/inview is the request URI, the session value just stored,
			// and Integer.MAX_VALUE, 2147483647.
			render(new Ftl("${request.requestURI}|${session.getAttribute('who')}|${statics['java.lang.Integer'].MAX_VALUE}"));
		}
	}

	@Test
	public void requestSessionAndStaticsReachTheView() throws Exception {
		Res res = request("/f/inview", null, null);
		assertEquals(200, res.status);
		assertEquals("/f/inview|f_user|2147483647", res.body);
	}
}
