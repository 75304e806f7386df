/*
 * Base for JFinal active-record models. It adds typed access to the "id" column, a select-all over
 * the table mapped to the runtime class, an image-URL helper delegating to ImageUtils, and an
 * unchecked generic getter.
 */
package com.soltetor.core.model;

import com.soltetor.core.util.ImageUtils;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.TableMapping;

import java.util.List;

/**
 * @description 所有model的基类
 */
public abstract class BaseModel<M extends Model<M>, PK> extends Model<M> {

    public BaseModel() {
    }

    public final PK getId(){
        // The cast is unchecked under erasure, so a stored id of a different type fails only where
        // the caller uses the result.
        return (PK) this.get("id");
    }

    public final void setId(PK id){
        this.set("id", id);
    }

    /**
     * 查找数据库表中的所有数据
     */
    public final List<M> findAll() {
        // The table name comes from TableMapping for the concrete model class, so that class must
        // be mapped for this query to run.
        return find("select * from " + TableMapping.me().getTable(this.getClass()).getName());
    }

    /**
     * 获取附件的文件全路径
     *
     * @param file_url
     */
    public final String getImageUrl(String file_url, String prefix) {
        return ImageUtils.getImageUrl(file_url, prefix, false);
    }

    @Override
    public Object get(String attr, Object defaultValue) {
        return super.get(attr, defaultValue);
    }

    @Override
    public Object get(String attr) {
        return super.get(attr);
    }

    public <T> T getT(String attr) {
        // T is inferred from the caller's assignment; a type mismatch surfaces there as a
        // ClassCastException.
        return (T) super.get(attr);
    }
}
