package model;

import com.soltetor.core.model.UserModel;

import java.util.List;

/**
 * This is the user model keyed by Long ids.
 */
public class ErpUser extends UserModel<ErpUser, Long> {

	@Override
	public List<String> getRolesName(String userName) {
		return null;
	}

	@Override
	public UserModel<ErpUser, Long> findByLoginName(String userName) {
		return null;
	}

}
