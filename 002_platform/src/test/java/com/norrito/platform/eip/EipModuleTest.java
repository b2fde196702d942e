/*
 * Runs EipModule through the whole life of a menu against the database. It adds a menu and two
 * items, edits and moves an item, edits the menu, removes an item and then removes the menu. After
 * each step the in-memory menu from getEipMenuMap is read back, and at the end the sys_eip_item
 * table is queried directly.
 */
package com.norrito.platform.eip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.db.DBPool;
import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.globalization.LocaleType;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

public class EipModuleTest {

	/**
	 * Counts the checked-out pool connections; the cast needs the configured data source to be a
	 * PooledDataSource, and the session is closed before returning.
	 */
	private static int activeConnections() {
		try (SqlSession session = DBPool.getSqlSession()) {
			return ((PooledDataSource) session.getConfiguration().getEnvironment().getDataSource()).getPoolState()
					.getActiveConnectionCount();
		}
	}

	@Test
	public void menusAndItemsAreKept() throws Exception {
		EipModule.addMenu("eip_work", "work.png", 1, null, "工作", LocaleType.CHINA);
		EipModule.addItem("eip_work", "a.png", "tr_a");
		EipModule.addItem("eip_work", "b.png", "tr_b");
		EipMenuBean menu = EipModule.getEipMenuMap().get("eip_work");
		assertEquals("work.png", menu.getIcon());
		assertEquals("工作", menu.getDisplay(LocaleType.CHINA));
		assertEquals(2, menu.getItems().size());
		// a menu that is there already is refused, and its connection goes back to the pool
		int active = activeConnections();
		// Any exception counts as the refusal.
		try {
			EipModule.addMenu("eip_work", "work.png", 1, null, "工作", LocaleType.CHINA);
			fail();
		} catch (Exception e) {
		}
		assertEquals(active, activeConnections());

		EipItemBean first = menu.getItems().get(0);
		// addItem takes no uuid, so the stored item's uuid is read back.
		String uuid = first.getUuid();
		EipModule.editItem("c.png", "tr_c", uuid);
		EipModule.updateItemXy(uuid, 10, 20);
		EipItemBean item = EipModule.getEipMenuMap().get("eip_work").getItem(uuid);
		assertEquals("c.png", item.getIcon());
		assertEquals("tr_c", item.getTreerefname());
		assertEquals(Integer.valueOf(10), item.getX());
		assertEquals(Integer.valueOf(20), item.getY());

		EipModule.editMenu("eip_work", "desk.png", 2, "http://localhost/desk", "工作台", LocaleType.CHINA);
		menu = EipModule.getEipMenuMap().get("eip_work");
		assertEquals("desk.png", menu.getIcon());
		assertEquals(2, menu.getSno());
		assertEquals("http://localhost/desk", menu.getExternalLinks());
		assertEquals("工作台", menu.getDisplay(LocaleType.CHINA));

		// Removing the item from the bean makes getItem return null; EipModule.delItem for the
		// same uuid still runs afterwards and leaves one item in the map's menu.
		menu.delItem(menu.getItem(uuid));
		assertNull(menu.getItem(uuid));
		EipModule.delItem("eip_work", uuid);
		assertEquals(1, EipModule.getEipMenuMap().get("eip_work").getItems().size());

		EipModule.delMenu("eip_work");
		assertNull(EipModule.getEipMenuMap().get("eip_work"));
		// delMenu also clears the menu's rows from sys_eip_item.
		assertTrue(ExecutionSQL.executeQuery("select uuid from sys_eip_item where menu = 'eip_work'").isEmpty());
	}
}
