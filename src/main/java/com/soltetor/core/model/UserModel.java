/*
 * Abstract base for user models, with accessors for the loginname, pwd and status columns. Status
 * is compared against the STATUS values (normal 1, freeze 2). getModule() asks the Shiro authority
 * bean which module this model belongs to, and subclasses implement the lookups by role and by
 * login name.
 */
package com.soltetor.core.model;

import com.soltetor.core.plugin.shiro.ShiroPlugin;
import com.jfinal.plugin.activerecord.Model;

import java.util.List;

/**
 * @description 用户表的抽象基类
 */
public abstract class UserModel<M extends Model<M>, PK> extends BaseModel<M, PK>{
    /**
     * 用户状态
     */
    public enum STATUS{
        normal(1),
        freeze(2);
        private Integer status;
        private STATUS(Integer status){
            this.status = status;
        }
        public Integer value(){
            return this.status;
        }
    }

    /**
     * 获取当前用户模型名称
     */
    public final String getModule(){
        // Resolved through ShiroPlugin's authority bean on each call, passing this model instance.
        return ShiroPlugin.getAuthorityBean().getModuleByModel(this);
    }

    /**
     * 新增或更新数据
     */
    public BaseModel setLoginName(String loginName){
        set("loginname", loginName);
        // Returns the raw BaseModel so calls can be chained, without the M type.
        return this;
    }

    public String getLoginName(){
        return getStr("loginname");
    }

    public String getPwd(){
        return getStr("pwd");
    }

    /**
     * 新增或更新数据
     */
    public BaseModel setPwd(String pwd){
        set("pwd", pwd);
        return this;
    }

    public Integer getStatus(){
        // getInt returns an Integer, which is null when the status column holds null, so compare
        // it with STATUS values using equals rather than unboxing.
        return getInt("status");
    }

    /**
     * 新增或更新数据
     */
    public BaseModel setStatus(Integer status){
        set("status", status);
        return this;
    }

    /**
     * 获取用户的角色集合
     * @param loginName
     */
    public abstract List<String> getRolesName(String loginName);

    /**
     * 根据用户登录名查询数据
     * @param loginName
     */
    public abstract UserModel<M, PK> findByLoginName(String loginName);

}
