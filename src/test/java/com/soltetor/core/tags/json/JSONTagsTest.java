/*
 * Renders json.ftl through FreemarkerUtils.getViewHtml inside a request to /g_json handled by Ctl,
 * then parses the body with fastjson and checks each key. Ctl supplies s, n, ids, arr and none,
 * and the other keys come from the template itself. A second test renders two views that lack a
 * name attribute and expects a RenderException.
 */
package com.soltetor.core.tags.json;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.core.Controller;
import com.jfinal.render.RenderException;
import com.soltetor.core.util.FreemarkerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import config.TestServer.Res;

/**
 * The "json" shared variable in views under src/test/webapp/WEB-INF/views/g: json.ftl rendered by
 * FreemarkerUtils.getViewHtml in a request to /g_json, and views missing a name.
 */
public class JSONTagsTest {

	/**
	 * Holds a quote, a backslash, an angle bracket, a newline and non-ASCII text, each of which
	 * must come back unchanged after escaping and parsing.
	 */
	static final String S = "say \"hi\" \\ <b>\n中文";

	public static class Ctl extends Controller {
		public void index() {
			Map<String, Object> data = new HashMap<>();
			data.put("s", S);
			// Expected back as 1234567.5, with no grouping separators.
			data.put("n", 1234567.5);
			// ids is a list and arr an array; both come back as arrays of objects, and the empty
			// list as [].
			data.put("ids", Arrays.asList(1, 2));
			data.put("arr", new String[] { "x" });
			data.put("none", new ArrayList<Object>());
			renderText(FreemarkerUtils.getViewHtml("/WEB-INF/views/g/json.ftl", data));
		}
	}

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
	}

	@Test
	public void tagsWriteValidJson() throws Exception {
		Res res = request("/g_json", null, null);
		assertEquals(200, res.status);
		JSONObject o = JSON.parseObject(res.body);
		assertEquals(S, o.get("s"));
		assertEquals("1234567.5", o.get("n").toString());
		assertEquals(true, o.get("t"));
		// z must be present with a JSON null, not missing.
		assertTrue(o.containsKey("z") && o.get("z") == null);
		assertEquals("{\"x\":1}", o.getString("o"));
		assertEquals("[{\"id\":1},{\"id\":2}]", o.getString("ids"));
		assertEquals("[{\"v\":\"a\"},{\"v\":\"b\"}]", o.getString("lit"));
		assertEquals("[{\"v\":\"x\"}]", o.getString("arr"));
		assertEquals("[]", o.getString("none"));
		assertEquals("{}", o.getString("eo"));
		assertEquals("[]", o.getString("e"));
		assertEquals("end", o.get("last"));
		// Twelve keys, s, n, t, z, o, ids, lit, arr, none, eo, e and last, so the template writes
		// nothing more.
		assertEquals(12, o.size());
	}

	@Test
	public void missingNameIsAnError() throws Exception {
		for (String view : new String[] { "noname_prop", "noname_array" }) {
			try {
				FreemarkerUtils.getViewHtml("/WEB-INF/views/g/" + view + ".ftl", new HashMap<>());
				fail(view);
			} catch (RenderException e) {
				// The message names the attribute in curly quotes.
				assertTrue(e.getMessage().contains("\u201cname\u201d attribute"));
			}
		}
	}
}
