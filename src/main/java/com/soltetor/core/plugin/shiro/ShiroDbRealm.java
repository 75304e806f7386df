/*
 * Authenticates a login name against the user model of a module and builds authorization data from
 * that module's models. Models are looked up through the AuthorityBean that ShiroPlugin builds at
 * startup. The LoginUser principal created at login carries the module, so later role and
 * permission lookups query the same module's classes.
 */
package com.soltetor.core.plugin.shiro;

import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.RoleModel;
import com.soltetor.core.model.UserModel;

import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 按 authority.properties 的模块认证与授权的 Realm，由 shiro.ini 创建
 */
public class ShiroDbRealm extends AuthorizingRealm {

	/**
	 * UsernamePasswordTokenExt 指明模块；普通 token 取第一个能找到该登录名的模块。
	 * 存储的 pwd 原样作为凭证比较。
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		UsernamePasswordToken token = (UsernamePasswordToken) authcToken;
		String loginName = token.getUsername();
		// This is null until ShiroPlugin has started, so login fails before then.
		AuthorityBean authorityBean = ShiroPlugin.getAuthorityBean();
		UserModel user = null;
		String module = null;
		if (token instanceof UsernamePasswordTokenExt) {
			module = ((UsernamePasswordTokenExt) token).getModule();
			user = findUser(authorityBean, module, loginName);
		} else {
			// Modules are tried in the order getUrlprefixs returns them. The first module whose
			// user model finds the login name wins.
			for (String m : authorityBean.getUrlprefixs()) {
				user = findUser(authorityBean, m, loginName);
				if (user != null) {
					module = m;
					break;
				}
			}
		}
		// This is also reached when the requested module has no user model class configured.
		if (user == null) {
			throw new UnknownAccountException(loginName);
		}
		// A frozen account is rejected before any credential comparison.
		if (UserModel.STATUS.freeze.value().equals(user.getStatus())) {
			throw new LockedAccountException(loginName);
		}
		LoginUser loginUser = new LoginUser((Long) user.getId(), user.getLoginName(), module);
		// Shiro's credentials matcher then compares the token's password with this stored value.
		return new SimpleAuthenticationInfo(loginUser, user.getPwd(), getName());
	}

	private UserModel findUser(AuthorityBean authorityBean, String module, String loginName) {
		Class<UserModel> userClass = authorityBean.getClassByModel(module, UserModel.class);
		// A module without a configured user class is treated as if the user did not exist.
		return userClass == null ? null : DAO.get(userClass).findByLoginName(loginName);
	}

	/**
	 * 角色来自用户模型的 getRolesName，权限来自模块角色模型的 getResUrl。
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		LoginUser loginUser = (LoginUser) principals.getPrimaryPrincipal();
		AuthorityBean authorityBean = ShiroPlugin.getAuthorityBean();
		// The module saved in the principal at login decides which user and role models are
		// queried.
		UserModel user = DAO.get(authorityBean.getClassByModel(loginUser.getModule(), UserModel.class));
		List<String> roles = user.getRolesName(loginUser.getUserName());
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		// A user with no roles gets empty authorization info and no permissions.
		if (roles != null && !roles.isEmpty()) {
			info.addRoles(roles);
			RoleModel role = DAO.get(authorityBean.getClassByModel(loginUser.getModule(), RoleModel.class));
			List<String> urls = role.getResUrl(roles);
			if (urls != null) {
				// The resource URLs become string permissions, which isPermitted checks, for
				// example through ShiroExt.hasPermission.
				info.addStringPermissions(urls);
			}
		}
		return info;
	}
}
