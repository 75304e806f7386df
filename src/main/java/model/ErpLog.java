/*
 * Writes one erp_log row per insert call with the client IP, Referer header, operation code,
 * current timestamp and, when ShiroUtils returns a user, that user's id. The steps match CrmLog,
 * with Long as the second type argument.
 */
package model;

import com.soltetor.core.model.LogModel;
import com.soltetor.core.plugin.shiro.LoginUser;
import com.soltetor.core.util.ShiroUtils;
import com.soltetor.core.util.SysUtils;
import com.jfinal.core.Controller;

import java.sql.Timestamp;

public class ErpLog extends LogModel<ErpLog, Long> {

	@Override
	public void insert(Controller con, int operation) {
		String ip = SysUtils.getIpAddr(con.getRequest());
		String from = con.getRequest().getHeader("Referer");
		ErpLog event = new ErpLog().set("ip", ip).set("from", from);
		LoginUser user = ShiroUtils.getLoginUser();
		if (user != null) {
			event.set("uid", user.getId());
		}
		// save() inserts immediately, so every call produces its own record.
		event.set("operation", operation).set("createtime", new Timestamp(System.currentTimeMillis())).save();
	}

}
