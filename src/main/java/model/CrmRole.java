package model;

import com.soltetor.core.model.RoleModel;

import java.util.Collection;
import java.util.List;

/**
 * This is the role model keyed by Integer ids.
 */
public class CrmRole extends RoleModel<CrmRole, Integer> {

	@Override
	public List<String> getResUrl(Collection<String> roleNames) {
		return null;
	}

}
