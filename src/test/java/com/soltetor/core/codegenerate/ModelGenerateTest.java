/*
 * Generates a model source from a class's declared fields and checks the filled template: package,
 * description, one getter and setter per field, no leftover placeholders, and a clean compile. It
 * then checks that the source printed to standard output starts with the same text as the file.
 */
package com.soltetor.core.codegenerate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelGenerateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The model handed in by the caller. */
	@SuppressWarnings("serial")
	public static class A_Item extends Model<A_Item> {
		/**
		 * Only the declared fields' names and types are used; the generated accessors go through
		 * Model's get and set by field name.
		 */
		private String title;
		private Integer amount;
	}

	@Test
	public void templatesFilledPerDeclaredField() throws Exception {
		new ModelGenerate().generate(tmp.getRoot().getPath(), "a_desc", A_Item.class);
		File file = new File(tmp.getRoot(), "A_Item.java");
		String src = GenKit.read(file);
		// The package is A_Item's own, and a_desc appears in the class comment.
		assertTrue(src.startsWith("package com.soltetor.core.codegenerate;") && src.contains(" * a_desc"));
		assertTrue(src.contains("public class A_Item extends Model<A_Item> {"));
		assertTrue(src.contains("private String title;") && src.contains("public Integer getAmount() {"));
		assertTrue(src.contains("set(\"title\", title);") && src.contains("return get(\"amount\");"));
		assertFalse(src.contains("${") || src.contains("//todo"));
		assertNotNull(GenKit.compile(tmp.newFolder("out"), file));

		// src 为 null 时只打印
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is swapped for an autoflushing buffer and restored in finally even if
		// generate throws, so later tests print normally.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			new ModelGenerate().generate(null, "a_desc", A_Item.class);
		} finally {
			System.setOut(out);
		}
		// startsWith rather than equals allows output after the source.
		assertTrue(buf.toString("UTF-8").startsWith(src));
	}

	@Test
	public void appModelWithADateFieldCompiles() throws Exception {
		// A real model with a Date field must also compile, which checks the import the template
		// emits for that type.
		new ModelGenerate().generate(tmp.getRoot().getPath(), "用户", model.CrmUser.class);
		assertNotNull(GenKit.compile(tmp.newFolder("out"), new File(tmp.getRoot(), "CrmUser.java")));
	}
}
