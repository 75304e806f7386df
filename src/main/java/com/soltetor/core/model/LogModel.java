package com.soltetor.core.model;

import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Model;

/**
 * @description 日志表的抽象基类
 */
public abstract class LogModel<M extends Model<M>, PK> extends BaseModel<M, PK> {

    /**
     * 记录操作日志
     * @param con 当前请求的Controller
     * @param operation 操作类型：3 添加，4 编辑，5 删除，6 授权
     */
    public abstract void insert(Controller con, int operation);

}
