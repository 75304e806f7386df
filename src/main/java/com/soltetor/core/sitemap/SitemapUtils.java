/*
 * Gives a random sitemap priority from 0.1 to 0.9; a truncated 0 becomes 0.9.
 */
package com.soltetor.core.sitemap;

public class SitemapUtils {

	/**
	 * 随机生成priority值，并组装好
	 */
	public static String getRndPriority() {
		double rnd = Math.random();
		double priority = (int)(rnd * 10) / 10D;
		if(priority == 0D) {
			return "0.9";
		}
		return priority + "";
	}
}
