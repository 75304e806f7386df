/*
 * Tests HttpUtils against an HttpServer on a free local port: /echo writes back the uri, method,
 * body and selected request headers, gzipping the reply when the request accepts gzip, and
 * /missing answers 404 and counts its hits. The tests compare the echoed text to see what
 * HttpUtils sent and read the counter to see how often a failed call was repeated. The proxy
 * setting, cookie lookup, HTML stripping and parameter serializing are covered too.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.jsoup.Connection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilsTest {

	private static HttpServer server;
	private static String base;
	/**
	 * Hits on /missing; each test that reads it resets it first.
	 */
	private static final AtomicInteger missing = new AtomicInteger();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes any free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 回显请求：uri|方法|请求体|各请求头，带 gzip 请求头时压缩应答
		server.createContext("/echo", ex -> {
			Headers h = ex.getRequestHeaders();
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			for (int b; (b = is.read()) != -1;)
				in.write(b);
			String text = ex.getRequestURI() + "|" + ex.getRequestMethod() + "|" + in.toString("UTF-8") + "|"
					+ h.getFirst("Content-Type") + "|" + h.getFirst("Cookie") + "|" + h.getFirst("Referer") + "|"
					+ h.getFirst("User-Agent") + "|" + h.getFirst("Accept-Encoding") + "|" + h.getFirst("X-H");
			byte[] out = text.getBytes(StandardCharsets.UTF_8);
			// String.valueOf turns a missing header into the text null instead of failing on
			// contains.
			if (String.valueOf(h.getFirst("Accept-Encoding")).contains("gzip")) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
					z.write(out);
				}
				out = gz.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// out has already been swapped for the gzipped bytes when compressing, so the length
			// matches what is written.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/missing", ex -> {
			missing.incrementAndGet();
			// A length of -1 sends no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getHttpResponseSendsParamsCookiesHeaders() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("a", "1 2");
		params.put("arr", new Object[] { "x", "y" });
		// POST with a cookie map, an extra header, a referer and a custom agent; the echoed text
		// reads as plain, so the gzip reply was inflated.
		Connection.Response res = HttpUtils.getHttpResponse(base + "/echo", params, Collections.singletonMap("c", "v"),
				Collections.singletonMap("X-H", "h"), "http://ref.example/", 5000, true, "h-agent", true);
		assertEquals("/echo|POST|a=1+2&arr=x&arr=y|application/x-www-form-urlencoded; charset=UTF-8|c=v|http://ref.example/|h-agent|gzip, deflate|h",
				res.body());
		// GET：参数进查询串，默认 UA
		res = HttpUtils.getHttpResponse(base + "/echo", params, null, null, null, 0, false, null, false);
		assertEquals("/echo?a=1+2&arr=x&arr=y|GET||null|null|null|Mozilla/5.0 (Windows NT 5.1; rv:29.0) Gecko/20100101 Firefox/29.0|gzip|null",
				res.body());
		// 忽略 HTTP 错误时 404 直接返回，不重试
		missing.set(0);
		// This overload takes the method and a final flag; with it a 404 comes back as the
		// response after a single hit.
		res = HttpUtils.getHttpResponse(base + "/missing", null, null, null, null, 0, Connection.Method.GET, null, false, true);
		assertEquals(404, res.statusCode());
		assertEquals(1, missing.get());
	}

	@Test
	public void httpRequestEncodesBodyGunzipsAndRetries404() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("k", "中 a&b");
		params.put("n", 2);
		// The body is UTF-8 form-encoded: 中 becomes %E4%B8%AD, the space +, & %26, and the number
		// 2 its text.
		assertEquals("/echo|POST|k=%E4%B8%AD+a%26b&n=2|application/x-www-form-urlencoded; charset=utf-8|c=v; d=w|http://r.example/|ua|gzip, deflate|null",
				HttpUtils.httpRequest(base + "/echo", params, "c=v; d=w", "http://r.example/", 5000, true, "ua", true));
		// 404 重试 6 次后得 null
		missing.set(0);
		assertNull(HttpUtils.httpRequest(base + "/missing", null, null, null, 5000, false, null, false));
		assertEquals(6, missing.get());
	}

	@Test
	public void proxySettingRoutesRequests() throws Exception {
		// Saved so the JVM-wide property is put back after the test.
		String nonProxy = System.getProperty("http.nonProxyHosts");
		System.setProperty("http.nonProxyHosts", ""); // 本机也走代理
		try {
			// 代理指向本机服务器：请求行是绝对 URL
			HttpUtils.setProxy("127.0.0.1", String.valueOf(server.getAddress().getPort()));
			// Through the proxy the request line carries the absolute URL, so the echoed uri
			// starts with base.
			assertTrue(HttpUtils.httpRequest(base + "/echo", null, null, null, 5000, false, null, false).startsWith(base + "/echo|GET"));
			HttpUtils.clearProxy();
			// After clearProxy the same call goes direct and the uri is relative again.
			assertTrue(HttpUtils.httpRequest(base + "/echo", null, null, null, 5000, false, null, false).startsWith("/echo|GET"));
		} finally {
			// Cleared again here so a failed assertion does not leave the proxy set for other
			// tests.
			HttpUtils.clearProxy();
			if (nonProxy == null)
				System.clearProperty("http.nonProxyHosts");
			else
				System.setProperty("http.nonProxyHosts", nonProxy);
		}
	}

	@Test
	public void cookieLookup() {
		// Held in an outer array so the handler sees the later change to null; the request has two
		// cookies named b.
		Cookie[][] cookies = { { new Cookie("a", "1"), new Cookie("b", "2"), new Cookie("b", "3") } };
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, args) -> cookies[0]);
		// With duplicate names the first one wins.
		assertEquals("2", HttpUtils.getCookieValue(req, "b"));
		assertNull(HttpUtils.getCookieValue(req, "c"));
		cookies[0] = null;
		// A request without cookies gives null instead of failing.
		assertNull(HttpUtils.getCookie(req, "a"));
	}

	@Test
	public void clearHtmlAndSerializeParameter() {
		// Tags and &nbsp; are removed, while the numeric &#160; stays.
		assertEquals("ab&#160;c", HttpUtils.clearHtml("<p class=\"x\">a&nbsp;<b>b</b>&#160;c</p>"));
		assertEquals("", HttpUtils.clearHtml(" "));
		// Arguments are name/value pairs; a pair with a null value is dropped, and values are not
		// encoded.
		assertEquals("a=1&c=x y", HttpUtils.serializeParameter("a", 1, "b", null, "c", "x y"));
		assertEquals("", HttpUtils.serializeParameter());
		try {
			// An odd count of arguments is rejected.
			HttpUtils.serializeParameter("a");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
