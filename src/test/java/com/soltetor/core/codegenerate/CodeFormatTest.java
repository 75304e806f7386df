/*
 * Writes the same one-line source to a .java file and a .txt file, then runs CodeFormat on each,
 * by File and by path.
 */
package com.soltetor.core.codegenerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void javaFileIsReformattedInPlace() throws Exception {
		String src = "package a_fmt;public class A_Fmt{int x;void f(){if(x>0)x=1;}}";
		File java = tmp.newFile("A_Fmt.java");
		File txt = tmp.newFile("A_Fmt.txt");
		FileUtils.write(java, src, "UTF-8");
		FileUtils.write(txt, src, "UTF-8");
		CodeFormat.me().format(java);
		CodeFormat.me().format(txt);
		CodeFormat.me().format(txt.getPath());
		String out = GenKit.read(java);
		// The .java file is rewritten in place, with spaces around operators, braces added around
		// the if body and eight-space nesting.
		assertTrue(out.contains("public class A_Fmt {") && out.contains("        if (x > 0) {"));
		// Neither call on the .txt file changed it, so a file without the .java suffix is left
		// alone.
		assertEquals(src, GenKit.read(txt));
	}
}
