/*
 * Role model whose single override returns the url column of every row that the SQL keyed
 * getResUrlByRoleName yields for the given role names.
 */
package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.model.RoleModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.Collection;
import java.util.List;

public class ErpRole extends RoleModel<ErpRole, Integer> {

	@Override
	public List<String> getResUrl(Collection<String> roleNames) {
		return ModelKit.findAttr(SqlKit.sql("erp.crmRes.system.res.getResUrlByRoleName"), "url", roleNames);
	}

}
