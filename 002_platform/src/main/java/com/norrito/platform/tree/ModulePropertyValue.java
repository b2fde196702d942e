/*
 * Reads and writes per-module property values through MyBatis, keyed by module code and property
 * refname. Every property name is checked against the definitions registered in TreeModule, and an
 * unknown one raises an exception. setValue reads the current values first so it can skip
 * unchanged writes. It then updates the row, or inserts one when no row was updated.
 */
package com.norrito.platform.tree;

import com.norrito.platform.db.DBPool;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class ModulePropertyValue {
	
	/**
	 * 根据模块代码获取该模块的属性及属性值（存放在Map<String, Object>中）
	 * 					【map中 key代表属性的代号，value代表属性的值】
	 * @param treeModule
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> getPropertyAndValues(String treeModule) throws Exception {
		Map<String, Object> propertyMap =  new HashMap<String, Object>();
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			// Each row supplies property_refname and property_value. A later row with the same
			// name overwrites an earlier one in the map.
			for(Map<String, Object> result : sqlSession.<Map<String, Object>>selectList("queryModulePropertyValue", treeModule)) {
				String propertyRefname = (String)result.get("property_refname");
				ExtendPropertyBean temp = TreeModule.getExtendProperty(propertyRefname);
				if(temp == null) {
					throw new Exception("属性名为\"" + propertyRefname + "\"的不存在,请核对...");
				}
				propertyMap.put(propertyRefname, result.get("property_value"));
			}
		} finally {
			sqlSession.close();
		}
		return propertyMap;
	}
	
	/**
	 * 根据模块代码和属性名称获取该模块特定属性的值
	 * @param treeModule
	 * @param property
	 * @return
	 * @throws Exception
	 */
	public static Object getValue(String treeModule, String property) throws Exception {
		Map<String, Object> propertyMap = getPropertyAndValues(treeModule);
		return propertyMap.get(property);
	}
	
	/**
	 * 根据特定的模块代码和属性名称设定属性的值
	 * @param treeModule
	 * @param property
	 * @param value
	 * @throws Exception
	 */
	public static void setValue(String treeModule, String property, Object value) throws Exception {
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			Map<String, String> param =  new HashMap<String, String>();
			Map<String, Object> propertyMap = getPropertyAndValues(treeModule);
			ExtendPropertyBean current = TreeModule.getExtendProperty(property);
			if(current == null) {
				throw new Exception("属性名为\"" + property + "\"的不存在,请核对...");
			}
			param.put("tree_module", treeModule);
			param.put("property_refname", property);
			// A null or blank value, such as "  ", runs the update without a property_value key
			// and never inserts.
			if(value == null || "".equals(value.toString().trim())) {
				sqlSession.update("updateModulePropertyValue", param);
			} else {
				// Example: a stored "a" and a new "a" return here without writing, and the finally
				// block still closes the session.
				if(value.equals(propertyMap.get(property))) return;
				param.put("property_value", value.toString());
				//首先进行更新操作,如果不存在相关属性，则直接进行插入语句操作
				if(sqlSession.update("updateModulePropertyValue", param) == 0) {
					sqlSession.insert("insertModulePropertyValue", param);
				}
			}
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}
}
