/*
 * Abstract base for resource models whose "type" column holds TYPE values (menu 1, func 2).
 * Subclasses supply the URL list and the per-role resource lookup. removeAuthorization() clears
 * every cached Shiro authorization, then reloads the URL rules for the module of the logged-in
 * user, if there is one.
 */
package com.soltetor.core.model;

import com.soltetor.core.interceptor.ShiroUrlInterceptor;
import com.soltetor.core.plugin.shiro.LoginUser;
import com.soltetor.core.plugin.shiro.ShiroCache;
import com.soltetor.core.util.ShiroUtils;
import com.jfinal.plugin.activerecord.Model;

import java.util.List;

/**
 * @description 资源表的抽象基类
 */
public abstract class ResModel<M extends Model<M>, PK> extends BaseModel<M, PK> {
    private Integer type;

    /**
     * 资源类型
     */
    public enum TYPE{
        menu(1),
        func(2);
        private Integer type;
        private TYPE(Integer type){
            this.type = type;
        }
        public Integer value(){
            return this.type;
        }
    }

    /**
     * 新增或更新数据
     */
    public BaseModel<M, PK> setType(Integer type){
        set("type", type);
        // Returns this so setters can be chained; the return type is the BaseModel base, not M.
        return this;
    }

    public Integer getType(){
        return getInt("type");
    }

    /**
     * 获取用户的功能集合
     */
    public abstract List<String> getUrls();

    /**
     * 获取角色的资源集合
     * @param roleId
     */
    public abstract List<M> getResListByRoleId(Integer roleId);

    /**
     * 清空shiro所有权限缓存
     */
    public static void removeAuthorization(){
        ShiroCache.clearAuthorizationInfoAll();
        // With no logged-in user, only the cache is cleared and no module's URLs are reloaded.
        LoginUser user = ShiroUtils.getLoginUser();
        if(user != null){
            ShiroUrlInterceptor.updateUrls(user.getModule());
        }
    }

}
