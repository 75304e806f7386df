/*
 * Reads one temporary properties file through each getPropertyMap overload, then checks the
 * key-based cache. A cache hit ignores the file argument, and saveProperties under the same key
 * makes the next read show the new value.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsEveryFormAndCachesByKey() throws Exception {
		File f = tmp.newFile("a.properties");
		FileUtils.getInstance().writeFile(f, "k=v\n");
		assertEquals("v", PropertiesUtils.getPropertyMap(f).get("k"));
		assertEquals("v", PropertiesUtils.getPropertyMap(f.getPath()).get("k"));
		assertEquals("v", PropertiesUtils.getPropertyMap(new FileInputStream(f)).get("k"));
		assertEquals("v", PropertiesUtils.getPropertyMap(f.toURI().toURL()).get("k"));
		// A missing file gives null, not an empty map.
		assertNull(PropertiesUtils.getPropertyMap(new File(tmp.getRoot(), "none")));

		// 缓存按 key 命中，不再读文件；保存后按路径清除
		String key = f.getPath();
		Map<String, String> cached = PropertiesUtils.getPropertyMap(f, key);
		// The same map instance comes back even though this file does not exist, so a hit on the
		// key is served before any read.
		assertSame(cached, PropertiesUtils.getPropertyMap(new File(tmp.getRoot(), "none"), key));
		Map<String, String> changed = new HashMap<String, String>();
		changed.put("k", "w");
		PropertiesUtils.saveProperties(changed, key);
		assertEquals("w", PropertiesUtils.getPropertyMap(f, key).get("k"));
		// The cache outlives this test, so the entry is dropped to keep it from reaching other
		// tests.
		PropertiesUtils.clearCache(key);
	}
}
