/*
 * Process-wide registry of PaymentConfig objects, indexed two ways: by payment product id then
 * platform, and by platform then product id. addPaymentConfig is package-private and is called by
 * PaymentPlugin while it loads the config file. It puts the same instance into both indexes, and
 * all lookups read from them. The show-only view of each platform is built lazily from the
 * platform index and cached. It reflects isShow values as they were on first request, and configs
 * added later do not refresh it.
 */
package com.soltetor.core.plugin.payment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 支付生成工厂
 * <br>支持多种支付方式 paymentProductId
 * <br> 每种支付平台 platform
 */
public class PaymentConfigFactory {
	
	private PaymentConfigFactory() { }
	
	private static PaymentConfigFactory factory = null;
	
	/**
	 * Creates the single instance on the first call; the private constructor keeps other code from
	 * making more.
	 */
	public static PaymentConfigFactory me() {
		if(factory == null) {
			factory = new PaymentConfigFactory();
		}
		return factory;
	}
	
	//paymentProductId, <platform, PaymentConfig>
	private Map<String, Map<String, PaymentConfig>> paymentConfigMap = new LinkedHashMap<>();
	
	//platform, <paymentProductId, PaymentConfig>
	private Map<String, Map<String, PaymentConfig>> platformPaymentConfigMap = new LinkedHashMap<>();
	
	//platform, <paymentProductId, PaymentConfig>
	private Map<String, Map<String, PaymentConfig>> platformPaymentConfigShowMap = new ConcurrentHashMap<>();
	
	/**
	 * 获取支持的支付信息
	 * <br> <platform, PaymentConfig>
	 */
	public Map<String, PaymentConfig> getPaymentConfigs(String paymentProductId) {
		return paymentConfigMap.get(paymentProductId);
	}
	
	/**
	 * 获取某支付方式，某支付平台的支付信息
	 */
	public PaymentConfig getPaymentConfig(String paymentProductId, String paymentPlatform) {
		Map<String, PaymentConfig> map = paymentConfigMap.get(paymentProductId);
		if(map == null) return null;
		return map.get(paymentPlatform);
	}
	
	/**
	 * 获取某支付平台支持的支付信息
	 * <br>< paymentProduct, PaymentConfig>
	 */
	public Map<String, PaymentConfig> getPlatformPaymentConfigs(String platform) {
		return getPlatformPaymentConfigs(platform, false);
	}
	
	/**
	 * 获取某支付平台支持的支付信息
	 * <br>< paymentProduct, PaymentConfig>
	 * 
	 * @param onlyShow 是否只返回设为显示的
	 */
	public Map<String, PaymentConfig> getPlatformPaymentConfigs(String platform, boolean onlyShow) {
		if(!onlyShow) {
			// Returns the live inner map, or null for an unknown platform.
			return platformPaymentConfigMap.get(platform);
		}
		
		//_map缓存下， 避免多次统计
		Map<String, PaymentConfig> _map = platformPaymentConfigShowMap.get(platform);
		
		synchronized (this) {
			// The outer read happens before taking the lock. This second read inside the lock
			// stops a thread that waited from rebuilding a map that another thread has just
			// stored.
			if(_map == null && (_map = platformPaymentConfigShowMap.get(platform)) == null) {
				_map = new LinkedHashMap<>();
				Map<String, PaymentConfig> allMap = platformPaymentConfigMap.get(platform);
				// An unknown platform leaves allMap null, so this throws NullPointerException
				// instead of returning an empty map.
				Set<Map.Entry<String, PaymentConfig>> entrySet = allMap.entrySet();
				for (Map.Entry<String, PaymentConfig> entry : entrySet) {
					PaymentConfig paymentConfig = entry.getValue();
					if(paymentConfig.getIsShow()) {
						// Keyed by the config's own product id, which equals its key in the
						// platform index because addPaymentConfig uses that same id.
						_map.put(paymentConfig.getPaymentProductId(), paymentConfig);
					}
				}
				
				platformPaymentConfigShowMap.put(platform, _map);
			}
		}
		
		return _map;
	}
	
	/**
	 * 从请求中获取支付方式，支付平台，返回对应的支付信息
	 */
	public PaymentConfig getPaymentConfig(HttpServletRequest request) {
		String platform = request.getParameter("platform");
		String paymentProductId = request.getParameter("paymentProductId");
		
		PaymentConfig paymentConfig = null;
		// A missing parameter and an unknown product/platform pair both end in the same
		// RuntimeException below, so callers never get null.
		if(platform != null && paymentProductId != null) {
			paymentConfig = getPaymentConfig(paymentProductId, platform);
		}

		if(paymentConfig == null) {
			throw new RuntimeException("payment platform Invalid.");
		}
		return paymentConfig;
	}
	
	void addPaymentConfig(PaymentConfig paymentConfig) {
		String paymentProductId = paymentConfig.getPaymentProductId();
		String platform = null;
		
		//paymentProductId, <platform, PaymentConfig>
		Map<String,PaymentConfig> map = paymentConfigMap.get(paymentProductId);
		// Inner maps are HashMaps, so iteration within a product or platform is not in insertion
		// order, unlike the outer LinkedHashMap keys.
		if(map == null) {
			map = new HashMap<String, PaymentConfig>();
			paymentConfigMap.put(paymentProductId, map);
		}
		//将配置按platform插入map
		platform = paymentConfig.getPlatform();
		// Adding the same product/platform pair again replaces the entry in both indexes.
		map.put(platform, paymentConfig);
		
		//platform, <paymentProductId, PaymentConfig>
		Map<String,PaymentConfig> platformMap = platformPaymentConfigMap.get(platform);
		if(platformMap == null) {
			platformMap = new HashMap<String, PaymentConfig>();
			platformPaymentConfigMap.put(platform, platformMap);
		}
		//将配置通过paymentProductId插入map
		platformMap.put(paymentProductId, paymentConfig);
	}

}
