/*
 * Works through pending search-index tasks page by page and then records each task's outcome in
 * the indexrecord table. A subclass supplies the index directory, the IndexTasker that lists tasks
 * and the page size. run() opens an IndexHolder for that directory and hands it to build(). Within
 * each page, build() groups tasks by operation byte and sends each group to the holder's add,
 * update or delete call. It then batch-updates or deletes the matching indexrecord rows, and moves
 * a last-id cursor forward until a page comes back short.
 */
package com.soltetor.core.job;

import com.soltetor.core.common.search.IndexHolder;
import com.soltetor.core.common.search.IndexKit;
import com.soltetor.core.common.search.IndexTask;
import com.soltetor.core.common.search.IndexTasker;
import com.jfinal.plugin.activerecord.Db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @description 索引更新任务job
 */
public abstract class IndexUpdateTaskJob implements Runnable {
    private final static Logger log = Logger.getLogger(IndexUpdateTaskJob.class);


    @Override
    public void run() {
        try {
            // Any exception from init or build is logged here and not rethrown, so a failed run
            // ends quietly and the caller sees nothing.
            IndexHolder holder = IndexHolder.init(getIndexPath());
            int count = this.build(holder, getIndexTasker(), getIndexUpdateDefaultBatchCount());
            log.info(count + " Index tasks executed finished.");
        }catch (Exception ex){
            log.error("Index tasks execute failure.", ex);
        }
    }

    /**
     * 获取任务检索器
     */
    public abstract IndexTasker getIndexTasker();

    /**
     * 获取当前索引的存储目录
     */
    public abstract String getIndexPath();

    /**
     * 获取每次更新索引任务的分页大小
     */
    public abstract Integer getIndexUpdateDefaultBatchCount();


    /**
     * 任务执行中
     */
    protected int build(IndexHolder holder, IndexTasker tasker, int batch_count) throws Exception {
        int ic = 0;
        // last_id is the paging cursor; starting at 0 asks the tasker for the first page.
        long last_id = 0L;
        List<? extends IndexTask> tasks;
        // One timestamp is taken per run, so every row updated in this run gets the same
        // updatetime.
        Date nowDate = new Date();

        do{
            tasks = tasker.list(last_id, batch_count);
            // In a do-while, continue jumps to the loop condition; a null or empty page fails the
            // size check there and ends the loop.
            if(tasks==null || tasks.isEmpty()){
                continue;
            }

            // Tasks are bucketed by getOpt() so that each operation reaches the holder as a single
            // list call rather than once per task.
            Map<Byte, List<IndexTask>> groupTaskMap = new HashMap<Byte, List<IndexTask>>();
            List<Object[]> updateParamlist = new ArrayList<Object[]>();
            List<Object[]> delParamlist = new ArrayList<Object[]>();

            for(int i=0; i<tasks.size(); i++){
                IndexTask task = tasks.get(i);
                List<IndexTask> searchableList = groupTaskMap.get(task.getOpt());
                if(searchableList == null){
                    searchableList = new ArrayList<IndexTask>();
                    groupTaskMap.put(task.getOpt(), searchableList);
                }
                searchableList.add(task);
            }

            for(Map.Entry<Byte, List<IndexTask>> entry : groupTaskMap.entrySet()){
                List<IndexTask> objs = entry.getValue();
                if(objs == null || objs.isEmpty()){
                    continue;
                }
                // 1: 新增, 2: 更新, 4: 删除
                switch (entry.getKey().byteValue()){
                    case IndexTask.OPT_ADD:
                        ic += holder.addForTask(objs);
                        break;
                    case IndexTask.OPT_UPDATE:
                        ic += holder.updateForTask(objs);
                        break;
                    case IndexTask.OPT_DELETE:
                        ic += holder.deleteForTask(objs);
                        break;
                    default:
                        break;
                }
            }

            // Status is read only after every holder call for this page has run. A task whose
            // status is not indexed has its row updated with that status and the time; an indexed
            // task has its row deleted.
            for(List<IndexTask> taskList : groupTaskMap.values()){
                for(IndexTask task : taskList){
                    if(task.getStatus() != IndexKit.INDEX_STATUS.indexed.value()){
                        updateParamlist.add(new Object[]{task.getStatus(), nowDate, task.getIndexId()});
                    } else {
                        delParamlist.add(new Object[]{task.getIndexId()});
                    }
                }
            }

            if(!updateParamlist.isEmpty()){
                Object[][] updateParams = new Object[updateParamlist.size()][];
                for(int i=0; i<updateParamlist.size(); i++){
                    updateParams[i] = updateParamlist.get(i);
                }
                // The batch size is set to the row count, so all updates for the page go to JDBC
                // as one batch.
                Db.batch("update indexrecord set isindex=?,updatetime=? where id=?", updateParams, updateParams.length);
            }

            if(delParamlist.size() > 0){
                Object[][] delParams = new Object[delParamlist.size()][];
                for(int i=0; i<delParamlist.size(); i++){
                    delParams[i] = delParamlist.get(i);
                }
                Db.batch("delete from indexrecord where id=?", delParams, delParams.length);
            }

            // The cursor becomes the index id of the last task in the page. The loop repeats only
            // while the page was full: with batch_count 100, a page of 100 fetches again, and a
            // page of 37 stops.
            last_id = tasks.get(tasks.size()-1).getIndexId();
        }
        while (tasks != null && tasks.size() >= batch_count);

        return ic;
    }
}
