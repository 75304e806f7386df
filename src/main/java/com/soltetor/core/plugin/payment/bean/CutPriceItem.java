package com.soltetor.core.plugin.payment.bean;

/**
 * 订单打折的详细支付项
 */
public class CutPriceItem {

}
