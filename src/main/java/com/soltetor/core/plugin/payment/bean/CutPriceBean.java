/*
 * Mutable holder for an order's price breakdown, passed to payment products. It records the
 * original price, cost, points and balance used, discounts, and itemised entries. Points default
 * to 0, balance to zero and the discount list to empty, while price, cost and items start null.
 */
package com.soltetor.core.plugin.payment.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单打折的信息
 */
public class CutPriceBean {
	
	/**
	 * 原始价格（优惠券打折前的价格）
	 */
	private BigDecimal price;
	/**
	 * 成本
	 */
	private BigDecimal cost;
	/**
	 * 使用的积分数量
	 */
	private Integer usePoints = 0;
	
	/**
	 * 使用的余额
	 */
	private BigDecimal useBalance = BigDecimal.ZERO;
	
	/**
	 * 折扣列表
	 */
	private List<BigDecimal> discounts = new ArrayList<BigDecimal>(0);
	
	/**
	 * 详细的支付项
	 */
	private List<CutPriceItem> cutPriceItems = null;

	/**
	 * 优惠前的价格（优惠券打折前的价格）
	 */
	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
	public BigDecimal getCost() {
		return cost;
	}
	
	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public Integer getUsePoints() {
		return usePoints;
	}

	public void setUsePoints(Integer usePoints) {
		this.usePoints = usePoints;
	}

	public BigDecimal getUseBalance() {
		return useBalance;
	}

	public void setUseBalance(BigDecimal useBalance) {
		this.useBalance = useBalance;
	}

	/**
	 * 获取第一个折扣，没有折扣时返回1
	 */
	public BigDecimal getDiscount() {
		// Returns 1 when no discount is recorded. With several, only the first one added counts,
		// e.g. adding 0.8 then 0.9 yields 0.8.
		if(discounts == null || discounts.isEmpty()) {
			return BigDecimal.ONE;
		}
		return discounts.get(0);
	}

	/**
	 * 添加一个折扣
	 * @param discount
	 */
	public void setDiscount(BigDecimal discount) {
		// Appends rather than replaces, despite the setter name. getDiscounts returns this same
		// live list.
		this.discounts.add(discount);
	}

	public List<BigDecimal> getDiscounts() {
		return discounts;
	}

	public List<CutPriceItem> getCutPriceItems() {
		return cutPriceItems;
	}

	public void setCutPriceItems(List<CutPriceItem> cutPriceItems) {
		this.cutPriceItems = cutPriceItems;
	}
	
}
