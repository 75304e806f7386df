/*
 * Runs Lucene queries through IndexHolder and turns the hits back into database rows. It also
 * counts hits, builds a short keyword string, and fills an index from a Searchable source in
 * batches. searchResource and countSearch each open the holder with IndexHolder.init for the given
 * directory, while buildIndex takes a holder the caller has already opened.
 */
package com.soltetor.core.common.search;

import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.BaseModel;
import com.soltetor.core.util.DbUtils;
import com.soltetor.core.util.SqlUtils;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.TableMapping;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Query;

public class SearchKit {
	private static final Logger log = Logger.getLogger(SearchKit.class);

	/**
	 * 提交索引查询
	 * 
	 * @param objClass
	 * @param query 查询
	 * @param page 页索引(0开始)
	 * @param pageSize 每页大小
	 * @param fieldSql 要查询的字段(select后面的) eg:id,title,summary
	 * @param modelClass 相应模块实体类
	 * @param home 索引暂存硬盘路径
	 * @return 出错返回null
	 */
	public static <T> List<T> searchResource(Class<? extends Searchable> objClass,Query query, int page, int pageSize,String fieldSql, Class<? extends BaseModel> modelClass,String home) {
		
		try {
			IndexHolder holder = IndexHolder.init(home);
			// The holder returns only resource ids for the requested page. Both no hits and any
			// exception end in null rather than an empty list.
			List<Long> lst = holder.find(objClass, query, null, null, page, pageSize);
			if (lst == null || lst.isEmpty()) {// 没有检索到资源
				return null;
			}
			
			Object[] params = new Object[lst.size()];
			for (int i=0;i < lst.size();i++) {
				Long id = lst.get(i);
				params[i] = id;
			}
			String tableName=TableMapping.me().getTable(modelClass).getName();
			String paramSql =SqlUtils.getPlaceholder("", "", lst.size());
			// The id list appears twice: once to filter and once inside MySQL's field(), so rows
			// come back in the order the index ranked them. That is why params is merged with
			// itself, and hits 7,3 bind as 7,3,7,3.
			StringBuffer sql = new StringBuffer(fieldSql).append(" from ").append(tableName)
					.append(" where id in(").append(paramSql).append(") order by field(id,")
					.append(paramSql).append(")");
			
			List resourceList = DAO.get(modelClass).find(sql.toString(), DbUtils.mergeSqlParams(params, params));
			return resourceList;
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
		}
		return null;
	}
	
	/**
	 * 统计索引查询结果数
	 * 
	 * @param objClass
	 * @param query
	 * @param home 索引暂存硬盘路径
	 * @return 命中数目,出错返回0(通过错误日志查看)
	 */
	public static Integer countSearch(Class<? extends Searchable> objClass, Query query, String home) {
		try {
			IndexHolder holder = IndexHolder.init(home);
			// 检查索引
			return holder.count(objClass, query, null);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		// Only IOException is caught, so a result of 0 may mean no hits or a failed read.
		return 0;
	}

	/**
	 * 取关键字
	 * @param str
	 * @param max 关键字最大个数
	 * @return 关键字之间用|(ASCII(<128)的字符)分隔
	 */
	public static String getKeywords(String str, int max) {
		if (StrKit.isBlank(str)) {
			return "";
		}
		List<String> keywords = SearchHelper.splitKeywords(str);
		// The leading bar lets the duplicate test also match the first keyword as |kw|. Keywords
		// under 2 chars are skipped, and the loop stops once the text would pass 127 chars or max
		// keywords are taken. The outer bars are then stripped, so ab, x, ab, cd gives ab|cd.
		StringBuffer sb = new StringBuffer("|");// 前补
		int count = 0;
		for(String keyword : keywords) {
			if (keyword.length() < 2) {
				continue;
			}
			if(sb.length() + keyword.length() > 127) {
				break;
			}
			if(sb.indexOf("|".concat(keyword).concat("|")) != -1) {
				continue;
			}
			sb.append(keyword).append("|");
			if(++count >= max) {
				break;
			}
		}
		if(sb.length() == 1) {
			return "";
		}
		return sb.substring(1, sb.length() - 1);//去除前后的|
	}

	public static String getKeywords(String str) {
		return getKeywords(str, 6);
	}
	

	/**
	 * 从数据库读取资料生成索引
	 * @param obj 传输数据记录的 可序列化 javabean
	 * @param batch_count 每批生成的数量
	 * @return 生成资料数目
	 * @throws Exception
	 */
	public static int buildIndex(IndexHolder holder,Searchable obj, int batch_count) throws Exception {
		int ic = 0;
		long last_id = 0;
		List<? extends Searchable> objs;
		do {
			// Paging goes by the id of the last object in each batch, so ListAfter must return ids
			// in ascending order. A batch shorter than batch_count ends the loop, so 250 rows in
			// batches of 100 take three calls.
			objs = obj.ListAfter(last_id, batch_count);
			if (objs != null && objs.size() > 0) {
				ic += holder.add(objs);
				last_id = objs.get(objs.size() - 1).getId();
				log.info(ic + " documents of " + obj.getClass().getSimpleName() + " added.");
			}
		} while (objs != null && objs.size() >= batch_count);

		return ic;
	}
}
