/*
 * Exercises EntryData and ExecutionSQL against the database, using two models made once for the
 * class: ed_sale and its sub-model ed_big. Rows travel as DataEntrys, maps from uuid to property
 * values. They go through insert, query, update, sqlQuery and delete, then out to .xls sheets read
 * back with POI, and into a table that gathers a model's rows with its sub-models' rows. The tests
 * share these tables, so row counts are read from the database where they matter.
 */
package com.norrito.platform.model.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.common.DataType;
import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.globalization.LocaleType;
import com.norrito.platform.model.ModelBean;
import com.norrito.platform.model.ModelPropertyBean;
import com.norrito.platform.model.TableModel;
import com.norrito.platform.model.TableModelTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

public class EntryDataTest {

	/**
	 * Holds a quote, a colon, a backslash, a question mark and CR LF, and must come back from the
	 * database unchanged.
	 */
	static final String TEXT = "it's 10:30 in C:\\data?\r\nnext line?";

	/**
	 * Runs once before any test; no test drops the models, so rows added by one test are seen by
	 * the others.
	 */
	@BeforeClass
	public static void models() throws Exception {
		TableModelTest.addModel("ed_sale", TableModel.getRootModel().getRefname());
		addProperty("ed_sale", "ed_title", DataType.STRING, "标题");
		addProperty("ed_sale", "ed_qty", DataType.INTEGER, "数量");
		addProperty("ed_sale", "ed_paid", DataType.BOOLEAN, "已付");
		// a virtual property has no column to query or export
		TableModel.addProperty(TableModelTest.model("ed_sale"),
				TableModelTest.property("ed_memo", DataType.STRING, false, null, false, true), LocaleType.CHINA, "备注");
		ModelBean big = new ModelBean();
		big.setRefname("ed_big");
		big.setParent("ed_sale");
		// A display with a quote, later read back from the gathered table's table_name column.
		TableModel.add(big, LocaleType.CHINA, "Customer's orders");
		addProperty("ed_big", "ed_level", DataType.STRING, "级别");
	}

	static void addProperty(String model, String refname, DataType type, String display) throws Exception {
		ModelPropertyBean mpb = TableModelTest.property(refname, type, false, null, false, false);
		TableModel.addProperty(TableModelTest.model(model), mpb, LocaleType.CHINA, display);
	}

	/**
	 * Values alternate property name and value, and each pair is put under the one uuid.
	 */
	static DataEntrys entry(String uuid, Object... values) {
		DataEntrys entry = new DataEntrys();
		for (int i = 0; i < values.length; i += 2) {
			entry.addPropertyValue(uuid, (String) values[i], values[i + 1]);
		}
		return entry;
	}

	@Test
	public void entriesAreInsertedQueriedUpdatedAndDeleted() throws Exception {
		EntryData.insert("ed_sale", entry("00000000-0000-0000-0000-000000000001", "ed_title", TEXT, "ed_qty", 3, "ed_paid", true));
		// ed_qty is given as the string 5, and formatValue leaves such a numeric string unquoted
		// for an integer property.
		EntryData.insert("ed_sale", entry("00000000-0000-0000-0000-000000000002", "ed_title", "two", "ed_qty", "5"));
		EntryData.insert("ed_big", entry("00000000-0000-0000-0000-000000000003", "ed_title", "big", "ed_level", "A"));

		// The arguments are columns, model, where, order by and two Integers that pick a page;
		// null means none.
		DataEntrys all = EntryData.query("*", "ed_sale", null, "ed_qty", null, null);
		assertEquals(2, all.size());
		Map<String, Object> first = all.get("00000000-0000-0000-0000-000000000001");
		assertEquals(TEXT, first.get("ed_title"));
		// Values come back typed by their column: Integer 3 and Boolean true.
		assertEquals(3, first.get("ed_qty"));
		assertEquals(true, first.get("ed_paid"));
		// a NULL number is left out, as a NULL text is
		EntryData.insert("ed_sale", entry("00000000-0000-0000-0000-000000000004", "ed_title", "none"));
		assertEquals(Map.of("ed_title", "none"),
				EntryData.query("*", "ed_sale", "ed_title = 'none'", null, null, null).values().iterator().next());
		assertEquals(Map.of("one", 1), ExecutionSQL.executeQuery("select 1 as one, null::bigint as b, null::numeric as n").get(0));

		// The rows with ed_qty over 1 have qty 3 and qty 5; ordered desc, a page of one row gives
		// two, while getTotalCount still counts both matches.
		DataEntrys page = EntryData.query("ed_title", "ed_sale", "ed_qty > 1", "ed_qty desc", 1, 1);
		assertEquals(2, page.getTotalCount());
		assertEquals("two", page.values().iterator().next().get("ed_title"));

		EntryData.update("ed_sale", entry("00000000-0000-0000-0000-000000000002", "ed_qty", 7, "ed_title", "it's?"));
		// a null text is stored as NULL, not as the word null
		DataEntrys cleared = new DataEntrys();
		cleared.put("00000000-0000-0000-0000-000000000001", Collections.singletonMap("ed_title", null));
		EntryData.update("ed_sale", cleared);
		// get gives null because the NULL column is left out of the row map.
		assertNull(EntryData.query("*", "ed_sale", null, null, null, null).get("00000000-0000-0000-0000-000000000001").get("ed_title"));
		DataEntrys sql = EntryData.sqlQuery("select uuid, ed_title, ed_qty from ed_sale where ed_qty = 7", null, null);
		assertEquals("it's?", sql.get("00000000-0000-0000-0000-000000000002").get("ed_title"));

		// A column that matches an ed_sale property takes that property's type and is real; the
		// computed shout is marked virtual.
		List<ModelPropertyBean> columns = EntryData.sqlColumn("select ed_title, upper(ed_title) as shout from ed_sale", "ed_sale");
		assertEquals(DataType.STRING, columns.get(0).getDbDataType());
		assertFalse(columns.get(0).isVirtual());
		assertTrue(columns.get(1).isVirtual());

		EntryData.delete("ed_sale", "00000000-0000-0000-0000-000000000002");
		assertNull(EntryData.query("*", "ed_sale", null, null, null, null).get("00000000-0000-0000-0000-000000000002"));
	}

	@Test
	public void valuesAreFormattedByTheirPropertyType() throws Exception {
		assertEquals(DataType.INTEGER, ExecutionSQL.property2DataType("ed_qty"));
		assertEquals(DataType.STRING, ExecutionSQL.property2DataType("ed_title_en"));
		// A numeric string for an integer property goes unquoted, 5x is quoted as text, and null
		// becomes the SQL word null.
		assertEquals("5", ExecutionSQL.formatValue("ed_qty", "5"));
		assertEquals("'5x'", ExecutionSQL.formatValue("ed_qty", "5x"));
		assertEquals("null", ExecutionSQL.formatValue(DataType.INTEGER, null));
		// Text is quoted with backslash escapes, and a bare line feed is written as \r\n.
		assertEquals("'a\\'b\\:c\\\\d\\r\\ne'", ExecutionSQL.formatValue(DataType.STRING, "a'b:c\\d\ne"));
		assertEquals("'2026-01-02'", ExecutionSQL.formatValue(DataType.DATE, "2026-01-02"));
		assertEquals("null", ExecutionSQL.formatValue(DataType.DATE, null));
		assertEquals(List.of("one", "two"), ExecutionSQL.columns("select 1 as one, 2 as two"));
		// A DDL statement adds no count to the array, while an insert adds its row count.
		assertEquals(0, ExecutionSQL.executeUpdate("create table ed_scratch (n int, note text)").length);
		assertEquals(1, ExecutionSQL.executeUpdate("insert into ed_scratch values (1)")[0]);
		assertEquals(1, ExecutionSQL.executeQuery("select n from ed_scratch").get(0).get("n"));
		// a text with a DDL word is part of the batch, and goes back with it
		try {
			ExecutionSQL.executeUpdate("insert into ed_scratch values (2, 'created')", "insert into ed_scratch values ('x')");
			fail();
		} catch (SQLException e) {
		}
		assertEquals(1, ExecutionSQL.executeQuery("select n from ed_scratch").size());
		// past 100 statements: every count comes back, and a failed DDL still throws
		String[] many = Collections.nCopies(150, "insert into ed_scratch values (3)").toArray(new String[0]);
		assertEquals(150, ExecutionSQL.executeUpdate(many).length);
		// One of the 150 statements, past the hundredth, drops a missing table; the call with true
		// must still throw.
		many[120] = "drop table ed_none";
		try {
			ExecutionSQL.executeUpdate(true, many);
			fail();
		} catch (SQLException e) {
		}
	}

	private static HSSFSheet sheet(ByteArrayOutputStream out) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
	}

	@Test
	public void entriesAreExportedToExcelByModelAndBySql() throws Exception {
		EntryData.insert("ed_sale", entry("00000000-0000-0000-0000-000000000011", "ed_title", "xls", "ed_qty", 4));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EntryData.excelOutput(out, LocaleType.CHINA, "", "ed_sale", null, null);
		HSSFSheet sheet = sheet(out);
		assertEquals("ed_sale表", sheet.getSheetName());
		HSSFRow head = sheet.getRow(0);
		// getLastCellNum is one past the last index, so this means three header cells: the real
		// properties, with the virtual ed_memo left out.
		assertEquals(3, head.getLastCellNum());
		assertEquals("标题", head.getCell(0).getStringCellValue());
		assertEquals("数量", head.getCell(1).getStringCellValue());
		int rows = EntryData.query("*", "ed_sale", null, null, null, null).size();
		// getLastRowNum is the last row's index and row 0 is the header, so it equals the number
		// of data rows.
		assertEquals(rows, sheet.getLastRowNum());

		out = new ByteArrayOutputStream();
		EntryData.excelOutput(out, LocaleType.CHINA, "select uuid, ed_title, upper(ed_title) as shout from ed_sale where ed_qty = 4", "ed_sale", 1, 10);
		sheet = sheet(out);
		head = sheet.getRow(0);
		// uuid isn't exported, which leaves ed_title and shout; shout keeps its SQL name because
		// no property matches it.
		assertEquals(2, head.getLastCellNum());
		assertEquals("shout", head.getCell(1).getStringCellValue());
		assertEquals("XLS", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals(1, sheet.getLastRowNum());

		// more cells than a workbook has styles
		out = new ByteArrayOutputStream();
		EntryData.excelOutput(out, LocaleType.CHINA, "select 'n' || g as a, 'b' as b, 'c' as c from generate_series(1, 1400) g", "ed_sale", null, null);
		// 3 columns by 1400 rows is 4200 cells, past the 4000 cell styles an .xls workbook allows,
		// and all 1400 data rows are still written.
		assertEquals(1400, sheet(out).getLastRowNum());
	}

	@Test
	public void subModelRowsAreGatheredInOneTable() throws Exception {
		EntryData.insert("ed_big", entry("00000000-0000-0000-0000-000000000021", "ed_title", "sub", "ed_level", "B"));
		Set<String> columns = new LinkedHashSet<>(List.of("ed_title", "ed_level"));
		// Returns the name of a table with ed_sale's rows and its sub-models' rows, holding the
		// given columns plus model, the refname of the source model, and table_name, that model's
		// CHINA display.
		String table = EntryData.querySubModelWithSelf2TN(LocaleType.CHINA, columns, "ed_sale");
		List<Map<String, Object>> rows = ExecutionSQL.executeQuery("select * from " + table + " where ed_title = 'sub'");
		assertEquals(1, rows.size());
		assertEquals("ed_big", rows.get(0).get("model"));
		assertEquals("Customer's orders", rows.get(0).get("table_name"));
		assertEquals("B", rows.get(0).get("ed_level"));
		int own = ExecutionSQL.executeQuery("select uuid from ed_sale").size();
		int sub = ExecutionSQL.executeQuery("select uuid from ed_big").size();
		assertEquals(own + sub, ExecutionSQL.executeQuery("select uuid from " + table).size());
		// ed_level belongs only to ed_big, so it is null in ed_sale's own rows.
		assertEquals(own, ExecutionSQL.executeQuery("select uuid from " + table + " where model = 'ed_sale' and ed_level is null").size());
	}
}
