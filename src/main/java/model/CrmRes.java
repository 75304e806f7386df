/*
 * Both overrides fetch their SQL by key through SqlKit. getUrls returns every row's url column,
 * and getResListByRoleId returns CrmRes rows for one bound role id.
 */
package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.ResModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.List;

public class CrmRes extends ResModel<CrmRes, Integer> {

	@Override
	public List<String> getUrls() {
		return ModelKit.findAttr(SqlKit.sql("crmRes.getAllResUrl"), "url");
	}

	@Override
	public List<CrmRes> getResListByRoleId(Integer roleId) {
		return DAO.get(CrmRes.class).find(SqlKit.sql("crmRes.getResByRoleId"), new Object[] { roleId });
	}

}
