package com.soltetor.core.common.kit;

import com.soltetor.core.util.DbUtils;
import com.soltetor.core.util.SqlUtils;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Model 查询工具类
 */
public class ModelKit {

	/**
	 * 查询某一列的值
	 * <br>集合或数组参数会展开 sql 中对应的占位符，如 $1 -> ?,?,?
	 * @param sql 查询语句
	 * @param attr 列名
	 * @param params 参数
	 */
	public static <T> List<T> findAttr(String sql, String attr, Object... params) {
		List<Record> records = Db.find(SqlUtils.getParamSql(sql, params), DbUtils.mergeSqlParams(params));
		List<T> list = new ArrayList<T>(records.size());
		for (Record record : records) {
			list.add(record.<T>get(attr));
		}
		return list;
	}
}
