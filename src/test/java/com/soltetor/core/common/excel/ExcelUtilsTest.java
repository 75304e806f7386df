package com.soltetor.core.common.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

/**
 * ExcelUtils 导出/导入，读回用 jxl。
 */
public class ExcelUtilsTest {

	private static final ExcelUtils U = ExcelUtils.getInstance();

	@BeforeClass
	public static void startApp() throws Exception {
		TestServer.start();
		Db.update("drop table if exists c_excel");
		Db.update("create table c_excel (id int primary key, name varchar(16))");
		Object[][] rows = new Object[150][];
		for (int i = 0; i < rows.length; i++) rows[i] = new Object[] { i + 1, "c_" + (i + 1) };
		Db.batch("insert into c_excel(id, name) values(?, ?)", rows, 150);
	}

	private static Sheet export(TableModel table) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		U.exportExcel(out, table);
		return Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
	}

	private static double num(Sheet s, int col, int row) {
		return ((NumberCell) s.getCell(col, row)).getValue();
	}

	@Test
	public void exportsAList() throws Exception {
		List<Object> list = new ArrayList<>();
		list.add(new Record().set("name", "c_a").set("num", 12).set("amount", new BigDecimal("3.5"))
				.set("day", Timestamp.valueOf("2020-03-04 00:00:00")));
		Map<String, Object> map = new HashMap<>();
		map.put("name", "c_b");
		map.put("num", 7);
		list.add(map);
		TableModel table = new TableModel();
		table.setTitle("c_list");
		table.addCol(new ColModel("name", "名称"));
		table.addCol(new ColModel("num", "Num"));
		table.addCol(new ColModel("amount", "Amount", 12));
		table.addCol(new ColModel("day", "Day", 0, "yyyy-MM-dd", null));
		table.addCol(new ColModel("name,num", "Both", 0, null, datas -> datas[0] + "-" + datas[1]));
		table.setDatalist(list);

		Sheet s = export(table);
		assertEquals("c_list1", s.getName());
		assertEquals(3, s.getRows());
		assertEquals("名称", s.getCell(0, 0).getContents());
		assertEquals("Both", s.getCell(4, 0).getContents());
		assertEquals("c_a", s.getCell(0, 1).getContents());
		assertEquals(12, num(s, 1, 1), 0);
		assertEquals(3.5, num(s, 2, 1), 0);
		assertEquals("2020-03-04", s.getCell(3, 1).getContents());
		assertEquals("c_a-12", s.getCell(4, 1).getContents());
		// 缺的值写空单元格
		assertEquals(7, num(s, 1, 2), 0);
		assertEquals("", s.getCell(2, 2).getContents());
		assertEquals("", s.getCell(3, 2).getContents());
		assertEquals("c_b-7", s.getCell(4, 2).getContents());
	}

	@Test
	public void exportsEveryPageOfAQuery() throws Exception {
		TableModel table = new TableModel();
		table.setTitle("c_paged");
		table.addCol(new ColModel("id", "Id"));
		table.addCol(new ColModel("name", "Name"));
		table.setPaging("select id, name", "from c_excel where id > ? order by id", new Object[] { 0 });

		Sheet s = export(table);
		assertEquals(151, s.getRows());
		for (int r = 1; r <= 150; r++) assertEquals(r, num(s, 0, r), 0);
		assertEquals("c_150", s.getCell(1, 150).getContents());
	}

	@Test
	public void importsByPathFileAndStream() throws Exception {
		File f = File.createTempFile("c_import", ".xls");
		f.deleteOnExit();
		Map<String, Object> row = new HashMap<>();
		row.put("name", "c_x");
		row.put("serial", 43831);
		List<Object> list = new ArrayList<>();
		list.add(row);
		TableModel table = new TableModel();
		table.setTitle("c_in");
		table.addCol(new ColModel("name", "Name"));
		table.addCol(new ColModel("serial", "Serial"));
		table.setDatalist(list);
		U.exportExcel(new FileOutputStream(f), table);

		for (ExcelBean eb : new ExcelBean[] { U.getExcelWorkbook(f.getPath()), U.getExcelWorkbook(f),
				U.getExcelWorkbook(new FileInputStream(f)) }) {
			Map<String, String> data = U.getExcelData(eb, 0);
			assertEquals(4, data.size());
			assertEquals("Serial", data.get("1,0"));
			assertEquals("c_x", data.get("0,1"));
			assertEquals("2020-01-01", U.num2DateString(data.get("1,1")));
		}
		assertEquals("1900-01-01", U.num2DateString("c_bad"));
		assertNull(U.getExcelWorkbook((String) null));
	}
}
