/*
 * Base for tree-shaped beans: parent holds the parent's refname as a string, and child starts as
 * an empty list that only addChild fills.
 */
package com.norrito.platform.common;

import com.norrito.platform.globalization.GlobalizationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有树结构的业务bean的父类，parent为父节点的refname（顶层为"root"），child由KzUtil.getRoot装配
 */
public class ParentBean extends GlobalizationBean {
	private static final long serialVersionUID = 1L;
	// 父节点的refname
	private String parent;
	// 子节点
	private List<ParentBean> child = new ArrayList<ParentBean>();

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Returns the list itself, so changes made by callers reach the bean.
	 */
	public List<ParentBean> getChild() {
		return child;
	}

	public void addChild(ParentBean bean) {
		child.add(bean);
	}

}
