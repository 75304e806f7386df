/*
 * Runs SitemapGenerateTaskJob with a fixed site and two entries, appends a third with
 * SitemapGenerator.appendSitemapRecord, and reads back the files written under a temporary web
 * root. PathKit's web root is swapped for each test and restored afterwards, since the generator
 * writes below it. SitemapUtils.getRndPriority is also sampled for its range.
 */
package com.soltetor.core.sitemap;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jfinal.kit.PathKit;
import com.soltetor.core.job.SitemapGenerateTaskJob;
import com.soltetor.core.util.DateUtils;
import com.soltetor.core.util.FileUtils;

public class SitemapGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String webRoot;

	@Before
	public void useTempWebRoot() {
		// Saved so the global PathKit setting can be put back after the test.
		webRoot = PathKit.getWebRootPath();
		PathKit.setWebRootPath(tmp.getRoot().getPath());
	}

	@After
	public void restoreWebRoot() {
		PathKit.setWebRootPath(webRoot);
	}

	/**
	 * Builds an entry with a fixed frequency and date and a random priority.
	 */
	private static SitemapBean bean(String loc) {
		SitemapBean bean = new SitemapBean();
		bean.setLoc(loc);
		bean.setChangefreq("daily");
		bean.setLastmod("2026-01-01");
		bean.setPriority(SitemapUtils.getRndPriority());
		return bean;
	}

	private String read(String path) throws Exception {
		return FileUtils.getInstance().readFileToString(new File(tmp.getRoot(), path));
	}

	@Test
	public void jobWritesSitemapAndIndexThenLaterCallsAppend() throws Exception {
		new SitemapGenerateTaskJob() {
			public String getWebSiteUrl() {
				return "http://example.org";
			}

			public List<SitemapBean> getSitemapBeanList() {
				return Arrays.asList(bean("http://example.org/a"), bean("http://example.org/b"));
			}
		}.run();
		// The append lands in the same sitemap_1.xml the job wrote, which then holds all three
		// entries.
		assertTrue(SitemapGenerator.appendSitemapRecord(Arrays.asList(bean("http://example.org/c")), "http://example.org"));

		String sitemap = read("sitemap/sitemap_1.xml");
		// Splitting on <url> gives one piece more than there are entries: two from the job plus
		// one appended give 4 pieces.
		assertEquals(3, sitemap.split("<url>").length - 1);
		assertTrue(sitemap.contains("<loc>http://example.org/a</loc>") && sitemap.contains("<loc>http://example.org/c</loc>"));
		// cursor.jo holds a serialized Long counting the records written, here 3.
		assertEquals(3L, FileUtils.getInstance().readObject(new File(tmp.getRoot(), "sitemap/cursor.jo")));
		String index = read("sitemap.xml");
		// The index entry for sitemap_1.xml carries today's date as lastmod.
		assertTrue(index, index.contains("<sitemap><loc>http://example.org/sitemap/sitemap_1.xml</loc><lastmod>"
				+ DateUtils.formatyyyyMMdd(new java.util.Date()) + "</lastmod></sitemap>"));
		// The cursor file sits in the sitemap folder but is not listed in the index.
		assertFalse(index.contains("cursor.jo"));
	}

	@Test
	public void randomPriorityStaysWithinRange() {
		// Each of 200 draws must lie between 0.1 and 0.9 inclusive.
		for (int i = 0; i < 200; i++) {
			double p = Double.parseDouble(SitemapUtils.getRndPriority());
			assertTrue(p >= 0.1 && p <= 0.9);
		}
	}
}
