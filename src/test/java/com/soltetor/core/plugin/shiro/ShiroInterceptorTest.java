/*
 * Requests each action of Authz with no session and with the session of e_user, and checks the
 * HTTP status the Shiro annotations produce. The class-level RequiresAuthentication covers every
 * action without its own annotation, and ClearShiro lets who through for anyone. The
 * ShiroUrlInterceptorTest fixture supplies the user and is set up before and cleaned after.
 */
package com.soltetor.core.plugin.shiro;

import static com.soltetor.core.interceptor.ShiroUrlInterceptorTest.login;
import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.jfinal.core.Controller;
import com.soltetor.core.interceptor.ShiroUrlInterceptorTest;
import com.soltetor.core.util.ShiroUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Shiro 注解: 方法上的优先, 否则取 controller 上的.
 */
public class ShiroInterceptorTest {

	@RequiresAuthentication
	public static class Authz extends Controller {
		public void any() { renderText("ok"); }
		@RequiresPermissions("e_perm")
		public void perm() { renderText("ok"); }
		@RequiresPermissions("e_none")
		public void noPerm() { renderText("ok"); }
		@RequiresRoles("e_role")
		public void role() { renderText("ok"); }
		@RequiresRoles("e_none")
		public void noRole() { renderText("ok"); }
		@ClearShiro
		public void who() {
			LoginUser u = ShiroUtils.getLoginUser();
			// Renders name,module,id|isLogin|isSuperAdmin, with null in place of the user when
			// nobody is logged in; AuthorityBeanTest reads this text.
			renderText((u == null ? "null" : u.getUserName() + "," + u.getModule() + "," + u.getId()) + "|" + ShiroUtils.isLogin() + "|" + ShiroUtils.isSuperAdmin());
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		ShiroUrlInterceptorTest.fixture();
	}

	@AfterClass
	public static void tearDown() {
		ShiroUrlInterceptorTest.clean();
	}

	@Test
	public void annotationsDecide() throws Exception {
		String[] actions = { "any", "perm", "noPerm", "role", "noRole", "who" };
		// Expected status per action by index: anonymous callers get 401 everywhere except who.
		int[] anonymous = { 401, 401, 401, 401, 401, 200 };
		// Logged in, the e_none permission and role give 403 while e_perm and e_role pass, so the
		// fixture must grant both to e_user.
		int[] loggedIn = { 200, 200, 403, 200, 403, 200 };
		// One login serves all six logged-in requests.
		String s = login("e_user");
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], anonymous[i], request("/e_authz/" + actions[i], null, null).status);
			assertEquals(actions[i], loggedIn[i], request("/e_authz/" + actions[i], null, s).status);
		}
	}
}
