/*
 * Checks URL permissions and writes operation logs for each action. The user whose login name
 * matches the super manager name skips both. The module is the first configured URL prefix that
 * the action key starts with, and its protected URL list is loaded into a static map on the first
 * request for that module. An action key in that list that the current subject lacks permission
 * for gets a 401 response, as does any exception during logging or checking. Keys not in the list
 * run freely.
 */
package com.soltetor.core.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.soltetor.core.common.kit.ShiroExt;
import com.soltetor.core.constant.Constants;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.LogModel;
import com.soltetor.core.model.ResModel;
import com.soltetor.core.plugin.shiro.LoginUser;
import com.soltetor.core.plugin.shiro.ShiroPlugin;
import com.soltetor.core.util.ShiroUtils;
import com.soltetor.core.util.SysUtils;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.kit.StrKit;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ShiroUrlInterceptor implements Interceptor {

    private static ShiroExt ext = new ShiroExt();
    /**
     * Protected URLs per module name; updateUrls also lets other code refresh a module's list, for
     * example after resources change.
     */
    private static ConcurrentMap<String, List<String>> urlsMap = new ConcurrentHashMap<String, List<String>>();

    public static void updateUrls(String module) {
        Class<ResModel> modelClass = ShiroPlugin.getAuthorityBean().getClassByModel(module, ResModel.class);
        // A module with no resource model class configured gets no entry, so its URLs are never
        // blocked.
        if (null != modelClass) {
            urlsMap.put(module, DAO.get(modelClass).getUrls());
        }

    }

    public void intercept(Invocation invocation) {

        LoginUser loginUser = ShiroUtils.getLoginUser();
        // The name is compared with the super manager name ignoring case, so Admin and ADMIN also
        // bypass the checks.
        if (loginUser != null && loginUser.getUserName().equalsIgnoreCase(Constants.SUPER_MANAGER_NAME)) {
            invocation.invoke();
            return;
        }

        String module = getModuleByUrl(invocation);

        // Only non-blank modules are loaded; actions under no configured prefix find no list and
        // run unchecked.
        if (StrKit.notBlank(module) && !urlsMap.containsKey(module)) {//第一次访问需要更新数据
            updateUrls(module);
        }

        try {
            String url = invocation.getActionKey();
            Class<LogModel> logModelClazz = ShiroPlugin.getAuthorityBean().getClassByModel(module, LogModel.class);
            if (logModelClazz != null) {
                LogModel logModelDao = DAO.get(logModelClazz);
                // Matching is by substring anywhere in the action key, in this order, so a key
                // containing both delete and add is logged with 5. Keys matching none of the four
                // words are not logged.
                if (url.contains("delete")) {//删除
                    logModelDao.insert(invocation.getController(), 5);
                } else if (url.contains("add")) {//添加
                    logModelDao.insert(invocation.getController(), 3);
                } else if (url.contains("edit")) {//编辑
                    logModelDao.insert(invocation.getController(), 4);
                } else if (url.contains("grant")) {//授权
                    logModelDao.insert(invocation.getController(), 6);
                }
            }

            List<String> urlList = urlsMap.get(module);

            if (null != urlList) {
                // Both conditions are needed: a URL is refused only when it is in the protected
                // list and the subject lacks that exact permission.
                if (urlList.contains(url) && !ext.hasPermission(url)) {
                    render401(invocation.getController());
                    return;
                }
            }

        } catch (Exception e) {
            render401(invocation.getController());
            return;
        }
        invocation.invoke();
    }

    private String getModuleByUrl(Invocation invocation) {
        String actionKey = invocation.getActionKey();
        Set<String> moduleNames = ShiroPlugin.getAuthorityBean().getUrlprefixs();

        // The first prefix in the set's iteration order that matches wins, and the check is a
        // plain string prefix, so /admin2/x also matches admin.
        for (String moduleName : moduleNames) {
            if (actionKey.startsWith("/" + moduleName)) {
                return moduleName;
            }
        }

        return "";
    }

    private void render401(Controller c) {
        String format = c.getPara("format", "");
        // Ajax requests and format=json get a JSON body with errorCode -1 and a message; other
        // requests get the 401 error page.
        if (SysUtils.isAjaxRequest(c.getRequest()) || (StrKit.notBlank(format) && format.equalsIgnoreCase("json"))) {
            JSONObject root = new JSONObject();
            root.put("errorCode", -1);
            root.put("errMsg", "权限不足，请联系管理员！");
            c.renderJson(root
                    .toJSONString());
        } else {
            c.renderError(401);
        }
    }
}
