/*
 * Inserts a crm role linked to the resource url /g/perm and two active users, only g_has holding
 * that role, then logs each in and renders shiro.ftl through /g_shiro with the session cookie. The
 * page shows [HAS] or [LACKS] depending on the permission. clean runs before inserting and after
 * the class, removing rows by name.
 */
package com.soltetor.core.tags.shiro;

import static config.TestServer.cookie;
import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import config.TestServer.Res;

/**
 * The "shiro" shared variable in WEB-INF/views/g/shiro.ftl for crm users with and without the
 * permission "/g/perm" (a crm_res url of their role).
 */
public class ShiroTagsTest {

	public static class Ctl extends Controller {
		public void index() {
			render("shiro.ftl");
		}
	}

	@BeforeClass
	public static void addUsers() throws Exception {
		TestServer.start();
		// Clearing first removes rows left by an earlier run that did not reach the after-class
		// step.
		clean();
		Record role = new Record().set("name", "g_role");
		Db.save("crm_role", role);
		Record res = new Record().set("url", "/g/perm");
		Db.save("crm_res", res);
		// Db.save has set the generated ids on the records, and the link rows need them.
		Object roleId = role.get("id"), resId = res.get("id");
		Db.update("insert into crm_role_res(role_id, res_id) values(?, ?)", roleId, resId);
		for (String name : new String[] { "g_has", "g_lacks" }) {
			Record u = new Record().set("loginname", name).set("pwd", "g_pwd").set("status", 1);
			Db.save("crm_user", u);
			Object userId = u.get("id");
			if (name.equals("g_has")) Db.update("insert into crm_user_role(user_id, role_id) values(?, ?)", userId, roleId);
		}
	}

	@AfterClass
	public static void clean() {
		// Link rows go first because their sub-selects find the role by name, which is gone once
		// the role row is deleted.
		Db.update("delete from crm_role_res where role_id in (select id from crm_role where name = ?)", "g_role");
		Db.update("delete from crm_user_role where role_id in (select id from crm_role where name = ?)", "g_role");
		Db.update("delete from crm_role where name = ?", "g_role");
		Db.update("delete from crm_res where url = ?", "/g/perm");
		Db.update("delete from crm_user where loginname in (?, ?)", "g_has", "g_lacks");
	}

	static String page(String user) throws Exception {
		// The login response carries the JSESSIONID cookie that makes the next request part of the
		// same session.
		Res login = request("/crm/login", "username=" + user + "&password=g_pwd", null);
		Res page = request("/g_shiro", null, cookie(login, "JSESSIONID"));
		assertEquals(200, page.status);
		return page.body.trim();
	}

	@Test
	public void bodiesFollowThePermission() throws Exception {
		assertEquals("[HAS]", page("g_has"));
		assertEquals("[LACKS]", page("g_lacks"));
	}
}
