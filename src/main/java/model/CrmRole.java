package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.model.RoleModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.Collection;
import java.util.List;

/**
 * This is the role model keyed by Integer ids.
 */
public class CrmRole extends RoleModel<CrmRole, Integer> {

	@Override
	public List<String> getResUrl(Collection<String> roleNames) {
		// The role names expand into the query's $1, and the url column is returned.
		return ModelKit.findAttr(SqlKit.sql("crmRes.getResUrlByRoleName"), "url", roleNames);
	}

}
