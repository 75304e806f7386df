/*
 * Exports TableModels to .xls with ExcelUtils and reads them back with jxl, covering list data, a
 * paged query and import. Setup fills c_excel with 150 rows, ids 1 to 150 named c_1 to c_150, so
 * the query export is checked across all of them. The import test writes an export to a temp file
 * and loads it by path, by File and by stream.
 */
package com.soltetor.core.common.excel;

import static org.junit.Assert.*;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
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
		// Dropping the table first lets the class run again on a database left by an earlier run.
		Db.update("drop table if exists c_excel");
		Db.update("create table c_excel (id int primary key, name varchar(16))");
		Object[][] rows = new Object[150][];
		for (int i = 0; i < rows.length; i++) rows[i] = new Object[] { i + 1, "c_" + (i + 1) };
		// All 150 rows go in a single batch of size 150.
		Db.batch("insert into c_excel(id, name) values(?, ?)", rows, 150);
	}

	private static byte[] export(TableModel table) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		U.exportExcel(out, table);
		return out.toByteArray();
	}

	private static Sheet read(TableModel table) throws Exception {
		return Workbook.getWorkbook(new ByteArrayInputStream(export(table))).getSheet(0);
	}

	private static double num(Sheet s, int col, int row) {
		// Cells written as numbers are read as NumberCell; a text cell here would fail the cast.
		return ((NumberCell) s.getCell(col, row)).getValue();
	}

	@Test
	public void exportsAList() throws Exception {
		TableModel table = new TableModel();
		table.setTitle("c_list");
		table.addCol(new ColModel("name", "名称"));
		table.addCol(new ColModel("num", "Num"));
		table.addCol(new ColModel("amount", "Amount", 12));
		table.addCol(new ColModel("day", "Day", 0, "yyyy-MM-dd", null));
		// A comma-joined key passes both values to the lambda in that order, giving "c_a-12" for
		// the first row.
		table.addCol(new ColModel("name,num", "Both", 0, null, datas -> datas[0] + "-" + datas[1]));
		// Record 与 Map 行；第二行缺的值写空单元格，超出 int 的整数不截断
		table.setDatalist(Arrays.asList(new Record().set("name", "c_a").set("num", 12).set("amount", new BigDecimal("3.5"))
				.set("day", Timestamp.valueOf("2020-03-04 00:00:00")), new Record().set("name", "c_b").set("num", 12345678901L).getColumns()));

		Sheet s = read(table);
		// The sheet is named after the title with 1 appended.
		assertEquals("c_list1", s.getName());
		// One header row plus two data rows.
		assertEquals(3, s.getRows());
		assertEquals("名称", s.getCell(0, 0).getContents());
		assertEquals(12, num(s, 1, 1), 0);
		assertEquals(3.5, num(s, 2, 1), 0);
		assertEquals("2020-03-04", s.getCell(3, 1).getContents());
		assertEquals("c_a-12", s.getCell(4, 1).getContents());
		// 12345678901 stays whole in a number cell, though it is past the int range.
		assertEquals(12345678901d, num(s, 1, 2), 0);
		assertEquals("", s.getCell(3, 2).getContents());
		assertEquals("c_b-12345678901", s.getCell(4, 2).getContents());
	}

	@Test
	public void exportsEveryPageOfAQuery() throws Exception {
		TableModel table = new TableModel();
		table.addCol(new ColModel("id", "Id"));
		table.addCol(new ColModel("name", "Name"));
		// The select and from parts are passed separately with one bound value; id > 0 matches all
		// 150 rows.
		table.setPaging("select id, name", "from c_excel where id > ? order by id", new Object[] { 0 });

		Sheet s = read(table);
		// 150 data rows in id order plus the header row.
		assertEquals(151, s.getRows());
		for (int r = 1; r <= 150; r++) assertEquals(r, num(s, 0, r), 0);
		assertEquals("c_150", s.getCell(1, 150).getContents());
	}

	@Test
	public void importsByPathFileAndStream() throws Exception {
		TableModel table = new TableModel();
		table.addCol(new ColModel("name", "Name"));
		table.addCol(new ColModel("serial", "Serial"));
		// 43831 is written as a plain number and read back later as an Excel day count.
		table.setDatalist(Collections.singletonList(new Record().set("name", "c_x").set("serial", 43831)));
		File f = File.createTempFile("c_import", ".xls");
		f.deleteOnExit();
		Files.write(f.toPath(), export(table));

		for (ExcelBean eb : new ExcelBean[] { U.getExcelWorkbook(f.getPath()), U.getExcelWorkbook(f),
				U.getExcelWorkbook(new FileInputStream(f)) }) {
			Map<String, String> data = U.getExcelData(eb, 0);
			// Two columns by two rows give four cells keyed "column,row"; "1,0" is the Serial
			// header, and "0,1" is the first data name.
			assertEquals(4, data.size());
			assertEquals("Serial", data.get("1,0"));
			assertEquals("c_x", data.get("0,1"));
			// 43831 as an Excel day count is 2020-01-01.
			assertEquals("2020-01-01", U.num2DateString(data.get("1,1")));
		}
		// Text that isn't a number falls back to 1900-01-01.
		assertEquals("1900-01-01", U.num2DateString("c_bad"));
	}
}
