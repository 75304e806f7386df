package com.soltetor.core.tag.layout;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import config.TestServer.Res;

/**
 * src/test/webapp/g/override.jsp: two overrides of "title" through the shipped TLD, then the
 * request attribute printed in brackets; override_empty.jsp does the same for "side" with an
 * empty first body.
 */
public class OverrideTagTest {

	@Test
	public void firstOverrideIsStoredUnderItsName() throws Exception {
		Res res = request("/g/override.jsp", null, null);
		assertEquals(200, res.status);
		// the bodies are buffered, not printed; only the first one is kept
		assertEquals("[First 2]", res.body.trim());
	}

	@Test
	public void emptyOverrideStoresAnEmptyBody() throws Exception {
		Res res = request("/g/override_empty.jsp", null, null);
		assertEquals(200, res.status);
		assertEquals("[]", res.body.trim());
	}
}
