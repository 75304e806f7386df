/*
 * Runs CreatedEntityProperty over copies of four models. It checks that an abstract Base class is
 * written per model into a_base, with typed getters, setters and a FIELD interface, and that each
 * model source is rewritten to extend it. CrmUser is mapped to UserModel as its base, and crm_log
 * is excluded by table name. The closing compile shows the rewritten models and generated bases
 * fit together.
 */
package com.soltetor.core.codegenerate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Model;
import com.soltetor.core.model.BaseModel;
import com.soltetor.core.model.UserModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.TestServer;
import model.CrmLog;
import model.CrmUser;
import model.QoodOrder;
import model.QoodUser;

public class CreatedEntityPropertyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
	}

	@Test
	public void baseClassWrittenAndModelExtendsIt() throws Exception {
		File model = tmp.newFolder("model");
		File pkg = tmp.newFolder("a_base");
		FileUtils.copyFileToDirectory(new File("src/main/java/model/CrmUser.java"), model);
		// QoodOrder 的副本，去掉注释后 BaseModel 只出现在 import 与 extends 中
		File order = new File(model, "QoodOrder.java");
		FileUtils.write(order, GenKit.read(new File("src/main/java/model/QoodOrder.java"))
				.replaceAll("(?s)/\\*\\*.*\\*/", ""), "UTF-8");
		// 已导入 Base 类的模型：多余的 BaseModel import 被删掉
		File qoodUser = new File(model, "QoodUser.java");
		FileUtils.write(qoodUser, "package model;\nimport a_base.BaseQoodUser;\nimport com.soltetor.core.model.BaseModel;\n"
				+ "public class QoodUser extends BaseModel<QoodUser, Long> {\n}\n", "UTF-8");
		// Only CrmUser is mapped, and its Base class then extends UserModel.
		Map<Class<? extends Model<?>>, Class<? extends BaseModel>> bases = new HashMap<Class<? extends Model<?>>, Class<? extends BaseModel>>();
		bases.put(CrmUser.class, UserModel.class);
		CreatedEntityProperty.me().created(Arrays.<Class<? extends Model<?>>>asList(CrmUser.class, QoodOrder.class,
				QoodUser.class, CrmLog.class), GenKit.dirArg(tmp.getRoot()), "a_base", bases, new String[] { "crm_log" });

		String user = GenKit.read(new File(pkg, "BaseCrmUser.java"));
		assertTrue(user.contains("public abstract class BaseCrmUser<M extends Model<M>,PK> extends UserModel<M,PK>{"));
		// Getters return the column's Java type, such as Integer for status, and read through getT
		// by column name.
		assertTrue(user.contains("public Integer getStatus(){") && user.contains("return getT(\"loginname\");"));
		assertTrue(user.contains("public BaseCrmUser setCreatetime(java.util.Date createtime){"));
		assertTrue(user.contains("public interface FIELD {") && user.contains("String id = \"id\";"));
		// id appears as a FIELD constant but gets no getId accessor.
		assertFalse(user.contains("getId()"));
		assertFalse(new File(pkg, "BaseCrmLog.java").exists());

		String src = GenKit.read(order);
		assertTrue(src.contains("import a_base.BaseQoodOrder;"));
		assertTrue(src.contains("public class QoodOrder extends BaseQoodOrder<QoodOrder, Long>"));
		// Once a model extends its Base class, the BaseModel import is dropped, including for
		// QoodUser, which already imported its base.
		assertFalse(src.contains("BaseModel"));
		assertFalse(GenKit.read(qoodUser).contains("BaseModel"));
		// Compiling all five together checks that the rewritten models and the generated Base
		// classes agree on type parameters and imports.
		assertNotNull(GenKit.compile(tmp.newFolder("out"), order, qoodUser, new File(pkg, "BaseQoodOrder.java"),
				new File(pkg, "BaseQoodUser.java"), new File(pkg, "BaseCrmUser.java")));
	}
}
