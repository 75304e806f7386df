/*
 * Order query result: a paying-or-paid flag plus the payer's error message.
 */
package com.soltetor.core.plugin.payment;

public interface IOrderPayInfo {

	/**
	 * 是否支付中或已完成
	 */
	boolean isPayingOrSuccess();

	/**
	 * 从付款方获取到的错误信息
	 */
	String getErrMsg();
}
