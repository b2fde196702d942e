/*
 * Keeps an in-memory cache of the module tree: the rows from selectAllTree in a map keyed by
 * refname, plus the root that KzUtil finds among them. add, del, update and move each write
 * through a MyBatis session and commit. Each then calls initialization to reload the whole cache,
 * so callers see a change only after its write finishes. The fixed set of extension property
 * definitions also lives here, and ModulePropertyValue checks property names against it.
 */
package com.norrito.platform.tree;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.KzUtil;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.db.DBPool;
import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 与“树模块”综合相关操作实现
 *
 */
public class TreeModule {
	
	private static Map<String, ExtendPropertyBean> extendProperty = new LinkedHashMap<String, ExtendPropertyBean>();	//对树模块属性信息进行描述（初始化后加载入系统）
	/**
	 * At this point getTreeModuleMap still returns null; the initialization call in the static
	 * block fills the map afterwards.
	 */
	private static Map<String, ParentBean> map = getTreeModuleMap();		//树节点缓存（按refname索引）
	/**
	 * This initializer runs before the static block below, so the root set by initialization is
	 * not overwritten with null.
	 */
	private static TreeModuleBean root = null;		//用于存储当前树结构的根信息（初始化后对本变量进行加载，仅加载根节点）
	
	//初始化本模块所能对应的属性信息
	static {
		//初始化数据与加载节点
		initialization();
		/**************************初始化树模块的子属性信息 开始**************************/
		extendProperty.put("Sql", new ExtendPropertyBean("Sql", DataType.TEXT, "SQL语句"));
		extendProperty.put("TableName", new ExtendPropertyBean("TableName", DataType.STRING, "主表表名"));
		extendProperty.put("SearchTop", new ExtendPropertyBean("SearchTop", DataType.STRING, "搜索选项设置"));
		extendProperty.put("ComboList", new ExtendPropertyBean("ComboList", DataType.TEXT, "提示值列表"));
		extendProperty.put("JoinSubQuery", new ExtendPropertyBean("JoinSubQuery", DataType.TEXT, "相关子模块"));
		extendProperty.put("Statistics", new ExtendPropertyBean("Statistics", DataType.TEXT, "统计表字段参数"));
		/**************************初始化树模块的子属性信息 结束**************************/
	}
	
	
	private static void initialization() {
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			//加载树节点信息，并转成Map
			map = sqlSession.selectMap("selectAllTree", "refname");
		} finally {
			sqlSession.close();
		}
		// The root is taken from the freshly loaded nodes and cast to TreeModuleBean.
		root = (TreeModuleBean)KzUtil.getRoot(map.values());
	}
	
	/**
	 * 获取到所用的“模块相关子属性定义信息”（不能进行修改相关属性信息）
	 * @return
	 */
	public static Collection<ExtendPropertyBean> getAllExtendProperty() {
		// Returns the values view of the LinkedHashMap, so the definitions come back in
		// registration order.
		return extendProperty.values();
	}

	/**
	 * 根据模块的子属性名称获取到该子属性信息
	 * @return
	 */
	public static ExtendPropertyBean getExtendProperty(String refname) {
		return extendProperty.get(refname);
	}
	
	/**
	 * 获取为Map格式的树节点信息，在内存中进行持有进行数据缓存
	 * 	此时，直接对map中的节点信息修改将直接影响应用程序
	 * @return
	 */
	public static Map<String, ParentBean> getTreeModuleMap() {
		return map;
	}
	
	/**
	 * 获取树节点信息，仅仅包含相关的根节点信息，其他子节点通过本根节点的getChild方法进行获取
	 * @return
	 */
	public static TreeModuleBean getTreeRoot() {
		if(TreeModule.root == null) {
			getTreeModuleMap();
		}
		return TreeModule.root;
	}

	/**
	 * 用户增加节点
	 * @param treeModule
	 * @param parentNode
	 * @param leaf
	 * @param language
	 * @param display
	 */
	public static void add(String treeModule, String parentNode, boolean leaf, LocaleType language,
			String display, Map<String, Object> propertyMap) throws Exception {
		//先核对属性名，不存在时在写入任何数据之前拒绝
		if(leaf) {
			for(String key : propertyMap.keySet()) {
				if(getExtendProperty(key) == null) {
					throw new Exception("属性名为\"" + key + "\"的不存在,请核对...");
				}
			}
		}
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			//首先需要在Tree_Module表中插入一条新的记录
			Map<String, Object> param =  new HashMap<String, Object>();
			param.put("module_refname", treeModule);
			param.put("parent_node", parentNode);
			param.put("leaf", leaf);
			sqlSession.insert("insertTreeModule", param);
			// The display text is stored through Globalization under the language's suffix.
			Globalization.setGlData(treeModule, language.getSuffix(), display);
			if(leaf) {
				//向模块属性信息表中插入属性信息
				for(String key : propertyMap.keySet()) {
					// Each setValue call opens and commits its own session, so these rows are
					// written independently of the insert above.
					ModulePropertyValue.setValue(treeModule, key, propertyMap.get(key));
				}
			}
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
		//重新加载树模块数据
		initialization();
	}
	
	/**
	 * 删除一个树节点（包括所有其子节点）
	 * @param treeModule
	 */
	public static void del(String treeModule) throws Exception {
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			Map<String, String> param =  new HashMap<String, String>();
			//获取该节点及其所有子节点
			List<ParentBean> allList = KzUtil.getChildrenWithSelf(treeModule, TreeModule.getTreeModuleMap());
			for(ParentBean pb : allList) {
				// The same param map is reused, and each pass overwrites tree_module before both
				// deletes.
				param.put("tree_module", pb.getRefname());
				sqlSession.delete("delTreeModule", param);
				//清空模块属性信息表中的数据
				sqlSession.delete("delModulePropertyValue", param);
			}
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
		//重新加载树模块数据
		initialization();
	}

	/**
	 * 更新树节点的相关属性
	 * @param treeModule
	 * @param leaf
	 * @param ppts
	 */
	public static void update(String treeModule, boolean leaf, Map<String, Object> ppts) throws Exception {
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			Map<String, Object> param =  new HashMap<String, Object>();
			if(leaf) {
				//向模块属性信息表中插入属性信息
				for(String key : ppts.keySet()) {
					ModulePropertyValue.setValue(treeModule, key, ppts.get(key));
				}
			} else {
				//将所有该模块的子模块清空
				TreeModuleBean current = (TreeModuleBean)TreeModule.getTreeModuleMap().get(treeModule);
				current.setLeaf(leaf);
				if(current.getChild() != null) {
					for(ParentBean temp : current.getChild()) {
						TreeModule.del(temp.getRefname());
					}
				}
			}
			param.put("leaf", leaf);
			param.put("tree_module", treeModule);
			sqlSession.update("updateTreeModule", param);
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
		//重新加载树模块数据
		initialization();
	}

	/**
	 * 节点移动事件处理程序
	 * @param treeModule
	 * @param parent
	 */
	public static void move(String treeModule, String parent) throws Exception {
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			Map<String, String> param =  new HashMap<String, String>();
			// Only parent_node and tree_module are passed, so leaf is not among this update's
			// parameters.
			param.put("parent_node", parent);
			param.put("tree_module", treeModule);
			sqlSession.update("updateTreeModule", param);
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
		//重新加载树模块数据
		initialization();
	}
}
