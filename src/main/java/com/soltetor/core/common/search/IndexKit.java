/*
 * Records pending search-index work in the indexrecord table and derives an index initial from a
 * title. Both addOrUpdateIndexRecord overloads reuse an existing not-yet-indexed row for the same
 * model class and resource id instead of inserting another. deleteIndexRecord removes rows by row
 * id or by resource id. The nested enums give the integers stored in the isindex and operation
 * columns.
 */
package com.soltetor.core.common.search;

import com.soltetor.core.model.IndexRecord;
import com.soltetor.core.util.ChineseFCUtils;
import com.soltetor.core.util.SqlUtils;
import com.soltetor.core.util.ValidatorUtils;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class IndexKit {

	/**
	 * 建立一条索引记录,或修改索引记录
	 * @param indexrec
	 * @return
	 */
	public static boolean addOrUpdateIndexRecord(IndexRecord indexrec) {
		String clazz = indexrec.getStr("tableclass");
		Long recid = indexrec.getLong("resourceid");

		// Only rows still in the unindex state are reused. If the resource's row is indexed or
		// failed, it is left alone and a new row is saved.
		Record dbRecord = Db.findFirst("select id from indexrecord".concat(" where tableclass=? and isindex=? and resourceid =?"), clazz,INDEX_STATUS.unindex.value(),recid);
		if (dbRecord != null) {//以前进行过索引操作,并且未执行创建索引
			Long id = dbRecord.getLong("id");
			// Neither createtime nor resourceid is rewritten. The reused row keeps its first
			// creation time, while operation and state take the newest values, so an add followed
			// by an edit leaves one row with operation edit.
			int result= Db.update("update indexrecord set tableclass=? ,isindex=?,operation=?,updatetime=? where id=?",indexrec.get("tableclass"),indexrec.get("isindex"),indexrec.get("operation"),indexrec.get("updatetime"),id);
			return result>0;
		} else {
			return indexrec.save();
		}
	}
	
	/**
	 * 建立一条索引记录,或修改索引记录
	 * @param resourceid
	 * @param status
	 * @param action
	 * @param modelClass
	 * @param nowDate
	 * @return
	 */
	public static boolean addOrUpdateIndexRecord(long resourceid,INDEX_STATUS status,INDEX_ACTION action,Class<? extends Model> modelClass, Date nowDate) {
		// A null date means now, and that one instant fills both createtime and updatetime.
		if(nowDate==null){
			nowDate=new Date();
		}
		IndexRecord record = new IndexRecord();
		record.set("resourceid", resourceid).set("tableclass", modelClass.getName())
			  .set("isindex", status.value()).set("operation", action.value())
			  .set("createtime", nowDate).set("updatetime", nowDate);
		return addOrUpdateIndexRecord(record);
	}
	
	/**
	 * 删除索引记录
	 * @param ids 
	 * @param isResourceId 是否资源ID
	 * @return
	 */
	public static boolean deleteIndexRecord(Object[] ids,boolean isResourceId) {
		// The padding spaces keep the column name apart from "where" and "in". The in-list asks
		// SqlUtils.getPlaceholder for ids.length slots, which are bound to ids in order, and the
		// method returns false when no row matched.
		String field=isResourceId?" resourceid ":" id ";
		StringBuffer sql=new StringBuffer();
		sql.append("delete from indexrecord where").append(field).append(" in(")
			.append(SqlUtils.getPlaceholder("", "", ids.length)).append(")");
		
		int result= Db.update(sql.toString(),ids);
		return result>0;
	}
	
	/**
	 * 从标题获取索引首字母
	 * @param title
	 * @return
	 */
	public static String getFirstwordIndexFromTitle(String title) {
		if(StringUtils.isBlank(title)){//空格文字
			return "";
		}
		title=title.trim();//去除两边空格文字
		// Only the first char after trimming decides the bucket: "  apple" gives "A", "3D" gives
		// "0-9" and "#tag" gives "symbol".
		String word=title.substring(0, 1);
		if(ValidatorUtils.isChinese(word)){//是中文
			return ChineseFCUtils.getFirstSpell(word);//汉字返回拼音缩写
		}else if (ValidatorUtils.isLetter(word)) {//是字母
			return word.toUpperCase();//转大写
		}else if (ValidatorUtils.isIntNumber(word)) {//数字
			return "0-9";
		}else {
			return "symbol";
		}
	}
	
	/**
	 * 索引状态
	 */
	public enum INDEX_STATUS {
		unindex(0),//未创建索引
		indexed(1),//已创建索引
		failure(2);//索引失败
		
		private int status=0;
		INDEX_STATUS(int v){
			this.status=v;
		}
		public int value() {
			return status;
		}
	}
	
	/**
	 * 索引服务创建索引任务
	 */
	public enum INDEX_ACTION {
		add(0),//增加资源
		edit(1),//修改资源
		delete(2);//删除资源
		
		private int status=0;
		INDEX_ACTION(int v){
			this.status=v;
		}
		public int value() {
			return status;
		}
	}
	
}
