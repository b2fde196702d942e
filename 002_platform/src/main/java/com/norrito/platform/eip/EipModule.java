/*
 * Runs static database operations for EIP menus and their items. Each method opens a session from
 * DBPool, runs one or two MyBatis statements, then commits and closes the session in a finally
 * block. Adding or editing a menu first writes its display text into the globalization store, then
 * writes the menu row. Deleting a menu also removes its items in the same session.
 */
package com.norrito.platform.eip;

import com.norrito.platform.common.KzUtil;
import com.norrito.platform.db.DBPool;
import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class EipModule {

	/**
	 * Returns the selectEip rows in a map keyed by each row's refname property. The session is
	 * closed even if the query fails.
	 */
	public static Map<String, EipMenuBean> getEipMenuMap()
	{
		SqlSession sqlSession = DBPool.getSqlSession();
		
		try {
			return sqlSession.selectMap("selectEip", "refname");
		} finally {
			sqlSession.close();
		}
	}
	
	public static void addMenu(String eip_refname, String menu_icon,
			Integer sno, String externalLinks, String display, LocaleType language)
			throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		// The display text is written and committed through Globalization before the insert, so a
		// failed insert does not undo it.
		Globalization.setGlData(eip_refname, language.getSuffix(), display);
		
		EipMenuBean emb = new EipMenuBean();
		emb.setRefname(eip_refname);
		emb.setIcon(menu_icon);
		emb.setSno(sno);
		emb.setDisplay(display);
		emb.setExternalLinks(externalLinks);

		try {
			sqlSession.insert("insertEip", emb);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}

	public static void editMenu(String eip_refname, String menu_icon,
			Integer sno, String externalLinks, String display, LocaleType language)
			throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		Globalization.setGlData(eip_refname, language.getSuffix(), display);
		
		EipMenuBean emb = new EipMenuBean();
		emb.setRefname(eip_refname);
		emb.setIcon(menu_icon);
		emb.setSno(sno);
		emb.setDisplay(language, display);
		emb.setExternalLinks(externalLinks);

		try {
			sqlSession.update("updateEip", emb);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}
	
	public static void delMenu(String eip_refname) throws SQLException
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		EipMenuBean emb = new EipMenuBean();
		// Only refname is set, and delEip receives this bean.
		emb.setRefname(eip_refname);

		try {
			sqlSession.delete("delEip", emb);

			// Items are removed by menu refname in the same session, so the menu and its items
			// commit together.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("menu", eip_refname);

			sqlSession.delete("delEipItem", param);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}
	
	public static void addItem(String eip_refname, String item_icon,
			String tree_refname) throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		// Each item gets a new uuid from KzUtil, and later edits, moves and deletes use it as the
		// key.
		String uuid = KzUtil.getUUID();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uuid", uuid);
		param.put("menu", eip_refname);
		param.put("icon", item_icon);
		param.put("treeRefname", tree_refname);

		try {
			sqlSession.insert("insertEipItem", param);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}

	}

	/**
	 * editItem and updateItemXy share updateEipItem, and each one fills only some fields of a new
	 * bean.
	 */
	public static void editItem(String item_icon, String tree_refname,
			String uuid) throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		EipItemBean eib = new EipItemBean();
		eib.setUuid(uuid);
		eib.setIcon(item_icon);
		eib.setTreerefname(tree_refname);

		try {
			sqlSession.update("updateEipItem", eib);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}

	public static void delItem(String eip_refname, String uuid)
			throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		// The map carries only uuid, while delMenu calls the same delEipItem statement with only
		// menu, so that one statement serves both deletes.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uuid", uuid);

		try {
			sqlSession.delete("delEipItem", param);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}

	}

	/**
	 * Stores an item's x and y position by uuid through the same update that editItem uses.
	 */
	public static void updateItemXy(String uuid, int x, int y) throws Exception
	{

		SqlSession sqlSession = DBPool.getSqlSession();

		EipItemBean eib = new EipItemBean();

		eib.setUuid(uuid);
		eib.setX(x);
		eib.setY(y);

		try {
			sqlSession.update("updateEipItem", eib);

			sqlSession.commit();
		} finally {
			sqlSession.close();
		}

	}
}
