/*
 * Starts PaymentPlugin once over the test properties file and checks what it puts into
 * PaymentConfigFactory: lookups by product and platform, by platform with or without the
 * visibility filter, and by request parameters. Both tests read the state startPlugin leaves in
 * the factory. request builds HttpServletRequest proxies that BasePaymentProductTest also uses.
 */
package com.soltetor.core.plugin.payment;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PaymentPlugin 读 productId.platform.field 配置到 PaymentConfigFactory。
 */
public class PaymentPluginTest {

	/**
	 * Holds what PaymentConfigFactory.me() returns; every assertion reads through it.
	 */
	private static final PaymentConfigFactory F = PaymentConfigFactory.me();

	/** 请求替身：getParameter(name) 与无参 getter 都按名字取值。 */
	static HttpServletRequest request(Object... kv) {
		Map<String, Object> v = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1]);
		// A call with arguments is answered by the value stored under its first argument, a call
		// without arguments by the value under the method name; anything else yields null, which
		// fails for a getter whose return type is primitive.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> v.get(a == null ? m.getName() : a[0]));
	}

	@BeforeClass
	public static void startPlugin() throws Exception {
		// keyFile 相对 PathKit 根目录 target/classes，用 ../test-classes/ 指到测试资源
		String file = new File(PaymentPluginTest.class.getResource("/c_payment.properties").toURI()).getPath();
		// start reports true even though the c_wx entry is bad.
		assertTrue(new PaymentPlugin(file).start());
	}

	@Test
	public void startFillsTheFactory() {
		PaymentConfig ali = F.getPaymentConfig("c_alipay", "c_web");
		assertEquals(new BigDecimal("0.6"), ali.getPaymentFee());
		assertEquals(Integer.valueOf(1), ali.getPaymentFeeType());
		assertTrue(ali.getIsShow());
		assertTrue(ali.isJsonCallback());
		// The key read from the key file keeps its trailing newline.
		assertEquals("c_secret\n", ali.getKey());
		// getPaymentConfigs is keyed by platform, while getPlatformPaymentConfigs is keyed by
		// product.
		assertEquals(new HashSet<>(Arrays.asList("c_web", "c_app")), F.getPaymentConfigs("c_wx").keySet());
		assertEquals(new HashSet<>(Arrays.asList("c_alipay", "c_wx")), F.getPlatformPaymentConfigs("c_web", false).keySet());
		// Passing true keeps only shown configs, so c_wx, whose isShow is false, drops out.
		assertEquals(Collections.singleton("c_alipay"), F.getPlatformPaymentConfigs("c_web", true).keySet());
		// The request form finds the same instance through the parameters platform and
		// paymentProductId.
		assertSame(ali, F.getPaymentConfig(request("platform", "c_web", "paymentProductId", "c_alipay")));
	}

	@Test
	public void badEntriesAreSkippedAndUnknownPairsThrow() {
		// 错误的手续费、缺失的密钥文件只跳过该项
		PaymentConfig wx = F.getPaymentConfig("c_wx", "c_web");
		assertFalse(wx.getIsShow());
		assertNull(wx.getPaymentFee());
		assertNull(wx.getKey());
		// An unknown product gives null rather than an empty map.
		assertNull(F.getPaymentConfigs("c_none"));
		try {
			// A known product under an unknown platform throws instead of returning null.
			F.getPaymentConfig(request("platform", "c_none", "paymentProductId", "c_wx"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("payment platform Invalid.", e.getMessage());
		}
	}
}
