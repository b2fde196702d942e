/*
 * Static helpers for UUID keys and for trees of ParentBean nodes linked by refname and parent,
 * where the parent value root marks the top. getRoot attaches children to nodes. The other walks
 * look nodes up in a refname-keyed map and follow parent values upward or child lists downward.
 */
package com.norrito.platform.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KzUtil {
	
	/**
	 * 生成UUID,作为主键
	 * */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 根据ParentBean生成树结构，返回根bean，后续可以根据bean的children递归出整颗树
	 * */
	public static ParentBean getRoot(Collection<ParentBean> list) {
		ParentBean root = null;
		// If several nodes have parent root, the last one wins; temp != root stops the node
		// already chosen as root from being attached as a child.
		for (ParentBean current: list) {
			if ("root".equals(current.getParent())) {
				root = current;
			}
			for (ParentBean temp: list) {
				if (current.getRefname() != null && temp != root && temp != current){
					if (current.getRefname().equals(temp.getParent())) current.addChild(temp);
				}
			}
		}
		return root;
	}	
	
	/**
	 * 获取指定模块之上的所有ModelBean，顺序为从直接父节点br到祖先节点的直接子节点到祖先节点
	 * @param firstParent 是否将直接父节点放到返回list的第一个位置
	 * @param refname 查询那个bean的父实体
	 * */
	public static List<ParentBean> getAllParentBean(boolean firstParent, String refname, Map<String,ParentBean> parentBeanMap) {
		ParentBean modelBean = parentBeanMap.get(refname);
		List<ParentBean> parents = new ArrayList<ParentBean>();
		// With firstParent, ancestors are added while the recursion unwinds, so chain A<-B<-C
		// queried for C returns [A, B, C]; otherwise it returns [C, B, A]. Every parent refname on
		// the chain must be a map key.
		if (firstParent) {
			List<ParentBean> temp = getParentNode(firstParent, modelBean, parents,parentBeanMap);
			parents.add(modelBean);
			return temp;
		} else {
			parents.add(modelBean);
			return getParentNode(firstParent, modelBean, parents,parentBeanMap);
		}
	}	
		
	/*--------------------------------- 工具 --------------------------------*/	
	/**
	 * 递归获取所有父节点，不包括自身
	 * */
	private static List<ParentBean> getParentNode(boolean firstParent, ParentBean current, List<ParentBean> parent,Map<String,ParentBean> parentBeanMap) {
		String refname = current.getParent();
		if (!"root".equals(refname)) {
			ParentBean mb = parentBeanMap.get(refname);
			if (firstParent) {
				List<ParentBean> temp = getParentNode(firstParent, mb, parent,parentBeanMap);
				parent.add(mb);
				return temp;
			} else {
				parent.add(mb);
				return getParentNode(firstParent, mb, parent,parentBeanMap);
			}
		} else {
			return parent;
		}
	}
	
	/**
	 * 获取指定节点及其所有子孙节点，包括自身
	 * */
	public static List<ParentBean> getChildrenWithSelf(String refname, Map<String,ParentBean> parentBeanMap) {
		List<ParentBean> result = new ArrayList<>();
		ParentBean current = parentBeanMap.get(refname);
		if (current != null) {
			result.add(current);
			addChildBean(current, result);
		}
		return result;
	}
	
	private static void addChildBean(ParentBean current, List<ParentBean> children) {
		List<ParentBean> child = current.getChild();
		if (child != null) {
			// All direct children are appended before recursing, so self S with children X and Y,
			// where X has child Z, gives S, X, Y, Z.
			children.addAll(child);
			for (ParentBean temp: child) {
				addChildBean(temp, children);
			}
		}
	}
	

}
