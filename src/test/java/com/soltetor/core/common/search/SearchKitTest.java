/*
 * Builds a Lucene index from crm_user test rows through SearchKit, then checks searching, paging,
 * counting and keyword extraction against it. Doc adapts a row to Searchable and pages rows by id
 * for buildIndex. The static helpers user and word are also used by the index job test. setUp
 * inserts three rows prefixed d_s and creates a fresh temporary index directory, which every
 * search call receives as its last argument.
 */
package com.soltetor.core.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltetor.core.model.BaseModel;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import model.CrmUser;

public class SearchKitTest {

	/** crm_user 行(loginname d_s...)作为 Searchable;description 未读入时不能建索引 */
	public static class Doc implements Searchable {
		long id;
		String loginname, description;

		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
		public String getLoginname() { return loginname; }
		public String getDescription() {
			if (description == null) throw new IllegalStateException("not loaded");
			return description;
		}
		/**
		 * Only loginname is stored and only description is indexed, so the test queries target the
		 * description field.
		 */
		public List<String> storeFields() { return Arrays.asList("loginname"); }
		public List<String> indexFields() { return Arrays.asList("description"); }
		public float boost() { return 1f; }
		public Map<String, String> extendStoreDatas() { return null; }
		public Map<String, String> extendIndexDatas() { return null; }
		public int compareTo(Searchable o) { return Long.compare(id, o.getId()); }

		/**
		 * Returns up to count matching rows with id greater than lastId, in id order, so a caller
		 * can page by passing the last id it saw. With these 3 rows, lastId 0 and count 2, it
		 * returns two rows; passing the second id then returns one.
		 */
		public List<Doc> ListAfter(long lastId, int count) {
			List<Doc> list = new ArrayList<>();
			// The pattern d\_s% escapes the underscore, which LIKE would otherwise treat as any
			// single character, so only names starting with the literal d_s match.
			for (Record r : Db.find("select * from crm_user where loginname like ? and id > ? order by id limit ?", "d\\_s%", lastId, count)) {
				list.add(of(r));
			}
			return list;
		}

		public static Doc of(Record r) {
			Doc d = new Doc();
			d.id = r.getLong("id");
			d.loginname = r.getStr("loginname");
			d.description = r.getStr("description");
			return d;
		}
	}

	/** 只用它的类名作 indexrecord.tableclass */
	public static class Mark extends BaseModel<Mark, Long> {
	}

	/**
	 * Inserts a crm_user row and returns its generated id, read back from the record that Db.save
	 * filled in.
	 */
	public static long user(String name, String description) {
		Record r = new Record().set("loginname", name).set("description", description);
		Db.save("crm_user", r);
		return r.getLong("id");
	}

	public static Query word(String w) {
		return new TermQuery(new Term("description", w));
	}

	static String dir;

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		clean();
		// A new temporary directory per run means the index never starts with documents from an
		// earlier run.
		dir = Files.createTempDirectory("d_search").toString();
		user("d_s1", "苹果");
		user("d_s2", "香蕉");
		user("d_s3", "西瓜");
	}

	@AfterClass
	public static void clean() {
		Db.update("delete from crm_user where loginname like ?", "d\\_s%");
	}

	@Test
	public void buildIndexThenSearchInHitOrder() throws Exception {
		// 3 行,每批 2 行
		assertEquals(3, SearchKit.buildIndex(IndexHolder.init(dir), new Doc(), 2));
		// The index for Doc is expected in a subdirectory of dir named after the class.
		assertTrue(Files.isDirectory(Paths.get(dir, Doc.class.getName())));
		// 香蕉加权排前,命中顺序与 id 顺序相反
		Query q = new BooleanQuery.Builder().add(new BoostQuery(word("香蕉"), 5f), Occur.SHOULD)
				.add(word("苹果"), Occur.SHOULD).build();
		// Both matching rows come back in hit order, with d_s2 first because of its boost of 5,
		// even though d_s1 has the lower id. The SQL fragment selects only the columns read here.
		List<CrmUser> rows = SearchKit.searchResource(Doc.class, q, 0, 10, "select id,loginname", CrmUser.class, dir);
		assertEquals(2, rows.size());
		assertEquals("d_s2", rows.get(0).getStr("loginname"));
		assertEquals("d_s1", rows.get(1).getStr("loginname"));
		// Page 1 with size 1 skips the first hit, so the single result is the second hit, d_s1.
		List<CrmUser> page2 = SearchKit.searchResource(Doc.class, q, 1, 1, "select id,loginname", CrmUser.class, dir);
		assertEquals("d_s1", page2.get(0).getStr("loginname"));
		assertEquals(2, SearchKit.countSearch(Doc.class, q, dir).intValue());
		// 重建替换同 id 的文档,不重复
		SearchKit.buildIndex(IndexHolder.init(dir), new Doc(), 10);
		assertEquals(2, SearchKit.countSearch(Doc.class, q, dir).intValue());
	}

	@Test
	public void keywordsAreDistinctLongWordsUpToMax() {
		// The repeated word appears once, words are joined by '|', and the limit of 2 leaves the
		// third word out.
		assertEquals("苹果|香蕉", SearchKit.getKeywords("苹果和苹果、香蕉与西瓜", 2));
	}
}
