/*
 * Checks the erp tables with two test users who log in at /crm/login: URL access granted through a
 * role, the log row a delete request writes, and the resource lookup by role. setUp inserts the
 * users, the role, the resource and the two join rows, linked by names so ids never need to be
 * known. clean removes them both before and after the class.
 */
package model;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;

import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.interceptor.ShiroUrlInterceptor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

/**
 * erp 模块: erp_user 在 /crm/login 登录, /erp/e_u 下的 URL 权限与操作日志.
 */
public class ErpModelsTest {

	public static class Erp extends Controller {
		public void list() { renderText("ok"); }
		public void delete() { renderText("ok"); }
	}

	/** e_erp 有角色 e_erp_role, 其资源为 /erp/e_u/list; e_erp_none 没有角色. */
	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		// Cleaning first removes rows that a failed earlier run left behind.
		clean();
		for (String user : new String[] { "e_erp", "e_erp_none" }) {
			Db.update("insert into erp_user(loginname, pwd, status) values(?, ?, 1)", user, "e_pwd");
		}
		Db.update("insert into erp_role(name) values(?)", "e_erp_role");
		Db.update("insert into erp_res(url) values(?)", "/erp/e_u/list");
		Db.update("insert into erp_user_role select u.id, r.id from erp_user u, erp_role r where u.loginname = ? and r.name = ?", "e_erp", "e_erp_role");
		Db.update("insert into erp_role_res select r.id, s.id from erp_role r, erp_res s where r.name = ? and s.url = ?", "e_erp_role", "/erp/e_u/list");
		// Called after all the inserts, because the test expects /erp/e_u/list to be guarded by
		// the new role.
		ShiroUrlInterceptor.updateUrls("erp");
	}

	@AfterClass
	public static void clean() {
		// The SQL pattern e\_erp% escapes the underscore, which LIKE would otherwise match as any
		// single character. Join rows are deleted before the users and roles they point to.
		Db.update("delete from erp_user_role where user_id in (select id from erp_user where loginname like ?)", "e\\_erp%");
		Db.update("delete from erp_role_res where role_id in (select id from erp_role where name = ?)", "e_erp_role");
		Db.update("delete from erp_user where loginname like ?", "e\\_erp%");
		Db.update("delete from erp_role where name = ?", "e_erp_role");
		Db.update("delete from erp_res where url like ?", "/erp/e\\_u/%");
		// from is backquoted because it is an SQL keyword.
		Db.update("delete from erp_log where `from` = ?", "e_erp_ref");
	}

	private static String login(String user) throws Exception {
		return TestServer.cookie(request("/crm/login", "username=" + user + "&password=e_pwd", null), "JSESSIONID");
	}

	@Test
	public void erpUserLogsInGetsItsRoleAndIsLogged() throws Exception {
		String s = login("e_erp");
		assertEquals("ok", request("/erp/e_u/list", null, s).body);
		// A logged-in user without the role is refused with 401 instead of being sent to login.
		assertEquals(401, request("/erp/e_u/list", null, login("e_erp_none")).status);

		// The Referer value ends up in the log row's from column, which lets this row be found
		// here and removed by clean.
		request("/erp/e_u/delete", null, s, "Referer", "e_erp_ref");
		Record row = Db.findFirst("select * from erp_log where `from` = ?", "e_erp_ref");
		assertEquals(Db.queryLong("select id from erp_user where loginname = ?", "e_erp"), row.getLong("uid"));
		// The row's uid is the logged-in user's id, and operation is 5 for this delete request.
		assertEquals(5, row.getInt("operation").intValue());

		Integer roleId = Db.queryInt("select id from erp_role where name = ?", "e_erp_role");
		assertEquals("/erp/e_u/list", DAO.get(ErpRes.class).getResListByRoleId(roleId).get(0).getStr("url"));
	}
}
