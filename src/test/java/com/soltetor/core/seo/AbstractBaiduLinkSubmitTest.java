/*
 * Runs BaiduLinkSubmit against a local BaiduPushStub by pointing the HttpUtils proxy at the stub's
 * port. Each test gets a fresh stub, and afterwards the proxy is cleared and the stub stopped so
 * later requests of other tests do not go through it.
 */
package com.soltetor.core.seo;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.soltetor.core.util.HttpUtils;

import baidupush.BaiduPushStub;
import junit.BaiduLinkSubmit;

/** 真实的 BaiduLinkSubmit 经代理设置发往本机的 stubs/baidu-push，不访问外部主机 */
public class AbstractBaiduLinkSubmitTest {

	private BaiduPushStub stub;

	@Before
	public void setUp() throws Exception {
		stub = new BaiduPushStub("YOUR_TOKEN");
		HttpUtils.setProxy("127.0.0.1", String.valueOf(stub.port()));
	}

	@After
	public void tearDown() {
		HttpUtils.clearProxy();
		stub.stop();
	}

	@Test
	public void addUpdateDeletePostTheUrls() {
		BaiduLinkSubmit submit = new BaiduLinkSubmit();
		assertTrue(submit.add("http://www.sample-site.example/a\nhttp://www.sample-site.example/b\nhttp://other.example/c"));
		// stub.last holds the path hit and the count it recorded; three lines are sent and the
		// stub reports 2.
		assertEquals("/urls 2", stub.last);
		assertTrue(submit.update("http://www.sample-site.example/a"));
		assertEquals("/update 1", stub.last);
		assertTrue(submit.delete("http://www.sample-site.example/b"));
		assertEquals("/del 1", stub.last);
	}

	@Test
	public void errorAnswerIsFalse() {
		// 服务以 {"error":400,...} 回答空内容
		assertFalse(new BaiduLinkSubmit().add(""));
	}
}
