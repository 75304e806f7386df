/*
 * Runs IndexUpdateTaskJob over pending indexrecord rows tagged with the Mark class name, then
 * checks the Lucene index and the rows left behind. Tasker turns each page of records into tasks
 * whose objects are full crm_user rows. job works in pages of two on a temporary directory set in
 * setUp. Successful records disappear after a run, while a failed one stays with failure status
 * and is tried again on the next run.
 */
package com.soltetor.core.job;

import static com.soltetor.core.common.search.SearchKitTest.user;
import static com.soltetor.core.common.search.SearchKitTest.word;
import static org.junit.Assert.assertEquals;

import com.soltetor.core.common.search.IndexKit;
import com.soltetor.core.common.search.IndexKit.INDEX_ACTION;
import com.soltetor.core.common.search.IndexKit.INDEX_STATUS;
import com.soltetor.core.common.search.IndexTask;
import com.soltetor.core.common.search.IndexTasker;
import com.soltetor.core.common.search.SearchKit;
import com.soltetor.core.common.search.SearchKitTest.Doc;
import com.soltetor.core.common.search.SearchKitTest.Mark;
import com.soltetor.core.common.search.SimpleIndexTask;
import com.soltetor.core.common.search.SimpleIndexTasker;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

public class IndexUpdateTaskJobTest {

	/** 任务对象从 crm_user 读入,按 indexrecord id 排序 */
	static class Tasker extends SimpleIndexTasker {
		public List<IndexTask> list(long id, int count) {
			// null means there are no more pending records from this id on.
			Map<Long, SimpleIndexTask> map = getIndexTaskMap(id, count, Mark.class, Doc.class);
			if (map == null) return null;
			List<IndexTask> tasks = new ArrayList<>();
			for (SimpleIndexTask t : map.values()) {
				Record r = Db.findById("crm_user", t.object().getId());
				// A found row replaces the task object with a Doc that carries its description.
				// For a missing row the original object is kept, and the -4 task relies on that to
				// fail.
				if (r != null) t.setObj(Doc.of(r));
				tasks.add(t);
			}
			// Sorting by indexrecord id makes tasks run in record order, whatever order the map
			// returns.
			tasks.sort(Comparator.comparingLong(IndexTask::getIndexId));
			return tasks;
		}
	}

	static String dir;

	static IndexUpdateTaskJob job = new IndexUpdateTaskJob() {
		public IndexTasker getIndexTasker() { return new Tasker(); }
		// dir is read on each call, so it can be set in setUp after the job object is created.
		public String getIndexPath() { return dir; }
		public Integer getIndexUpdateDefaultBatchCount() { return 2; }
	};

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		clean();
		dir = Files.createTempDirectory("d_job").toString();
	}

	@AfterClass
	public static void clean() {
		Db.update("delete from indexrecord where tableclass=?", Mark.class.getName());
		Db.update("delete from crm_user where loginname like ?", "d\\_j%");
	}

	static int hits(String w) {
		return SearchKit.countSearch(Doc.class, word(w), dir);
	}

	static void task(long rid, INDEX_ACTION action) {
		// Every task is recorded as unindexed with no extra data.
		IndexKit.addOrUpdateIndexRecord(rid, INDEX_STATUS.unindex, action, Mark.class, null);
	}

	@Test
	public void pendingRowsBecomeIndexChanges() {
		long a = user("d_ja", "苹果"), b = user("d_jb", "香蕉");
		task(a, INDEX_ACTION.add);
		task(b, INDEX_ACTION.add);
		task(-4, INDEX_ACTION.add); // 没有这个用户:建索引失败
		job.run();
		assertEquals(1, hits("苹果"));
		assertEquals(1, hits("香蕉"));
		List<Record> rows = Db.find("select * from indexrecord where tableclass=?", Mark.class.getName());
		// Only the -4 row remains, marked as failed; the records for a and b were removed after
		// indexing.
		assertEquals(1, rows.size());
		assertEquals(-4L, rows.get(0).getLong("resourceid").longValue());
		assertEquals(INDEX_STATUS.failure.value(), rows.get(0).getInt("isindex").intValue());

		// 第二轮:失败行 + 修改 a(同一页),删除 b(下一页)
		Db.update("update crm_user set description=? where id=?", "西瓜", a);
		task(a, INDEX_ACTION.edit);
		task(b, INDEX_ACTION.delete);
		job.run();
		// Editing a replaced its old document, so the first word no longer matches and the new one
		// does.
		assertEquals(0, hits("苹果"));
		assertEquals(1, hits("西瓜"));
		assertEquals(0, hits("香蕉"));
		rows = Db.find("select * from indexrecord where tableclass=?", Mark.class.getName());
		assertEquals(1, rows.size());
		assertEquals(INDEX_STATUS.failure.value(), rows.get(0).getInt("isindex").intValue());
	}
}
