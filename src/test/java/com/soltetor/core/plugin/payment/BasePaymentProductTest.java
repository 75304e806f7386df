/*
 * Checks how BasePaymentProduct turns a parameter map into a query string and builds the return
 * URL. CProduct fills a map the way a payment product would, drops the sign entry with
 * PaymentUtils.paraFilter and asks getParameterString for the sorted, encoded, quoted form, and
 * the test compares whole strings. Requests are proxies from PaymentPluginTest.request, so only
 * the getters given there by name answer.
 */
package com.soltetor.core.plugin.payment;

import static com.soltetor.core.plugin.payment.PaymentPluginTest.request;
import static org.junit.Assert.*;

import com.soltetor.core.plugin.payment.bean.CutPriceBean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class BasePaymentProductTest {

	/** 支付产品子类按调用方的写法组参数、过滤签名、排序编码加引号 */
	static class CProduct extends BasePaymentProduct {
		/**
		 * The cast to T is unchecked, so a caller that binds T to anything but String gets a
		 * ClassCastException at its own assignment.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getParameterMap(String sn, String subject, String body, CutPriceBean cut, HttpServletRequest request) {
			Map<String, String> p = new HashMap<>();
			p.put("out_trade_no", sn);
			p.put("subject", subject);
			p.put("body", body);
			// The amount is price times discount at two decimals: 10 × 1 gives 10.00 and 10 × 0.8
			// gives 8.00. setScale(2) has no rounding mode, so a product with nonzero digits past
			// the second decimal throws ArithmeticException.
			p.put("total_fee", cut.getPrice().multiply(cut.getDiscount()).setScale(2).toString());
			p.put("return_url", getReturnUrl(request));
			// The expected strings contain no sign, so this entry must be gone before the string
			// is built.
			p.put("sign", "c_sign");
			PaymentUtils.paraFilter(p, new String[] { "sign" });
			return (T) getParameterString(p, true, true, true);
		}

		/**
		 * The remaining abstract methods are stubs, and neither test calls them.
		 */
		public String getPaymentUrl() { return null; }
		public String getPaymentSn(HttpServletRequest r) { return null; }
		public BigDecimal getPaymentAmount(HttpServletRequest r) { return null; }
		public boolean isPaySuccess(HttpServletRequest r) { return false; }
		public <T> T buildRequestPara(Map<String, String> params) { return null; }
		public boolean verifySign(HttpServletRequest r) { return false; }
		public String getPayReturnMessage(Object result, HttpServletRequest r) { return null; }
		public String getPayNotifyMessage() { return null; }
		public boolean submit(HttpServletRequest r, Map<String, String> in, Long orderId, PaymentConfig c) { return false; }
		public String getSubmitUrl() { return null; }
		public IOrderPayInfo orderQuery(Long orderId, Integer t) { return null; }
		public String getLog(HttpServletRequest r) { return null; }
	}

	private static final HttpServletRequest REQ = request("getScheme", "https", "getServerName", "c.example",
			"getServerPort", 8443, "getContextPath", "/shop");

	@Test
	public void buildsTheSortedEncodedParameterString() {
		CutPriceBean cut = new CutPriceBean();
		cut.setPrice(new BigDecimal("10"));
		// Keys come out in alphabetical order with values URL-encoded and quoted: a b&c becomes
		// a+b%26c, and the blank body does not appear at all.
		String head = "out_trade_no=\"c_1\"&return_url=\"https%3A%2F%2Fc.example%3A8443%2Fshop%2Fpay%2Fpayresult\""
				+ "&subject=\"a+b%26c\"&total_fee=";
		// 无折扣按 1 算；多个折扣时用第一个
		assertEquals(head + "\"10.00\"", new CProduct().getParameterMap("c_1", "a b&c", " ", cut, REQ));
		cut.setDiscount(new BigDecimal("0.8"));
		cut.setDiscount(new BigDecimal("0.5"));
		assertEquals(head + "\"8.00\"", new CProduct().getParameterMap("c_1", "a b&c", " ", cut, REQ));
	}

	@Test
	public void defaultsKeepValuesPlainAndPort80IsLeftOut() {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("b", "");
		p.put("c", "x y");
		p.put("a", "1");
		CProduct product = new CProduct();
		// With no flags the output is sorted and plain, and the empty b is dropped.
		assertEquals("a=1&c=x y", product.getParameterString(p));
		// With true, false the values are encoded but keep the LinkedHashMap insertion order c
		// then a, still without the empty b.
		assertEquals("c=x+y&a=1", product.getParameterString(p, true, false));
		// Scheme http with port 80 leaves the port out, and an empty context path adds nothing.
		assertEquals("http://c.example/pay/payresult", product.getReturnUrl(request("getScheme", "http",
				"getServerName", "c.example", "getServerPort", 80, "getContextPath", "")));
	}
}
