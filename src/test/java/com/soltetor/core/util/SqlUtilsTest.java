/*
 * Runs SqlUtils output against a 25-row table of its own in the test server's database, so each
 * generated statement is judged by the rows it returns rather than by its text. Paging, keyed
 * paging, $n parameters, count queries, added conditions and the role intersection each get a
 * test. The ids helper turns a result into a space-separated id list to keep the asserts short.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.soltetor.core.common.kit.ModelKit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

public class SqlUtilsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// 自己的表：id 1..25，grp = id % 3
		Db.update("create table if not exists b_row(id int primary key, grp int, name varchar(20))");
		Db.update("delete from b_row");
		// With grp = id % 3, grp 1 holds 9 rows and grp 1 or 2 holds 17 rows, which the expected
		// results below rely on.
		for (int i = 1; i <= 25; i++) Db.update("insert into b_row values(?, ?, ?)", i, i % 3, "b" + i);
	}

	private static String ids(String sql, Object... params) {
		StringBuilder sb = new StringBuilder();
		for (Record r : Db.find(sql, params)) sb.append(r.getInt("id")).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Pages start at 1: page 2 of size 3 skips the first 3 rows of grp 1, leaving 10 13 16.
	 */
	@Test
	public void pagingSql() {
		// grp 1: 1 4 7 10 13 16 19 22 25
		assertEquals("10 13 16", ids(SqlUtils.getPaginSql("select id from b_row where grp = ? order by id", 2, 3), 1));
		// waterfall: one row more when a next page exists
		assertEquals("10 13 16 19", ids(SqlUtils.getPaginSql("select id", "from b_row where grp = ? order by id", 2, 3, true), 1));
		// Page 3 is the last page of the 9 rows, so no extra row is added. Page 2 above got a
		// fourth row, 19, because a next page exists.
		assertEquals("19 22 25", ids(SqlUtils.getPaginSql("select id", "from b_row where grp = ? order by id", 3, 3, true), 1));
		// a from in the select list stays there
		String sql = SqlUtils.getPaginSql("select id, (select max(id) FROM b_row) m from b_row where id > ? order by id", 2, 2);
		// Page 2 of size 2 over ids 21 to 25 is 23 and 24, and the subquery still sees the whole
		// table, so m is 25.
		List<Record> rows = Db.find(sql, 20);
		assertEquals(23, rows.get(0).getInt("id").intValue());
		assertEquals(25, rows.get(1).getInt("m").intValue());
		// fromid is no from
		assertEquals("10 13 16", ids(SqlUtils.getPaginSql("select id, name fromid from b_row where grp = ? order by id", 2, 3), 1));
	}

	@Test
	public void efficientPagingBothWays() {
		// Rows with grp 1 or 2 are the ids not divisible by 3: 1 2 4 5 7 8 10 11 13 14 and so on.
		String sql = "select id from b_row WHERE grp = 1 or grp = 2";
		// With both bounds at 10, false,true gives the 3 ids above 10 and false,false the 3 ids
		// below it, both ascending. With the first flag true the sides swap and the order turns
		// descending, giving 8 7 5 and 14 13 11.
		assertEquals("11 13 14", ids(SqlUtils.getEfficientPaginSql(sql, "id", false, true, 10, 10, 3)));
		assertEquals("5 7 8", ids(SqlUtils.getEfficientPaginSql(sql, "id", false, false, 10, 10, 3)));
		assertEquals("8 7 5", ids(SqlUtils.getEfficientPaginSql(sql, "id", true, true, 10, 10, 3)));
		assertEquals("14 13 11", ids(SqlUtils.getEfficientPaginSql(sql, "id", true, false, 10, 10, 3)));
		// Only 24 and 25 lie above 23, so a page of 5 returns 2 rows.
		assertEquals("24 25", ids(SqlUtils.getEfficientPaginSql("select id from b_row", "id", false, true, 1, 23, 5)));
	}

	@Test
	public void placeholdersAndParamsRun() {
		// One column, operator and ? term per count, joined by commas.
		assertEquals("id=?,id=?", SqlUtils.getPlaceholder("id", "=", 2));
		// $n: arrays and collections become ?,?, all values are bound in order
		List<Object> ids = ModelKit.findAttr("select id from b_row where id in ($1) and grp <> ? and name in ($3) order by id", "id",
				Arrays.asList(4, 5, 6, 7), 0, new Object[] { "b4", "b5", "b6" });
		// $1 becomes four ?, the plain ? takes 0 and $3 takes three more, bound as 4 5 6 7 0 b4 b5
		// b6. Id 6 has grp 0 and drops out, leaving 4 and 5.
		assertEquals(Arrays.asList(4, 5), ids);
		// other values are put in as text
		assertEquals("order by id", SqlUtils.getParamSql("order by $1", "id"));
		// $10 is read as one number and takes the tenth value, x, instead of being $1 followed by
		// 0.
		assertEquals("x-1", SqlUtils.getParamSql("$10-$1", 1, 2, 3, 4, 5, 6, 7, 8, 9, "x"));
	}

	@Test
	public void countSqlAndConditions() {
		// The count ignores the order by and the limit, so it gives all 9 grp 1 rows, not the 3
		// rows of the limit.
		String count = SqlUtils.getCountSql("select id, name from b_row where grp = ? order by id limit 2, 3");
		assertEquals(9, DbUtils.getCount(count, 1));
		// subqueries in the select list and the where clause stay whole
		count = SqlUtils.getCountSql("select (select max(id) from b_row) m from b_row where id in (select id from b_row where grp = ?)");
		assertEquals(9, DbUtils.getCount(count, 1));
		StringBuffer upper = new StringBuffer("select id from b_row WHERE grp = ?");
		// The existing upper-case WHERE is recognised, so the condition is joined with and instead
		// of opening a second where: grp 1 and id > 10 counts 13 16 19 22 25.
		SqlUtils.addSqlCondition(upper, "id > ?", "and");
		assertEquals(5, DbUtils.getCount(SqlUtils.getCountSql(upper.toString()), 1, 10));
		StringBuffer sql = new StringBuffer("select id from b_row");
		SqlUtils.addSqlCondition(sql, "grp = ?", "and");
		SqlUtils.addSqlCondition(sql, "id > ?", "and");
		SqlUtils.addSqlCondition(sql, "id = ?", "or");
		// The first call opens the where clause. With parameters 1, 10, 2 this reads grp 1 and id
		// > 10, or id 2; and binds first, so 5 rows plus id 2 gives 6.
		assertEquals(6, DbUtils.getCount(SqlUtils.getCountSql(sql.toString()), 1, 10, 2));
	}

	@Test
	public void allowSthForRole() {
		Integer[] allow = { 1, 2 };
		// The stored list is intersected with the allowed ids, so 1,3 against 1,2 leaves 1.
		assertEquals(new HashSet<>(Arrays.asList(1)), SqlUtils.getAllowSthForRole("1,3", allow));
		// A blank list yields every allowed id.
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), SqlUtils.getAllowSthForRole(" ", allow));
		// An empty allowed array yields null, not an empty set.
		assertNull(SqlUtils.getAllowSthForRole("1", new Integer[0]));
	}
}
