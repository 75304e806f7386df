/*
 * Writes small text files under a temporary folder, zips them through each createZip overload, and
 * checks each archive by unzipping it into a fresh folder and reading a file back. Further tests
 * cover a nested folder, false results for missing or blank inputs, and an entry whose name points
 * outside the target folder.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String dir, String name, String text) throws Exception {
		// dir may contain a slash, so "src/sub" puts the file one folder deeper under the same
		// src.
		File f = new File(tmp.getRoot(), dir + "/" + name);
		FileUtils.getInstance().writeFile(f, text);
		return f;
	}

	/** 解压后读取文件内容 */
	private String unzipped(String zip, String name) throws Exception {
		// A new folder for each call keeps files from earlier extractions from being read by
		// mistake.
		File out = tmp.newFolder();
		assertTrue(ZipUtils.unZip(zip, out.getPath()));
		return FileUtils.getInstance().readFileToString(new File(out, name));
	}

	@Test
	public void everyFormRoundTripsNamesAndBytes() throws Exception {
		File a = file("src", "中文.txt", "内容 a");
		File b = file("src", "b.txt", "b");
		String zip = tmp.getRoot() + "/x.zip";
		// 条目名以 gb2312 写入
		assertTrue(ZipUtils.createZip(zip, new String[] { a.getPath(), b.getPath() }));
		try (ZipFile z = new ZipFile(zip, Charset.forName("gb2312"))) {
			assertNotNull(z.getEntry("中文.txt"));
		}
		assertEquals("内容 a", unzipped(zip, "中文.txt"));
		// Each call overwrites the same zip path, so every check reads only the archive just made.
		assertTrue(ZipUtils.createZip(zip, Arrays.asList(a.getPath(), b.getPath())));
		assertEquals("b", unzipped(zip, "b.txt"));
		assertTrue(ZipUtils.createZip(zip, Arrays.asList(a, b)));
		assertEquals("内容 a", unzipped(zip, "中文.txt"));
		// A folder path zips the folder's files under names relative to it, so b.txt sits at the
		// top level.
		assertTrue(ZipUtils.createZip(zip, a.getParent()));
		assertEquals("b", unzipped(zip, "b.txt"));
		// A single stream becomes one entry under the given name.
		assertTrue(ZipUtils.createZip(zip, "流.txt", new ByteArrayInputStream("s".getBytes())));
		assertEquals("s", unzipped(zip, "流.txt"));
	}

	@Test
	public void folderWithSubfolderKeepsItsFiles() throws Exception {
		File a = file("src", "a.txt", "a");
		file("src/sub", "b.txt", "b");
		String zip = tmp.getRoot() + "/x.zip";
		assertTrue(ZipUtils.createZip(zip, a.getParent()));
		// The sub folder stays in the entry name as a path prefix.
		assertEquals("b", unzipped(zip, "sub/b.txt"));
		assertEquals("a", unzipped(zip, "a.txt"));
	}

	@Test
	public void missingFilesAndBlankPathsGiveFalse() throws Exception {
		File a = file("src", "a.txt", "a");
		String zip = tmp.getRoot() + "/x.zip";
		// One missing file makes the whole call fail.
		assertFalse(ZipUtils.createZip(zip, new File[] { a, new File(tmp.getRoot(), "none") }));
		assertFalse(ZipUtils.createZip(zip, tmp.getRoot() + "/none"));
		// A blank zip path, an empty array, a missing archive and an empty target path all give
		// false.
		assertFalse(ZipUtils.createZip(" ", new File[] { a }));
		assertFalse(ZipUtils.createZip(zip, new String[0]));
		assertFalse(ZipUtils.unZip(zip + ".none", tmp.getRoot().getPath()));
		assertFalse(ZipUtils.unZip(zip, ""));
		try {
			// A list holding something other than String or File throws instead of returning
			// false.
			ZipUtils.createZip(zip, Arrays.asList(1));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void entryClimbingOutOfTargetIsSkipped() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name leads one level above the folder it is extracted into.
			out.putNextEntry(new ZipEntry("../x"));
			out.write('x');
			out.putNextEntry(new ZipEntry("d/ok.txt"));
			out.write('o');
		}
		// 目标文件夹在 tmp 下，"../x" 会落到 tmp 里
		assertEquals("o", unzipped(zip.getPath(), "d/ok.txt"));
		// The climbing entry is skipped, while d/ok.txt in the same archive is still extracted.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
