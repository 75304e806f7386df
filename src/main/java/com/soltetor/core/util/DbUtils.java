/*
 * Static helpers over JFinal ActiveRecord: they flatten mixed SQL parameters into one array, read
 * a single count value from a query, and look up the table name mapped to a model class.
 */
package com.soltetor.core.util;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.Table;
import com.jfinal.plugin.activerecord.TableMapping;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 数据库操作工具类
 * </p>
 */
public class DbUtils {

    /**
     * <p>
     * 合并sql语句参数
     * </p>
     *
     * @param params
     *            参数列表
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Object[] mergeSqlParams(Object... params) {
        // Flattens one level only: arrays and collections are expanded and anything else is added
        // as is, so (1, new Object[]{2, 3}, List.of(4)) gives [1, 2, 3, 4].
        List<Object> paramLst = new LinkedList<Object>();
        for (Object obj : params) {
            // A primitive array such as int[] is not an Object[], so it stays one element; a null
            // element is kept as null.
            if (obj instanceof Object[])
                Collections.addAll(paramLst, (Object[]) obj);
            else if (obj instanceof Collection<?>)
                paramLst.addAll((Collection<? extends Object>) obj);
            else
                paramLst.add(obj);
        }
        return paramLst.toArray();
    }

    /**
     * <p>
     * 获取记录数
     * </p>
     *
     * @param sql
     * @param params
     * @return
     */
    public static long getCount(String sql, Object... params) {
        Record record = Db.findFirst(sql, params);
        Object[] objs = record.getColumnValues();
        // The first column of the first row must hold a Long, as a count query returns; any other
        // type fails the cast.
        return (Long) objs[0];
    }

    /**
     * <p>
     * 转换映射类为表名
     * </p>
     *
     * @param model
     * @return
     */
    public static String getTableByModel(Class<? extends Model> model) {
        Table table = TableMapping.me().getTable(model);
        return table.getName();
    }

}
