/*
 * Sets up users, a role and resources in the crm tables, logs in over HTTP and checks what
 * ShiroUrlInterceptor does with /crm URLs. It must allow or refuse them, write operation log rows
 * and pick up permission changes after a reload. fixture and clean touch only rows with the e_
 * prefix or the fixture's own admin. login returns a session cookie that is passed to later
 * requests. All tests share the fixture built once in setUp, so each must leave the permission
 * rows as the others expect.
 */
package com.soltetor.core.interceptor;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.soltetor.core.model.ResModel;

import java.net.URLEncoder;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

/**
 * /crm 下的 URL 权限与操作日志; fixture() 也供 e 的其他测试使用.
 */
public class ShiroUrlInterceptorTest {

	public static class Crm extends Controller {
		public void list() { renderText("ok"); }
		public void delete() { renderText("ok"); }
		public void add() { renderText("ok"); }
		public void edit() { renderText("ok"); }
		public void grant() { renderText("ok"); }
		public void free() { renderText("ok"); }
		public void later() { renderText("ok"); }
		/**
		 * Clears the cached authorization, so the next request reads permissions again.
		 */
		public void reload() { ResModel.removeAuthorization(); renderText("ok"); }
	}

	/** e_user 有角色 e_role, 其资源为 /crm/e_u/list 与 e_perm; /crm/e_u/delete 已登记但未授权. admin 不存在时建一个. */
	public static void fixture() throws Exception {
		TestServer.start();
		// Cleaning first lets a run start even if an earlier one left rows behind.
		clean();
		Db.update("insert into crm_user(loginname, pwd, status) values(?, ?, 1)", "e_user", "e_pwd");
		// insert ignore leaves an existing admin row and its password untouched.
		Db.update("insert ignore into crm_user(loginname, pwd, status) values(?, ?, 1)", "admin", "e_pwd");
		Db.update("insert into crm_role(name) values(?)", "e_role");
		for (String url : new String[] { "/crm/e_u/list", "/crm/e_u/delete", "e_perm" }) {
			Db.update("insert into crm_res(url) values(?)", url);
		}
		Db.update("insert into crm_user_role select u.id, r.id from crm_user u, crm_role r where u.loginname = ? and r.name = ?", "e_user", "e_role");
		// Only list and e_perm are granted. delete is registered without a grant, which the 401
		// checks rely on.
		Db.update("insert into crm_role_res select r.id, s.id from crm_role r, crm_res s where r.name = ? and s.url in (?, ?)", "e_role", "/crm/e_u/list", "e_perm");
		// Loads the URL rules for the crm module after the resources exist, so they are in place
		// before the first request.
		ShiroUrlInterceptor.updateUrls("crm");
	}

	public static void clean() {
		// Link rows are removed first, selected through the user and role names, because the
		// sub-selects need those rows still present.
		Db.update("delete from crm_user_role where user_id in (select id from crm_user where loginname = ?)", "e_user");
		Db.update("delete from crm_role_res where role_id in (select id from crm_role where name = ?)", "e_role");
		// admin is removed only when its password is e_pwd, the one fixture made, so an existing
		// admin with another password stays.
		Db.update("delete from crm_user where loginname = ? or (loginname = ? and pwd = ?)", "e_user", "admin", "e_pwd");
		Db.update("delete from crm_role where name = ?", "e_role");
		// The escaped underscores match literal prefixes. e\_% also covers e_perm, and the log
		// pattern below covers the referers e_ref and e_adm.
		Db.update("delete from crm_res where url like ? or url like ?", "/crm/e\\_u/%", "e\\_%");
		Db.update("delete from crm_log where `from` like ?", "e\\_%");
	}

	/** 登录, 返回会话 cookie */
	public static String login(String user) throws Exception {
		// The stored pwd value is posted URL-encoded as the password.
		String pwd = URLEncoder.encode(Db.queryStr("select pwd from crm_user where loginname = ?", user), "UTF-8");
		return TestServer.cookie(request("/crm/login", "username=" + user + "&password=" + pwd, null), "JSESSIONID");
	}

	@BeforeClass
	public static void setUp() throws Exception {
		fixture();
	}

	@AfterClass
	public static void tearDown() {
		clean();
	}

	@Test
	public void listedUrlNeedsThePermission() throws Exception {
		String s = login("e_user");
		assertEquals("ok", request("/crm/e_u/list", null, s).body);
		// delete is registered but not granted, so it gets 401, while free is not registered and
		// is allowed.
		assertEquals(401, request("/crm/e_u/delete", null, s).status);
		assertEquals("ok", request("/crm/e_u/free", null, s).body);
		String json = "\"errorCode\":-1";
		assertTrue(request("/crm/e_u/delete", null, s, "X-Requested-With", "XMLHttpRequest").body.contains(json));
		// Either an Ajax header or format=json turns the refusal into JSON carrying errorCode -1.
		assertTrue(request("/crm/e_u/delete?format=json", null, s).body.contains(json));
	}

	@Test
	public void changingActionsAreLogged() throws Exception {
		String s = login("e_user");
		for (String a : new String[] { "list", "add", "edit", "grant", "delete" }) {
			request("/crm/e_u/" + a, null, s, "Referer", "e_ref");
		}
		List<Record> rows = Db.find("select * from crm_log where `from` = ? order by id", "e_ref");
		Object uid = Db.queryLong("select id from crm_user where loginname = ?", "e_user");
		// list is not logged, which leaves 4 rows. Ordered by id they are add, edit, grant and
		// delete, with operations 3, 4, 6 and 5.
		assertEquals(4, rows.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(new int[] { 3, 4, 6, 5 }[i], rows.get(i).getInt("operation").intValue());
			assertEquals(uid, rows.get(i).getLong("uid"));
			assertEquals("127.0.0.1", rows.get(i).getStr("ip"));
		}
	}

	@Test
	public void adminSkipsChecksAndLog() throws Exception {
		String s = login("admin");
		assertEquals("ok", request("/crm/e_u/delete", null, s, "Referer", "e_adm").body);
		// The admin request writes no log row for its referer.
		assertEquals(0, Db.queryLong("select count(*) from crm_log where `from` = ?", "e_adm").intValue());
	}

	@Test
	public void removeAuthorizationReloads() throws Exception {
		String s = login("e_user");
		Db.update("insert into crm_res(url) values(?)", "/crm/e_u/later");
		// Right after insertion the new URL is still allowed, since the cached rules do not yet
		// contain it.
		assertEquals(200, request("/crm/e_u/later", null, s).status);
		request("/crm/e_u/reload", null, s);
		// After the reload it is registered but not granted, so it is refused.
		assertEquals(401, request("/crm/e_u/later", null, s).status);
		// 授权后, 缓存的权限要清掉才生效
		Db.update("insert into crm_role_res select r.id, s.id from crm_role r, crm_res s where r.name = ? and s.url = ?", "e_role", "/crm/e_u/later");
		assertEquals(401, request("/crm/e_u/later", null, s).status);
		request("/crm/e_u/reload", null, s);
		assertEquals(200, request("/crm/e_u/later", null, s).status);
	}
}
