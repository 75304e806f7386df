/*
 * Abstract base for a payment gateway adapter. Subclasses supply the gateway-specific parts: the
 * URLs, parameter assembly, signature checks, result and notify messages, order queries and
 * logging. The base class adds a shared query-string builder and a default return URL. The
 * getParameterString overloads chain down to the four-argument form, defaulting to no value
 * encoding, ascending key sort and no quoting. The paymentConfig field is held for subclasses;
 * this class never assigns it, while submit receives its own config argument.
 */
package com.soltetor.core.plugin.payment;

import com.soltetor.core.plugin.payment.bean.CutPriceBean;
import com.soltetor.core.util.EncodeUtils;
import com.soltetor.core.util.SysUtils;
import com.jfinal.kit.StrKit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 用于与第三方支付系统做对接，并进行支付操作
 *
 */
public abstract class BasePaymentProduct implements Serializable {

	/**
	 * Starts null and is left for subclasses to set and read.
	 */
	protected PaymentConfig paymentConfig = null;
	
	/**
	 * 支付的URL
	 */
	public abstract String getPaymentUrl();

	/**
	 * 获取支付流水号
	 */
	public abstract String getPaymentSn(HttpServletRequest request);

	/**
	 * 获取支付金额
	 */
	public abstract BigDecimal getPaymentAmount(HttpServletRequest request);

	/**
	 * 是否支付成功
	 */
	public abstract boolean isPaySuccess(HttpServletRequest request);
	
	/**
	 * 组装提交参数
	 */
	public abstract <T> T buildRequestPara(Map<String, String> params);

	/**
	 * 组装提交参数
	 */
	public abstract <T> T getParameterMap(String paymentOrderSn, String subject, String body, CutPriceBean cutPriceBean, HttpServletRequest request);

	/**
	 * 验证通知地址签名
	 */
	public abstract boolean verifySign(HttpServletRequest request);

	/**
	 * 支付返回的信息
	 */
	public abstract String getPayReturnMessage(Object result, HttpServletRequest request);
	/**
	 * 支付异步通知的信息
	 */
	public abstract String getPayNotifyMessage();
	
	protected String getParameterString(Map<String, String> paraMap) {
		return getParameterString(paraMap, false);
	}
	
	protected String getParameterString(Map<String, String> paraMap, boolean valueEncode) {
		return getParameterString(paraMap, valueEncode, true);
	}
	
	protected String getParameterString(Map<String, String> paraMap, boolean valueEncode, boolean ascSort) {
		return getParameterString(paraMap, valueEncode, ascSort, false);
	}
	
	/**
	 * Builds "key=value" pairs joined by "&", skipping entries whose value is blank per
	 * StrKit.isBlank. Example: {b="2", a="1", c=""} with the defaults gives a=1&b=2, and with
	 * quoteValue gives a="1"&b="2". Without ascSort the pairs follow the map's own iteration
	 * order.
	 */
	protected String getParameterString(Map<String, String> paraMap, boolean valueEncode, boolean ascSort, boolean quoteValue) {
		List<String> sortKeys = new ArrayList<String>(paraMap.keySet());
		if (ascSort) {
			Collections.sort(sortKeys);
		}
		
		StringBuffer sb = new StringBuffer();
		for (String key : sortKeys) {
			String value = paraMap.get(key);
			if (StrKit.isBlank(value)) 
				continue;
			
			// The separator is added only when something is already written, so skipped blank
			// values never leave a leading or doubled "&".
			if (sb.length() != 0)
				sb.append("&");
			
			sb.append(key).append("=").append((quoteValue ? "\"" : ""))
			  .append((valueEncode ? EncodeUtils.urlEncode(value) : value)).append((quoteValue ? "\"" : ""));
		}
		return sb.toString();
	}

	/**
	 * 支付完成后调转的地址
	 */
	public String getReturnUrl(HttpServletRequest request) {
		// Appends the fixed result path to the request's base href; subclasses may override this
		// to point elsewhere.
		return SysUtils.getBaseHref(request) + "pay/payresult";
	}
	
	/**
	 * 提交支付参数
	 */
	public abstract boolean submit(HttpServletRequest request, Map<String, String> inPutParameterMap, Long orderId, PaymentConfig paymentConfig);

	/**
	 * 支付提交的地址
	 */
	public abstract String getSubmitUrl();
	
	/**
	 * 查询订单
	 * @return 订单支付信息
	 */
	public abstract IOrderPayInfo orderQuery(Long orderId, Integer orderLastUpdateTime);

	/**
	 * 获取支付请求日志文本 
	 */
	public abstract String getLog(HttpServletRequest request);
}
