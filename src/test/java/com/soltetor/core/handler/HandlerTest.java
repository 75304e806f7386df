/*
 * Tests the handlers that set the base href and Shiro attributes and rewrite paths by host name.
 * It checks them both inside the running server and on a handler chain built by hand. H renders
 * the base href, controller key and path module, so one response shows what each handler did. fake
 * supplies a proxy request for direct calls, and get sends raw requests so the Host header can be
 * chosen.
 */
package com.soltetor.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.core.Controller;
import com.jfinal.handler.Handler;
import com.jfinal.handler.HandlerFactory;
import com.soltetor.core.common.kit.ShiroExt;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import config.TestServer;

/**
 * BaseHrefHandler, ShiroHandler 与 UrlRewriterHandler.
 */
public class HandlerTest {

	public static class H extends Controller {
		public void index() {
			renderText(getAttr("BASE_HREF") + "|" + getControllerKey() + "|" + UrlRewriterHandler.getPathModule(getRequest()));
		}
	}

	/** 只有属性、主机名和 URI 的请求 */
	static HttpServletRequest fake(final String host, final String uri) {
		final Map<Object, Object> attrs = new HashMap<Object, Object>();
		// Only the methods named in the switch answer. Any other call returns null, which makes
		// the proxy throw a NullPointerException for a primitive return type.
		return (HttpServletRequest) Proxy.newProxyInstance(HandlerTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "setAttribute": return attrs.put(a[0], a[1]);
			case "getAttribute": return attrs.get(a[0]);
			case "getServerName": return host;
			case "getRequestURI": return uri;
			case "getScheme": return "http";
			// Port 80 with scheme http is what lets the expected base href leave out the port.
			case "getServerPort": return 80;
			case "getContextPath": return "/app";
			}
			return null;
		});
	}

	/** 带 Host 头的 GET, 返回整个回应 */
	static String get(String host, String path) throws Exception {
		// The port comes from the base URL returned by TestServer.start.
		try (Socket s = new Socket("127.0.0.1", new URL(TestServer.start()).getPort())) {
			// HTTP/1.0 makes the server close the connection after the response, so reading to the
			// end of the stream with delimiter \A collects the whole response.
			s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes("UTF-8"));
			return new Scanner(s.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void baseHrefOnEachRequest() throws Exception {
		String base = TestServer.start();
		// The base href is the server base plus "/", and for /e_h both the controller key and the
		// path module are /e_h.
		assertEquals(base + "/|/e_h|/e_h", TestServer.request("/e_h", null, null).body);
	}

	@Test
	public void handlersSetTheirAttributes() throws Exception {
		final String[] seen = new String[1];
		// Handlers run in list order and end in the anonymous handler, which records the target it
		// receives.
		Handler chain = HandlerFactory.getHandler(Arrays.<Handler>asList(new BaseHrefHandler("e_base"), new ShiroHandler()), new Handler() {
			public void handle(String target, HttpServletRequest req, HttpServletResponse res, boolean[] isHandled) {
				seen[0] = target;
			}
		});
		HttpServletRequest req = fake("h", "/e_t");
		chain.handle("/e_t", req, null, new boolean[1]);
		assertEquals("/e_t", seen[0]);
		assertEquals("http://h/app/", req.getAttribute("e_base"));
		assertTrue(req.getAttribute("shiro") instanceof ShiroExt);
		// A blank attribute name must be refused with IllegalArgumentException. If it is not, the
		// AssertionError thrown next passes through the catch and fails the test.
		for (Runnable r : new Runnable[] { () -> new BaseHrefHandler(" "), () -> new ShiroHandler("") }) {
			try {
				r.run();
				throw new AssertionError();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void hostPrefixRoutesUnderIt() throws Exception {
		String r = get("m.example.cn", "/e_h") + get("127.0.0.1", "//e_h");
		assertTrue(r, r.contains("\r\n\r\nhttp://m.example.cn/|/m/e_h|HTTP") && r.endsWith("|/e_h|/e_h"));
		// Shiro 与 JFinal 用同一改写后的路径: /m/crm/... 不受 authc 保护, 也不能进到 /crm 的 action
		assertTrue(get("m.example.cn", "/crm/e_u/free").startsWith("HTTP/1.1 404"));
		String login = get("m.example.cn", "//crm/e_u/free");
		// With the leading double slash the request is expected to be handled as a /crm path, so
		// the login redirect applies.
		assertTrue(login, login.startsWith("HTTP/1.1 302") && login.contains("/crm/login\r\n"));
	}

	@Test
	public void staticAndPrefixedPathsStay() {
		// A static file path is left unchanged even on the prefixed host.
		assertEquals("/a.css", UrlRewriterHandler.getRealPath("/a.css", fake("m.example.cn", "/a.css")));
		HttpServletRequest req = fake("m.example.cn", "/m/x");
		assertEquals("/m/x", UrlRewriterHandler.getRealPath("/m/x", req));
		// Because /m/x already has the prefix, it is left as is and the module reads as empty.
		assertEquals("", UrlRewriterHandler.getPathModule(req));
	}
}
