/*
 * Checks IndexKit's indexrecord bookkeeping for rows tagged with the Mark class, and the
 * first-letter bucket it takes from titles. clean runs before and after the class: it starts the
 * server and clears Mark's rows, so each run starts and ends with none.
 */
package com.soltetor.core.common.search;

import static com.soltetor.core.common.search.IndexKit.getFirstwordIndexFromTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltetor.core.common.search.IndexKit.INDEX_ACTION;
import com.soltetor.core.common.search.IndexKit.INDEX_STATUS;
import com.soltetor.core.common.search.SearchKitTest.Mark;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

public class IndexKitTest {
	/**
	 * A long record id beyond the int range, shared by every call in the first test.
	 */
	static final long RID = 9000000000004L;

	@BeforeClass
	@AfterClass
	public static void clean() throws Exception {
		TestServer.start();
		Db.update("delete from indexrecord where tableclass=?", Mark.class.getName());
	}

	static List<Record> rows() {
		return Db.find("select * from indexrecord where tableclass=? order by id", Mark.class.getName());
	}

	@Test
	public void pendingRowIsReusedThenDeleted() {
		assertTrue(IndexKit.addOrUpdateIndexRecord(RID, INDEX_STATUS.unindex, INDEX_ACTION.add, Mark.class, null));
		// While the first row is still unindexed, a second call for the same record updates that
		// row, so one row remains and holds the newer action.
		assertTrue(IndexKit.addOrUpdateIndexRecord(RID, INDEX_STATUS.unindex, INDEX_ACTION.edit, Mark.class, null));
		List<Record> rows = rows();
		assertEquals(1, rows.size());
		assertEquals(INDEX_ACTION.edit.value(), rows.get(0).getInt("operation").intValue());
		// 已索引的行不再复用
		long first = rows.get(0).getLong("id");
		Db.update("update indexrecord set isindex=? where id=?", INDEX_STATUS.indexed.value(), first);
		// Once that row is marked indexed, a new call inserts a second row instead of reusing it.
		IndexKit.addOrUpdateIndexRecord(RID, INDEX_STATUS.unindex, INDEX_ACTION.delete, Mark.class, null);
		assertEquals(2, rows().size());

		// With false the value is a row id, so only the first row is removed. With true it is the
		// record id, so every remaining row for RID is removed. A repeat then finds nothing and
		// returns false.
		assertTrue(IndexKit.deleteIndexRecord(new Object[] { first }, false));
		assertEquals(1, rows().size());
		assertTrue(IndexKit.deleteIndexRecord(new Object[] { RID }, true));
		assertEquals(0, rows().size());
		assertFalse(IndexKit.deleteIndexRecord(new Object[] { RID }, true));
	}

	@Test
	public void firstWordBuckets() {
		assertEquals("Z", getFirstwordIndexFromTitle("中文"));
		// Leading spaces are skipped and a Latin letter is upper-cased.
		assertEquals("A", getFirstwordIndexFromTitle("  abc"));
		// Digits share the bucket 0-9, other symbols the bucket symbol, and a blank title gives an
		// empty string.
		assertEquals("0-9", getFirstwordIndexFromTitle("3D"));
		assertEquals("symbol", getFirstwordIndexFromTitle("#x"));
		assertEquals("", getFirstwordIndexFromTitle(" "));
	}
}
