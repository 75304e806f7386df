/*
 * User model for ERP logins. It fetches the role names (the name column) and the first matching
 * user for a login name, each with SQL looked up by key.
 */
package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.UserModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.List;

public class ErpUser extends UserModel<ErpUser, Long> {

	@Override
	public List<String> getRolesName(String userName) {
		return ModelKit.findAttr(SqlKit.sql("erp.erpUser.getRoleNameByUserName"), "name", userName);
	}

	@Override
	public UserModel<ErpUser, Long> findByLoginName(String userName) {
		// findFirst yields null when no row matches. The declared return type is
		// UserModel<ErpUser, Long>, so callers wanting ErpUser must cast.
		return DAO.get(ErpUser.class).findFirst(SqlKit.sql("erp.erpUser.findUserByName"), new Object[] { userName });
	}

}
