/*
 * Exercises TableModel against a PostgreSQL database. Models form a tree under getRootModel, each
 * model has its own table, and a sub-model's table carries its ancestors' columns. Properties are
 * added, changed and removed, and the tests read information_schema and pg_constraint to confirm
 * that the columns, nullability, defaults and the <table>_pk constraint follow in every table of
 * the branch. The public helpers also build the models used by EntryDataTest.
 */
package com.norrito.platform.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.KzUtil;
import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.db.SqlKeyword;
import com.norrito.platform.globalization.LocaleType;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TableModelTest {

	/**
	 * Reads the shared model map; the result is null for an unknown refname.
	 */
	public static ModelBean model(String refname) {
		return (ModelBean) TableModel.getTableModelMap().get(refname);
	}

	/**
	 * Adds a model under parent, with the refname followed by 表 as its CHINA display.
	 */
	public static void addModel(String refname, String parent) throws Exception {
		ModelBean mb = new ModelBean();
		mb.setRefname(refname);
		mb.setParent(parent);
		TableModel.add(mb, LocaleType.CHINA, refname + "表");
	}

	/**
	 * Builds a property bean and passes the type by its enum constant name.
	 */
	public static ModelPropertyBean property(String refname, DataType type, boolean notNull, String defaultValue,
			boolean pk, boolean virtual) {
		ModelPropertyBean mpb = new ModelPropertyBean();
		mpb.setRefname(refname);
		mpb.setDbDataType(type.name());
		mpb.setNotNull(notNull);
		mpb.setDefaultValue(defaultValue);
		mpb.setPk(pk);
		mpb.setVirtual(virtual);
		return mpb;
	}

	/** column name to "data type|nullable|default" of a table */
	static Map<String, Object> column(String table, String column) throws Exception {
		// Returns one information_schema row, or null when the column is missing, which is how the
		// tests see that a virtual property has no column; the names go into the SQL text as
		// given.
		List<Map<String, Object>> rows = ExecutionSQL.executeQuery("select data_type, is_nullable, column_default"
				+ " from information_schema.columns where table_name = '" + table + "' and column_name = '" + column + "'");
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Returns the columns of constraint <table>_pk, joined by commas in name order, such as
	 * pp_code,pp_lot; an aggregate without GROUP BY returns one row, so a missing constraint gives
	 * null rather than an empty list.
	 */
	static String uniqueColumns(String table) throws Exception {
		List<Map<String, Object>> rows = ExecutionSQL.executeQuery("select string_agg(a.attname, ',' order by a.attname) as cols"
				+ " from pg_constraint c join pg_attribute a on a.attrelid = c.conrelid and a.attnum = any(c.conkey)"
				+ " where c.conname = '" + table + "_pk'");
		return rows.isEmpty() ? null : (String) rows.get(0).get("cols");
	}

	@Test
	public void modelsFormATreeOfTablesAndAreDroppedWithTheirBranch() throws Exception {
		String root = TableModel.getRootModel().getRefname();
		addModel("tm_party", root);
		TableModel.addProperty(model("tm_party"), property("tm_name", DataType.STRING, true, "nobody", false, false),
				LocaleType.CHINA, "名称");
		addModel("tm_client", "tm_party");
		assertEquals("tm_party", model("tm_client").getParent());
		assertTrue(TableModel.getRootModel().getChild().contains(model("tm_party")));
		assertEquals("tm_client表", model("tm_client").getDisplay(LocaleType.CHINA));
		// the sub-model's table inherits the column with its not null and default
		Map<String, Object> inherited = column("tm_client", "tm_name");
		assertEquals("NO", inherited.get("is_nullable"));
		// startsWith is used because PostgreSQL keeps a text default as a cast expression, such as
		// 'nobody'::character varying.
		assertTrue(((String) inherited.get("column_default")).startsWith("'nobody'"));
		// The list holds the model itself, then its ancestors nearest first, up to the root.
		assertEquals(List.of(model("tm_client"), model("tm_party"), TableModel.getRootModel()),
				KzUtil.getAllParentBean(false, "tm_client", TableModel.getTableModelMap()));
		assertEquals(List.of(model("tm_party"), model("tm_client")),
				KzUtil.getChildrenWithSelf("tm_party", TableModel.getTableModelMap()));

		// Deleting a model removes its sub-models from the map and drops every tm_ table.
		TableModel.del("tm_party");
		assertNull(model("tm_party"));
		assertNull(model("tm_client"));
		assertTrue(ExecutionSQL.executeQuery("select 1 from information_schema.tables where table_name like 'tm_%'").isEmpty());
	}

	@Test
	public void reservedNamesAreRefusedBeforeAnythingIsWritten() throws Exception {
		// isKeyword answers for upper-case names: NAME_EN counts as reserved, and CLIENT_NAME
		// doesn't.
		assertTrue(SqlKeyword.isKeyword("ORDER"));
		assertTrue(SqlKeyword.isKeyword("NAME_EN"));
		assertFalse(SqlKeyword.isKeyword("CLIENT_NAME"));
		for (String name : new String[] { "order", "name_en" }) {
			try {
				addModel(name, TableModel.getRootModel().getRefname());
				fail(name);
			} catch (Exception e) {
				// Lower-case names are refused with this exact message, and neither name goes into
				// the map.
				assertEquals("\"" + name + "\" is keyword!", e.getMessage());
			}
			assertNull(model(name));
		}
	}

	@Test
	public void propertiesKeepEveryTableOfTheBranchInStep() throws Exception {
		String root = TableModel.getRootModel().getRefname();
		// pp_book exists before any property is added, so each addProperty must reach an existing
		// sub-table.
		addModel("pp_item", root);
		addModel("pp_book", "pp_item");
		TableModel.addProperty(model("pp_item"), property("pp_code", DataType.KEY, false, null, true, false),
				LocaleType.CHINA, "编号");
		TableModel.addProperty(model("pp_item"), property("pp_qty", DataType.INTEGER, true, "1", false, false),
				LocaleType.CHINA, "数量");
		TableModel.addProperty(model("pp_item"), property("pp_note", DataType.STRING, false, null, false, true),
				LocaleType.CHINA, "备注");
		// The sub-table gets not null and default 1; a number default shows unquoted, unlike the
		// text default 'nobody'.
		assertEquals("NO", column("pp_book", "pp_qty").get("is_nullable"));
		assertEquals("1", column("pp_book", "pp_qty").get("column_default"));
		assertNull(column("pp_item", "pp_note"));
		assertTrue(model("pp_item").getProperty("pp_note").isVirtual());
		assertEquals("pp_code", uniqueColumns("pp_item"));

		// a second key joins the UNIQUE constraint
		TableModel.addProperty(model("pp_item"), property("pp_lot", DataType.KEY, false, null, true, false),
				LocaleType.CHINA, "批号");
		assertEquals("pp_code,pp_lot", uniqueColumns("pp_item"));

		// not null off, default cleared, key off
		TableModel.updateProperty(model("pp_item"), property("pp_qty", DataType.INTEGER, false, "", false, false),
				LocaleType.CHINA, "件数");
		assertEquals("YES", column("pp_book", "pp_qty").get("is_nullable"));
		// An empty default clears it both in the column and on the bean.
		assertNull(column("pp_book", "pp_qty").get("column_default"));
		assertNull(model("pp_item").getProperty("pp_qty").getDefaultValue());
		assertEquals("件数", model("pp_item").getProperty("pp_qty").getDisplay(LocaleType.CHINA));
		TableModel.updateProperty(model("pp_item"), property("pp_lot", DataType.KEY, false, null, false, false),
				LocaleType.CHINA, "批号");
		// Turning pk off takes pp_lot out of the constraint and off the bean.
		assertEquals("pp_code", uniqueColumns("pp_item"));
		assertFalse(model("pp_item").getProperty("pp_lot").isPk());

		// a sub-model added later gets no column for a virtual property; a virtual one stores its
		// new default without a column, and made real gets its column with not null and default
		addModel("pp_pen", "pp_item");
		assertNull(column("pp_pen", "pp_note"));
		TableModel.updateProperty(model("pp_item"), property("pp_note", DataType.STRING, false, "none", false, true),
				LocaleType.CHINA, "备注");
		// The new default is kept on the bean even though no column exists.
		assertEquals("none", model("pp_item").getProperty("pp_note").getDefaultValue());
		assertNull(column("pp_book", "pp_note"));
		// virtual to real makes the column, real to virtual drops it
		TableModel.updateProperty(model("pp_item"), property("pp_note", DataType.STRING, true, "nil", false, false),
				LocaleType.CHINA, "备注");
		// character varying is PostgreSQL's name for the column that STRING creates here.
		assertEquals("character varying", column("pp_book", "pp_note").get("data_type"));
		assertEquals("NO", column("pp_pen", "pp_note").get("is_nullable"));
		assertTrue(((String) column("pp_pen", "pp_note").get("column_default")).startsWith("'nil'"));
		TableModel.updateProperty(model("pp_item"), property("pp_qty", DataType.INTEGER, false, null, false, true),
				LocaleType.CHINA, "件数");
		// Real to virtual drops pp_qty's column from pp_item; the property stays, flagged virtual.
		assertNull(column("pp_item", "pp_qty"));
		assertTrue(model("pp_item").getProperty("pp_qty").isVirtual());

		// Several refnames are removed at once: each leaves the model, and pp_note's column leaves
		// every table of the branch.
		TableModel.delProperty("pp_item", "pp_note", "pp_qty");
		assertNull(column("pp_book", "pp_note"));
		assertNull(model("pp_item").getProperty("pp_note"));
		assertNull(model("pp_item").getProperty("pp_qty"));
		// Drops pp_item together with pp_book and pp_pen beneath it.
		TableModel.del("pp_item");
	}
}
