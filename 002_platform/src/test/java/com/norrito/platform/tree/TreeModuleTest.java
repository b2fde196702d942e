package com.norrito.platform.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class TreeModuleTest {

	/** The one top folder of the module tree, made on first use. */
	public static String treeRoot() throws Exception {
		if (TreeModule.getTreeRoot() == null) {
			TreeModule.add("tr_top", "root", false, LocaleType.CHINA, "系统", new HashMap<String, Object>());
		}
		return TreeModule.getTreeRoot().getRefname();
	}

	private static TreeModuleBean module(String refname) {
		return (TreeModuleBean) TreeModule.getTreeModuleMap().get(refname);
	}

	@Test
	public void modulesAreAddedUpdatedMovedAndDeleted() throws Exception {
		String top = treeRoot();
		TreeModule.add("tr_sales", top, false, LocaleType.CHINA, "销售", new HashMap<String, Object>());
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Sql", "select * from orders");
		props.put("TableName", "orders");
		TreeModule.add("tr_orders", "tr_sales", true, LocaleType.CHINA, "订单", props);
		TreeModule.add("tr_report", "tr_sales", true, LocaleType.CHINA, "报表", Map.of("Statistics", "qty"));

		assertTrue(TreeModule.getTreeRoot().getChild().contains(module("tr_sales")));
		assertEquals(2, module("tr_sales").getChild().size());
		assertTrue(module("tr_orders").isLeaf());
		assertEquals("订单", module("tr_orders").getDisplay(LocaleType.CHINA));
		assertEquals(6, TreeModule.getAllExtendProperty().size());
		assertEquals(DataType.TEXT, TreeModule.getExtendProperty("Sql").getDataType());
		assertEquals(props, ModulePropertyValue.getPropertyAndValues("tr_orders"));
		// a leaf with a property that doesn't exist is refused before anything is stored
		Map<String, Object> wrong = new LinkedHashMap<String, Object>();
		wrong.put("Sql", "select 2");
		wrong.put("Colour", "red");
		try {
			TreeModule.add("tr_stock", "tr_sales", true, LocaleType.CHINA, "库存", wrong);
			fail();
		} catch (Exception e) {
			assertEquals("属性名为\"Colour\"的不存在,请核对...", e.getMessage());
		}
		assertTrue(ModulePropertyValue.getPropertyAndValues("tr_stock").isEmpty());
		assertNull(Globalization.getSysGl("tr_stock", LocaleType.CHINA));
		TreeModule.add("tr_stock", "tr_sales", true, LocaleType.CHINA, "库存", Map.of("Sql", "select 2"));
		assertEquals("库存", module("tr_stock").getDisplay(LocaleType.CHINA));

		Map<String, Object> changes = new HashMap<String, Object>();
		changes.put("Sql", "select 1");
		changes.put("TableName", "");
		changes.put("SearchTop", "name");
		TreeModule.update("tr_orders", true, changes);
		assertEquals("select 1", ModulePropertyValue.getValue("tr_orders", "Sql"));
		assertNull(ModulePropertyValue.getValue("tr_orders", "TableName"));
		assertEquals("name", ModulePropertyValue.getValue("tr_orders", "SearchTop"));
		ModulePropertyValue.setValue("tr_orders", "SearchTop", " ");
		assertNull(ModulePropertyValue.getValue("tr_orders", "SearchTop"));
		try {
			ModulePropertyValue.setValue("tr_orders", "Colour", "red");
			fail();
		} catch (Exception e) {
			assertEquals("属性名为\"Colour\"的不存在,请核对...", e.getMessage());
		}

		TreeModule.move("tr_report", top);
		assertEquals(top, module("tr_report").getParent());
		assertEquals(2, module("tr_sales").getChild().size());

		// turning a module into a folder removes its children and their values
		TreeModule.update("tr_sales", false, new HashMap<String, Object>());
		assertNull(module("tr_orders"));
		assertTrue(ModulePropertyValue.getPropertyAndValues("tr_orders").isEmpty());
		assertEquals(0, module("tr_sales").getChild().size());

		TreeModule.del("tr_report");
		TreeModule.del("tr_sales");
		assertNull(module("tr_report"));
		assertTrue(ModulePropertyValue.getPropertyAndValues("tr_report").isEmpty());
		for (ParentBean child : TreeModule.getTreeRoot().getChild()) {
			assertTrue(!"tr_sales".equals(child.getRefname()));
		}
	}
}
