/*
 * Checks that DAO.get builds a fresh model on each call in debug code mode and caches one instance
 * otherwise. Cfg switches the mode: passing a production file that exists selects production mode.
 * The finally block passes a missing file to return to debug mode.
 */
package com.soltetor.core.dao;

import static org.junit.Assert.*;

import com.jfinal.config.*;
import com.jfinal.template.Engine;
import com.soltetor.core.config.BaseConfig;
import com.soltetor.core.model.UserModel;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import model.CrmUser;

public class DAOTest {

	/** 调用方交给 BaseConfig 的子类：pro 存在时为生产模式 */
	static class Cfg extends BaseConfig {
		/**
		 * Here both names point at dbconfig.properties, so the production branch is taken.
		 */
		Cfg(String pro) { loadProp(pro, "dbconfig.properties"); }
		public void configConstant(Constants me) {}
		public void configRoute(Routes me) {}
		public void configEngine(Engine me) {}
		public void configPlugin(Plugins me) {}
		public void configInterceptor(Interceptors me) {}
		public void configHandler(Handlers me) {}
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void cachesOneInstanceOutsideDebugMode() {
		// SystemConfig is no BaseConfig: debug code mode, a new instance on each call
		assertTrue(BaseConfig.isDebugCodeModel());
		assertNotSame(DAO.get(CrmUser.class), DAO.get(CrmUser.class));
		new Cfg("dbconfig.properties");
		try {
			assertFalse(BaseConfig.isDebugCodeModel());
			CrmUser dao = DAO.get(CrmUser.class);
			assertSame(dao, DAO.get(CrmUser.class));
			// A login name with no row gives null rather than an exception.
			assertNull(dao.findByLoginName("b_nobody"));
			// an abstract class cannot be built: logged, null
			assertNull(DAO.get(UserModel.class));
		} finally {
			// b_none.properties does not exist, so loading falls back to the development file and
			// debug mode.
			new Cfg("b_none.properties");
		}
		assertTrue(BaseConfig.isDebugCodeModel());
	}
}
