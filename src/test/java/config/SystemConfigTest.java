/*
 * Checks the whole app in the embedded test server: the /test page, the 404 page, removal of a
 * jsessionid path parameter, and the login flow under /crm. A test user is inserted once, and
 * session and rememberMe cookies are carried between requests with TestServer.cookie. Under /crm a
 * 302 means a redirect to login, while a 404 means the request got past the login check.
 */
package config;

import static config.TestServer.cookie;
import static config.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer.Res;

/**
 * The app as started from web.xml, on MariaDB with the schema loaded.
 */
public class SystemConfigTest {

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
		// Deleting first lets the insert run again on a database left over from an earlier run.
		Db.update("delete from crm_user where loginname = ?", "cfg_user");
		Db.update("insert into crm_user(loginname, pwd, status) values(?, ?, 1)", "cfg_user", "cfg_pwd");
	}

	@Test
	public void testPageListsTheUser() throws Exception {
		Res res = request("/test", null, null);
		assertEquals(200, res.status);
		assertTrue(res.body.contains("demo_user") && res.body.contains("12345"));
	}

	@Test
	public void unknownPathGivesThe404Page() throws Exception {
		Res res = request("/nothing", null, null);
		assertEquals(404, res.status);
		assertTrue(res.body.contains("404 Not Found"));
	}

	@Test
	public void jsessionidPathParameterIsCut() throws Exception {
		// The ;jsessionid=abc part is removed, so the request is served as /test.
		Res res = request("/test;jsessionid=abc", null, null);
		assertEquals(200, res.status);
		assertTrue(res.body.contains("demo_user"));
	}

	@Test
	public void crmAsksForALogin() throws Exception {
		// Each denied request gets its own login URL: a path without a module (a.css) gets /login.
		String[] paths = { "/crm/x", "/crm/a.css", "/crm/y", "/crm/z" };
		String[] logins = { "/crm/login", "/login", "/crm/login", "/crm/login" };
		for (int i = 0; i < paths.length; i++) {
			Res res = request(paths[i], null, null);
			assertEquals(302, res.status);
			// The scheme and host are stripped so that only the path is compared.
			assertEquals(logins[i], res.header("Location").replaceFirst("^http://[^/]+", ""));
		}
		// This request and the login below send no cookie, so they share no session, and the login
		// still redirects to /test.
		request("/crm/a.css", null, null);
		Res login = request("/crm/login", "username=cfg_user&password=cfg_pwd", null);
		assertTrue(login.header("Location").endsWith("/test"));
	}

	@Test
	public void loginWithTheStoredPassword() throws Exception {
		Res login = request("/crm/login", "username=cfg_user&password=cfg_pwd", null);
		assertEquals(302, login.status);
		assertTrue(login.header("Location").endsWith("/test"));
		// With the login's session cookie, /crm/x passes the login check and ends in 404.
		assertEquals(404, request("/crm/x", null, cookie(login, "JSESSIONID")).status);

		Res wrong = request("/crm/login", "username=cfg_user&password=nope", null);
		String session = cookie(wrong, "JSESSIONID");
		// A failed login still hands out a session cookie, but that session stays logged out, so
		// /crm/x gives 302.
		assertEquals(302, request("/crm/x", null, session).status);
	}

	@Test
	public void rememberMeLogsInAgain() throws Exception {
		Res login = request("/crm/login", "username=cfg_user&password=cfg_pwd&rememberMe=true", null);
		String rememberMe = cookie(login, "rememberMe");
		// cookie() skips a rememberMe=deleteMe value, so a non-null result means a real cookie was
		// set.
		assertNotNull(rememberMe);
		// A fresh session with only the cookie: ShiroAutoLoginInterceptor logs it in on /test.
		Res first = request("/test", null, rememberMe);
		String session = cookie(first, "JSESSIONID");
		// The session from that first request counts as logged in, so /crm/x gives 404 rather than
		// a redirect.
		assertEquals(404, request("/crm/x", null, session).status);
	}
}
