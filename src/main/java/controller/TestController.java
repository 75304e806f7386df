/*
 * A demo action builds an unsaved CrmUser with two attributes, puts it in a one-item list named
 * list, and renders test.ftl.
 */
package controller;

import com.jfinal.core.Controller;

import java.util.ArrayList;
import java.util.List;

import model.CrmUser;

public class TestController extends Controller {

	public void test() {
		CrmUser user = new CrmUser();
		user.put("username", "demo_user");
		user.put("pwd", "12345");
		List<CrmUser> lst = new ArrayList<CrmUser>();
		lst.add(user);
		setAttr("list", lst);
		render("test.ftl");
	}

}
