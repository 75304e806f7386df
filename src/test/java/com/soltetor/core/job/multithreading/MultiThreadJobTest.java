/*
 * Loads 25 rows from a scratch table with MultiThreadJob. CRunner records how often each id is
 * handled and which thread names ran. The assertions right after start expect all runners to have
 * finished by the time it returns.
 */
package com.soltetor.core.job.multithreading;

import static org.junit.Assert.*;

import com.jfinal.plugin.activerecord.Db;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import config.TestServer;
import model.QoodOrder;

/**
 * MultiThreadJob 分页分线程，每行只交给一个 Runner。
 */
public class MultiThreadJobTest {

	static final Map<Long, AtomicInteger> SEEN = new ConcurrentHashMap<>();
	static final Set<String> THREADS = ConcurrentHashMap.newKeySet();

	/** QoodOrder 已映射，用它读自己的表 c_job */
	public static class CRunner extends Runner<QoodOrder> {
		@Override
		protected void task() {
			// Each runner handles only the half-open index range it is given within the shared
			// page list.
			for (int i = getStartIndex(); i < getEndIndex(); i++) {
				SEEN.computeIfAbsent(getJobs().get(i).getId(), k -> new AtomicInteger()).incrementAndGet();
			}
			THREADS.add(getName());
		}
	}

	@Test
	public void everyRowGoesToExactlyOneRunner() throws Exception {
		TestServer.start();
		// Dropping first lets the test rerun after an aborted run left the table behind.
		Db.update("drop table if exists c_job");
		Db.update("create table c_job (id bigint primary key)");
		Object[][] rows = new Object[26][];
		for (int i = 0; i < rows.length; i++) rows[i] = new Object[] { i + 1 };
		// A batch size of 26 sends all rows in one batch.
		Db.batch("insert into c_job(id) values(?)", rows, 26);

		// id > 1：25 行，每页 10 行 3 个线程，最后一页 5 行
		new MultiThreadJob(10, 3, "select * from c_job where id > ? order by id", CRunner.class, 1).start();
		assertEquals(25, SEEN.size());
		for (long id = 2; id <= 26; id++) assertEquals("id " + id, 1, SEEN.get(id).get());
		// Three pages of 10, 10 and 5 rows times three threads give nine distinct names, so each
		// page starts its own runners.
		assertEquals(9, THREADS.size());
		Db.update("drop table c_job");
	}
}
