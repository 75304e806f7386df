/*
 * Removes the given keys from a parameter map in place; a null or empty map is left untouched.
 */
package com.soltetor.core.plugin.payment;

import java.util.Map;

public class PaymentUtils {
	
	/**
	 * 参数过滤
	 * @param paramMap
	 * @param filterKeys
	 */
	public static void paraFilter(Map<String, String> paramMap, String[] filterKeys) {
		if(paramMap == null || paramMap.size() <= 0) return ;
		
		for (String filterKey : filterKeys) {
			paramMap.remove(filterKey);
		}
	}
}
