/*
 * Generates Q.java from the SQL map that SqlInXmlPlugin loads, compiles it and reads the constants
 * back. Each key is split on dots into nested interfaces: erp.crmRes.system.res.getAllResUrl
 * becomes field getAllResUrl of Q$erp$crmRes$system$res. A second test checks that nothing is
 * written when the plugin is absent.
 */
package com.soltetor.core.codegenerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jfinal.plugin.IPlugin;
import com.soltetor.core.common.kit.JFinalKit;
import com.soltetor.core.plugin.sqlinxml.SqlInXmlPlugin;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.TestServer;

public class SqlKeyGenerateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void qHoldsTheSqlUnderNestedInterfaces() throws Exception {
		File pkg = tmp.newFolder("a_q", "gen");
		// 引号、反斜杠与只以换行隔开的词；第二次生成不重复常量
		Field f = SqlKit.class.getDeclaredField("sqlMap");
		f.setAccessible(true);
		Map<String, String> sqlMap = (Map<String, String>) f.get(null);
		sqlMap.put("a_q.quoted", "select '\"\\' as\nv");
		try {
			SqlKeyGenerate.me().generateSql(GenKit.dirArg(tmp.getRoot()), "a_q.gen");
			SqlKeyGenerate.me().generateSql(GenKit.dirArg(tmp.getRoot()), "a_q.gen");
		} finally {
			sqlMap.remove("a_q.quoted");
		}
		ClassLoader cl = GenKit.compile(tmp.newFolder("out"), new File(pkg, "Q.java"));
		// The newline becomes a single space, while the quote, double quote and backslash survive
		// escaping.
		assertEquals("select '\"\\' as v", cl.loadClass("a_q.gen.Q$a_q").getField("quoted").get(null));
		assertEquals(SqlKit.sql("crmRes.getAllResUrl"),
				cl.loadClass("a_q.gen.Q$crmRes").getField("getAllResUrl").get(null));
		assertEquals(SqlKit.sql("erp.crmRes.system.res.getAllResUrl"),
				cl.loadClass("a_q.gen.Q$erp$crmRes$system$res").getField("getAllResUrl").get(null));
	}

	@Test
	public void nothingWrittenWithoutThePlugin() throws Exception {
		File pkg = tmp.newFolder("a_q");
		List<IPlugin> plugins = JFinalKit.getPlugins().getPluginList();
		int i = 0;
		// Finds the plugin's position so it can go back at the same index; without the plugin the
		// loop ends in IndexOutOfBoundsException.
		while (!(plugins.get(i) instanceof SqlInXmlPlugin)) {
			i++;
		}
		// The plugin is removed from the live list, so the generator runs with no SQL plugin;
		// finally puts it back for later tests.
		IPlugin plugin = plugins.remove(i);
		try {
			SqlKeyGenerate.me().generateSql(GenKit.dirArg(tmp.getRoot()), "a_q");
		} finally {
			plugins.add(i, plugin);
		}
		assertFalse(new File(pkg, "Q.java").exists());
	}
}
