/*
 * Uses the user and role fixture of ShiroUrlInterceptorTest to check how AuthorityBean maps
 * modules to model classes, and what ShiroUtils reports as the logged-in user across requests. The
 * fixture is set up before the class runs and removed after it.
 */
package com.soltetor.core.plugin.shiro;

import static com.soltetor.core.interceptor.ShiroUrlInterceptorTest.login;
import static config.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jfinal.plugin.activerecord.Db;
import com.soltetor.core.interceptor.ShiroUrlInterceptorTest;
import com.soltetor.core.model.LogModel;
import com.soltetor.core.model.ResModel;
import com.soltetor.core.model.UserModel;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import model.CrmRes;
import model.CrmUser;
import model.ErpLog;
import model.ErpRole;

/**
 * authority.properties 的模块, 及 ShiroUtils 的登录用户.
 */
public class AuthorityBeanTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ShiroUrlInterceptorTest.fixture();
	}

	@AfterClass
	public static void tearDown() {
		ShiroUrlInterceptorTest.clean();
	}

	@Test
	public void modulesOfTheProperties() {
		AuthorityBean bean = ShiroPlugin.getAuthorityBean();
		assertEquals(new HashSet<String>(Arrays.asList("crm", "erp")), bean.getUrlprefixs());
		// getClassByModel gives the module's class for a base model type: CrmRes for crm, ErpLog
		// for erp.
		assertEquals(CrmRes.class, bean.getClassByModel("crm", ResModel.class));
		assertEquals(ErpLog.class, bean.getClassByModel("erp", LogModel.class));
		// Null when asked for CrmUser.class under crm, and for a module that is not configured.
		assertNull(bean.getClassByModel("crm", CrmUser.class));
		assertNull(bean.getClassByModel("e_none", UserModel.class));
		assertEquals("erp", bean.getModuleByModel(new ErpRole()));
		assertEquals("crm", bean.getModuleByModel(new CrmUser()));
		// The principal of the extended token is a LoginUser carrying id, user name and module: 7,
		// e_x and erp join to 7e_xerp.
		LoginUser p = (LoginUser) new UsernamePasswordTokenExt(7L, "e_x", "p", "erp").getPrincipal();
		assertEquals(7L + "e_xerp", p.getId() + p.getUserName() + p.getModule());
	}

	@Test
	public void loginUserOfTheRequest() throws Exception {
		// The body has the form name,module,id|isLogin|isSuperAdmin written by
		// ShiroInterceptorTest.Authz.who; with no session the user part is null.
		assertEquals("null|false|false", request("/e_authz/who", null, null).body);
		Long id = Db.queryLong("select id from crm_user where loginname = ?", "e_user");
		assertEquals("e_user,crm," + id + "|true|false", request("/e_authz/who", null, login("e_user")).body);
		// The admin's own name, module and id are cut off up to the first bar, leaving only the
		// two flags.
		assertEquals("|true|true", request("/e_authz/who", null, login("admin")).body.replaceFirst("^[^|]*", ""));
	}
}
