/*
 * Writes one log row per insert call. The row holds the client IP from SysUtils, the Referer
 * header, the operation code, the current time and, when ShiroUtils returns a logged-in user, that
 * user's id.
 */
package model;

import com.soltetor.core.model.LogModel;
import com.soltetor.core.plugin.shiro.LoginUser;
import com.soltetor.core.util.ShiroUtils;
import com.soltetor.core.util.SysUtils;
import com.jfinal.core.Controller;

import java.sql.Timestamp;

public class CrmLog extends LogModel<CrmLog, Integer> {

	@Override
	public void insert(Controller con, int operation) {
		String ip = SysUtils.getIpAddr(con.getRequest());
		String from = con.getRequest().getHeader("Referer");
		CrmLog event = new CrmLog().set("ip", ip).set("from", from);
		LoginUser user = ShiroUtils.getLoginUser();
		// Anonymous requests save the row with uid left unset.
		if (user != null) {
			event.set("uid", user.getId());
		}
		event.set("operation", operation).set("createtime", new Timestamp(System.currentTimeMillis())).save();
	}

}
