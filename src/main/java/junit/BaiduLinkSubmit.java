/*
 * Supplies the update, add and delete endpoint URLs that AbstractBaiduLinkSubmit requires. All
 * three point at the same host, differ only in path, and pass site and token as query parameters.
 */
package junit;

import com.soltetor.core.seo.AbstractBaiduLinkSubmit;

/**
 * 百度链接推送
 */
public class BaiduLinkSubmit extends AbstractBaiduLinkSubmit {

	@Override
	protected String getUpdateApiUrl() {
		return "http://data.zz.baidu.com/update?site=www.sample-site.example&token=YOUR_TOKEN";
	}


	@Override
	protected String getAddApiUrl() {
		return "http://data.zz.baidu.com/urls?site=www.sample-site.example&token=YOUR_TOKEN";
	}

	@Override
	protected String getDeleteApiUrl() {
		return "http://data.zz.baidu.com/del?site=www.sample-site.example&token=YOUR_TOKEN";
	}
	
}
