/*
 * Reads the current Shiro subject to get the logged-in user. It also tells whether a user is the
 * super administrator by comparing the login or user name with Constants.SUPER_MANAGER_NAME.
 * isLogin and the no-argument isSuperAdmin both go through getLoginUser, so an unauthenticated
 * subject counts as neither logged in nor super administrator.
 */
package com.soltetor.core.util;

import com.soltetor.core.constant.Constants;
import com.soltetor.core.model.UserModel;
import com.soltetor.core.plugin.shiro.LoginUser;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class ShiroUtils {

    /** URL缓存 */
    private static ConcurrentMap<String, List<String>> cacheUrlMap;

    public static LoginUser getLoginUser() {
        Subject subject = SecurityUtils.getSubject();
        // Only an authenticated subject's principal is returned, cast to LoginUser; otherwise the
        // result is null.
        if (subject.isAuthenticated()) {
            return (LoginUser) subject.getPrincipal();
        }
        return null;
    }

    /** 是否已经登录 */
    public static boolean isLogin() {
        LoginUser loginUser = getLoginUser();
        if (loginUser == null) return false;
        return true;
    }

    /** 是否是超级管理员 */
    public static boolean isSuperAdmin() {
        LoginUser user = getLoginUser();
        return isSuperAdmin(user);
    }

    /** 是否是超级管理员 */
    public static boolean isSuperAdmin(UserModel user) {
        if(user == null) return false;
        return user.getLoginName().equals(Constants.SUPER_MANAGER_NAME);
    }

    /** 是否是超级管理员 */
    public static boolean isSuperAdmin(LoginUser user) {
        if(user == null) return false;
        return user.getUserName().equals(Constants.SUPER_MANAGER_NAME);
    }

}
