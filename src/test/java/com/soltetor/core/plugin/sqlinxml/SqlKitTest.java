/*
 * Checks the keys under which SqlInXmlPlugin stores the statements of the xml files below the
 * classpath sql folder, and that restarting it reloads them. TestServer.start starts the plugin
 * once. The second test writes a file of its own and restarts the plugin, then deletes the file
 * and restarts it again.
 */
package com.soltetor.core.plugin.sqlinxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jfinal.kit.PathKit;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

/**
 * SqlInXmlPlugin as SystemConfig starts it, over the xml files in target/classes/sql.
 */
public class SqlKitTest {

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
	}

	@Test
	public void keysFromDirectoryGroupSubGroupAndId() {
		assertEquals("select url from crm_res", SqlKit.sql("crmRes.getAllResUrl"));
		// sql/erp/res.xml: directory, group, sub-group, id
		assertEquals("select url from erp_res", SqlKit.sql("erp", "crmRes.system.res.getAllResUrl"));
		// An unknown id and a key looked up under the wrong directory both give null.
		assertNull(SqlKit.sql("crmRes.nothing"));
		assertNull(SqlKit.sql("erp", "crmRes.getAllResUrl"));
	}

	@Test
	public void subGroupWithoutNameTakesTheFileName() throws Exception {
		// The folder sits under the class root the plugin scans, so it has to be deleted
		// afterwards.
		File dir = new File(PathKit.getRootClassPath(), "sql/a_dir");
		SqlInXmlPlugin plugin = new SqlInXmlPlugin();
		try {
			FileUtils.write(new File(dir, "a_items.xml"), "<sqlGroup name=\"a_grp\"><sqlGroup>"
					+ "<sql id=\"one\">select 1</sql></sqlGroup><sql id=\"two\">select 2</sql></sqlGroup>", "UTF-8");
			// Stopping before starting makes the plugin read the folder again, now with the new
			// file.
			plugin.stop();
			plugin.start();
			// The inner sqlGroup has no name and is keyed by the file name with its extension; the
			// two-argument form takes the directory separately, while the one-argument form joins
			// it with a dot.
			assertEquals("select 1", SqlKit.sql("a_dir", "a_grp.a_items.xml.one"));
			assertEquals("select 2", SqlKit.sql("a_dir.a_grp.two"));
		} finally {
			FileUtils.deleteDirectory(dir);
			// The restart after deletion leaves later tests with only the shipped files.
			plugin.start();
		}
		// 重新加载后旧的 key 不再保留
		assertNull(SqlKit.sql("a_dir.a_grp.two"));
		assertEquals("select url from crm_res", SqlKit.sql("crmRes.getAllResUrl"));
	}
}
