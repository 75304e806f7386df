/*
 * Posts a URL as the request body to one of three endpoints that subclasses supply, chosen by add,
 * update or delete. Success means the JSON reply has no "error" key.
 */
package com.soltetor.core.seo;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.HttpKit;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBaiduLinkSubmit {
	
	protected abstract String getUpdateApiUrl();
	protected abstract String getAddApiUrl();
	protected abstract String getDeleteApiUrl();
	
	private boolean post(String apiUrl, String url) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", "curl/7.12.1");
		String result = HttpKit.post(apiUrl, null, url, header);
		JSONObject json = JSONObject.parseObject(result);
		// Success is judged only by the absence of an "error" key, whatever else the reply holds.
		if(json.containsKey("error")) {
			return false;
		}
		return true;
	}
	
	public boolean add(String url) {
		return post(this.getAddApiUrl(), url);
	}
	
	public boolean update(String url) {
		return post(this.getUpdateApiUrl(), url);
	}
	
	public boolean delete(String url) {
		return post(this.getDeleteApiUrl(), url);
	}

}
