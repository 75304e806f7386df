/*
 * Runs SQL built by SqlBean against the b_row table, checking the order of bound values, the rows
 * returned and the matching count queries.
 */
package com.soltetor.core.bean;

import static org.junit.Assert.*;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.soltetor.core.util.DbUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		// SqlUtilsTest 的表 b_row：id 1..25，grp = id % 3
		com.soltetor.core.util.SqlUtilsTest.start();
	}

	@Test
	public void builtSqlRunsWithItsParams() {
		SqlBean sb = new SqlBean();
		sb.setFrom("from b_row");
		sb.addWhereCondition("id > ?", "and", 5);
		sb.addWhereCondition("grp = ?", "and", 1);
		sb.addWhereCondition("id = ?", "or", 2);
		// select values come first though added last
		sb.setSelect("select id, ? as tag", new Object[] { "t" });
		sb.setOrderBy("order by id");
		// The conditions read id > 5 and grp = 1 or id = 2. AND binds tighter, giving ids 7, 10,
		// ..., 25 (seven rows with grp 1) plus id 2, so eight rows with id 2 first.
		assertArrayEquals(new Object[] { "t", 5, 1, 2 }, sb.getParams());
		List<Record> rows = Db.find(sb.getSql(), sb.getParams());
		assertEquals(8, rows.size());
		assertEquals(2, rows.get(0).getInt("id").intValue());
		assertEquals("t", rows.get(7).getStr("tag"));
		// The count query binds only the where values, without the select's "t".
		assertEquals(8, DbUtils.getCount(sb.getCountSql(), sb.getWhereParams()));
	}

	@Test
	public void groupedCountCountsTheGroups() {
		SqlBean sb = new SqlBean();
		sb.setSelect("select grp, count(1) n");
		sb.setFrom("from b_row");
		sb.setWhere("WHERE id <= ?");
		sb.addParam(10);
		// A condition with no placeholder adds no value. grp <> id drops ids 1 and 2, whose id % 3
		// equals the id itself.
		sb.addWhereCondition("grp <> id", "and");
		// ids 3..10
		assertEquals(8, DbUtils.getCount(sb.getCountSql(), sb.getParams()));
		// grouped: one row per group, so the groups are counted
		sb.setGroupBy("group by grp");
		assertEquals(3, Db.find(sb.getSql(), sb.getParams()).size());
		// The count query is requested again after the group by is set. It now gives 3, one for
		// each grp value 0, 1 and 2, instead of the 8 rows.
		sb.setCountSql(null, true);
		assertEquals(3, DbUtils.getCount(sb.getCountSql(), sb.getParams()));
	}
}
