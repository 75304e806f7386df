/*
 * Holds one URL entry of a sitemap, including its location, change frequency, last modification
 * and priority. Every value is kept as text, so the caller must format the date and the 0.0 to 1.0
 * priority before setting them.
 */
package com.soltetor.core.sitemap;

/**
 * sitemap 中的一条 url 记录
 */
public class SitemapBean {

	/**
	 * 页面地址
	 */
	private String loc;

	/**
	 * 更新频率，如 always、hourly、daily、weekly、monthly、yearly、never
	 */
	private String changefreq;

	/**
	 * 最后修改时间
	 */
	private String lastmod;

	/**
	 * 优先级，0.0 ~ 1.0
	 */
	private String priority;

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getChangefreq() {
		return changefreq;
	}

	public void setChangefreq(String changefreq) {
		this.changefreq = changefreq;
	}

	public String getLastmod() {
		return lastmod;
	}

	public void setLastmod(String lastmod) {
		this.lastmod = lastmod;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
