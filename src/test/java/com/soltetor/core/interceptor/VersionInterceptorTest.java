package com.soltetor.core.interceptor;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * version=1.2 goes to ver.v1_2, an unknown version to the newest dir (v2_0), none to the action.
 */
public class VersionInterceptorTest {

	@Test
	public void versionPicksTheController() throws Exception {
		// 两轮: 第二轮走缓存
		for (int i = 0; i < 2; i++) {
			assertEquals("v1_2 7", request("/f/ver/item/list?version=1.2&n=7", null, null).body);
			assertEquals("v2_0 8", request("/f/ver/item/list?version=9.9&n=8", null, null).body);
			assertEquals("base 9", request("/f/ver/item/list?n=9", null, null).body);
		}
	}
}
