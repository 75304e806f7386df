/*
 * Provides the same two resource lookups as CrmRes, but against SQL keys under
 * erp.crmRes.system.res: all url values, and the ErpRes rows tied to one role id.
 */
package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.ResModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.List;

public class ErpRes extends ResModel<ErpRes, Integer>{

	@Override
	public List<String> getUrls() {
		return ModelKit.findAttr(SqlKit.sql("erp.crmRes.system.res.getAllResUrl"), "url");
	}

	@Override
	public List<ErpRes> getResListByRoleId(Integer roleId) {
		// The role id is the statement's only bound parameter.
		return DAO.get(ErpRes.class).find(SqlKit.sql("erp.crmRes.system.res.getResByRoleId"), new Object[] { roleId });
	}

}
