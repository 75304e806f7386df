/*
 * Logs a Shiro subject in again when it is remembered through a cookie but not authenticated in
 * this session, and then runs the action.
 */
package com.soltetor.core.interceptor;

import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.UserModel;
import com.soltetor.core.plugin.shiro.LoginUser;
import com.soltetor.core.plugin.shiro.ShiroPlugin;
import com.soltetor.core.plugin.shiro.UsernamePasswordTokenExt;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class ShiroAutoLoginInterceptor implements Interceptor {

    public ShiroAutoLoginInterceptor() {
    }

    @Override
    public void intercept(Invocation invocation) {
        Subject subject = SecurityUtils.getSubject();

        // Only the remembered but unauthenticated state is handled; authenticated and anonymous
        // subjects go straight to the action.
        if (!subject.isAuthenticated() && subject.isRemembered()) {
            LoginUser principal = (LoginUser) subject.getPrincipal();
            if (null != principal) {
                // The user model class comes from the authority configuration for the module
                // stored in the remembered principal, and the user is looked up by login name.
                Class<UserModel> userClass = ShiroPlugin.getAuthorityBean().getClassByModel(principal.getModule(), UserModel.class);
                UserModel user = DAO.get(userClass).findByLoginName(principal.getUserName());
                if (user != null) {
                    String password = user.getPwd();
                    // The token is built from the stored password field, id, login name and module
                    // as the model returns them, and keeps the remember-me flag. If the user no
                    // longer exists, no login is tried.
                    UsernamePasswordTokenExt token = new UsernamePasswordTokenExt((Long) user.getId(), user.getLoginName(), password, user.getModule());
                    token.setRememberMe(true);
                    subject.login(token);
                }
            }
        }
        invocation.invoke();
    }
}
