/*
 * Base for task publishers. getIndexTaskMap reads pending indexrecord rows for one model class and
 * turns each into a SimpleIndexTask. Each task's object is a fresh Searchable that carries only
 * the resource id. Concrete subclasses still have to implement list from IndexTasker.
 */
package com.soltetor.core.common.search;

import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.BaseModel;
import com.soltetor.core.model.IndexRecord;
import com.soltetor.core.util.SqlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 索引任务发布者简单实现
 */
public abstract class SimpleIndexTasker implements IndexTasker {
	private static final Logger log = Logger.getLogger(SimpleIndexTasker.class);

	/**
	 * 获取索引日志任务列表
	 * @param id
	 * @param count
	 * @param modelClass 索引记录对应的实体类模块
	 * @param searchableClass 资源类
	 * @return
	 */
	protected  Map<Long,SimpleIndexTask> getIndexTaskMap(long id, int count,Class<? extends BaseModel> modelClass, Class<? extends Searchable> searchableClass) {
		// Only page 1 is read, holding up to count rows with a record id above the given id. The
		// isindex test, below or above indexed, picks both unindex and failure rows.
		String sql = SqlUtils.getPaginSql("select id,resourceid,isindex,operation", "from indexrecord where id > ? and tableclass=? and (isindex < ? or isindex > ?)", 1, count);
		List<IndexRecord> taskList = DAO.get(IndexRecord.class).find(sql,id, modelClass.getName(), IndexKit.INDEX_STATUS.indexed.value(), IndexKit.INDEX_STATUS.indexed.value());
		if (taskList == null || taskList.isEmpty()) {
			return null;
		}

		Map<Long, SimpleIndexTask> indexTaskMap = new HashMap<>();
		for (int i=0;i < taskList.size();i++) {
			IndexRecord record = taskList.get(i);
			long recordId = record.getId();

			int operation = record.getT("operation");
			int isindex = record.getT("isindex");
			long resourceid = record.getT("resourceid");

			// An operation value outside the three actions leaves opt at 0.
			SimpleIndexTask task = new SimpleIndexTask(recordId, isindex);
			if (operation == IndexKit.INDEX_ACTION.add.value()) {
				task.setOpt(IndexTask.OPT_ADD);
			} else if (operation == IndexKit.INDEX_ACTION.edit.value()) {
				task.setOpt(IndexTask.OPT_UPDATE);
			} else if (operation == IndexKit.INDEX_ACTION.delete.value()) {
				task.setOpt(IndexTask.OPT_DELETE);
			}
			try {
				Searchable bean = searchableClass.newInstance();
				bean.setId(resourceid);
				task.setObj(bean);
				// The map is keyed by resource id, so a later row for the same resource replaces
				// the earlier task. If the Searchable cannot be built by its no-arg constructor,
				// the row is logged and left out.
				indexTaskMap.put(resourceid, task);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		return indexTaskMap;
	}
}
