/*
 * Checks DbUtils' table lookup for a model, its parameter merging, and a count query on the
 * running app's database.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import model.QoodOrder;

public class DbUtilsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void countOnTheTableOfAModel() {
		String table = DbUtils.getTableByModel(QoodOrder.class);
		assertEquals("qood_order", table);
		// one level flattened, null kept as a value
		Object[] params = DbUtils.mergeSqlParams(-1, new Object[] { -2, null }, Arrays.asList(-3));
		assertArrayEquals(new Object[] { -1, -2, null, -3 }, params);
		// The four merged values fill the four placeholders; no row has these negative ids, so the
		// count is 0.
		assertEquals(0, DbUtils.getCount("select count(1) from " + table + " where id in (?, ?, ?, ?)", params));
	}
}
