/*
 * Holds one payment method's settings as plain properties: product id, platform, fee, fee type,
 * visibility, the JSON callback flag and a key.
 */
package com.soltetor.core.plugin.payment;

import java.math.BigDecimal;

/**
 * 支付配置信息
 * <br>由 PaymentPlugin 按字段名反射注入
 */
public class PaymentConfig {

	/**
	 * 支付方式
	 */
	private String paymentProductId;

	/**
	 * 支付平台
	 */
	private String platform;

	/**
	 * 支付手续费
	 */
	private BigDecimal paymentFee;

	/**
	 * 手续费类型
	 */
	private Integer paymentFeeType;

	/**
	 * 是否显示
	 */
	private boolean isShow;

	/**
	 * 是否以json方式回调
	 */
	private boolean jsonCallback;

	/**
	 * 密钥（配置 keyFile 时从文件加载）
	 */
	private String key;

	public String getPaymentProductId() {
		return paymentProductId;
	}

	public void setPaymentProductId(String paymentProductId) {
		this.paymentProductId = paymentProductId;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public BigDecimal getPaymentFee() {
		return paymentFee;
	}

	public void setPaymentFee(BigDecimal paymentFee) {
		this.paymentFee = paymentFee;
	}

	public Integer getPaymentFeeType() {
		return paymentFeeType;
	}

	public void setPaymentFeeType(Integer paymentFeeType) {
		this.paymentFeeType = paymentFeeType;
	}

	/**
	 * The pair getIsShow and setIsShow exposes the JavaBeans property "isShow" instead of "show".
	 */
	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * This follows the usual boolean "is" getter form, so the property name is "jsonCallback".
	 */
	public boolean isJsonCallback() {
		return jsonCallback;
	}

	public void setJsonCallback(boolean jsonCallback) {
		this.jsonCallback = jsonCallback;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
