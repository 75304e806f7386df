/*
 * Generates R.java with one nested interface per model, compiles it, and reads its constants by
 * reflection: table name, column-name constants, field count and the all array.
 */
package com.soltetor.core.codegenerate;

import static org.junit.Assert.assertEquals;

import com.jfinal.plugin.activerecord.Model;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.TestServer;
import model.CrmLog;
import model.CrmUser;

public class AutoCreatedEntityPropertyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
	}

	@Test
	public void rHasAnInterfacePerModel() throws Exception {
		File pkg = tmp.newFolder("a_r");
		AutoCreatedEntityProperty.me().created(Arrays.<Class<? extends Model<?>>>asList(CrmUser.class, CrmLog.class),
				GenKit.dirArg(tmp.getRoot()), "a_r");
		ClassLoader cl = GenKit.compile(tmp.newFolder("out"), new File(pkg, "R.java"));
		Class<?> user = cl.loadClass("a_r.R$CrmUser");
		assertEquals("crm_user", user.getField("tableName").get(null));
		assertEquals("loginname", user.getField("loginname").get(null));
		// fieldSize and the length of all agree, both 8 for CrmUser.
		assertEquals(8, user.getField("fieldSize").get(null));
		assertEquals(8, ((String[]) user.getField("all").get(null)).length);
		// A column named from still becomes a constant holding its own name.
		assertEquals("from", cl.loadClass("a_r.R$CrmLog").getField("from").get(null));
	}
}
