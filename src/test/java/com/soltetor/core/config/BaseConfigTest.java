/*
 * Checks that BaseConfig.loadProp fills a ConfigBean from the production properties file when it
 * exists, and from the development file otherwise. The same choice sets the debug code flag. The
 * bean is read through the static getConfigBean, so the finally block deletes the production file
 * and reloads, leaving development settings for other tests.
 */
package com.soltetor.core.config;

import static org.junit.Assert.*;

import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.kit.PathKit;
import com.jfinal.template.Engine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import config.TestServer;

/**
 * loadProp：生产文件优先，否则开发文件；点分键填到驼峰字段。
 */
public class BaseConfigTest {

	/**
	 * Fields are filled from dotted keys, so site.name lands in siteName and page.size in
	 * pageSize.
	 */
	static class CBean extends ConfigBean {
		String siteName;
		int pageSize;
		boolean cacheOn;
	}

	static class CConfig extends BaseConfig<CBean> {
		public void configConstant(Constants me) {}
		public void configRoute(Routes me) {}
		public void configEngine(Engine me) {}
		public void configPlugin(Plugins me) {}
		public void configInterceptor(Interceptors me) {}
		public void configHandler(Handlers me) {}
	}

	@Test
	public void productionFileWinsThenReloads() throws Exception {
		TestServer.start();
		File pro = new File(PathKit.getRootClassPath(), "c_pro.properties");
		// Removing any leftover production file makes the first load take the development file.
		pro.delete();
		CConfig cfg = new CConfig();
		try {
			cfg.loadProp("c_pro.properties", "c_dev.properties");
			CBean bean = BaseConfig.getConfigBean();
			assertEquals("c_dev", bean.siteName);
			assertEquals(10, bean.pageSize);
			assertTrue(bean.cacheOn);
			assertTrue(BaseConfig.isDebugCodeModel());

			Files.write(pro.toPath(), "site.name=c_pro\npage.size=20\n".getBytes());
			cfg.loadProp("c_pro.properties", "c_dev.properties");
			bean = BaseConfig.getConfigBean();
			assertEquals("c_pro", bean.siteName);
			assertEquals(20, bean.pageSize);
			// cacheOn is false because only the production file was read; its missing key is not
			// taken from the development file.
			assertFalse(bean.cacheOn);
			assertFalse(BaseConfig.isDebugCodeModel());

			Files.write(pro.toPath(), "site.name=c_pro2\n".getBytes());
			bean.reload();
			assertEquals("c_pro2", bean.siteName);
			// reload re-reads the production file but keeps pageSize at 20, although the new file
			// no longer has page.size.
			assertEquals(20, bean.pageSize);

			// 与 loadProp 一样按 UTF-8 读
			Files.write(pro.toPath(), "site.name=生产站点\n".getBytes("UTF-8"));
			bean.reload();
			assertEquals("生产站点", bean.siteName);
		} finally {
			pro.delete();
			cfg.loadProp("c_pro.properties", "c_dev.properties");
		}
	}
}
