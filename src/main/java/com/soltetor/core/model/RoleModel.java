package com.soltetor.core.model;

import com.jfinal.plugin.activerecord.Model;

import java.util.Collection;
import java.util.List;

/**
 * @description 角色表的抽象基类
 */
public abstract class RoleModel<M extends Model<M>, PK> extends BaseModel<M, PK> {
    /**
     * 获取角色对应的资源URL集合
     * @param roles shiroUtil的对应用户角色表
     * @return 资源URL集合
     */
    public abstract List<String> getResUrl(Collection<String> roles);
}
