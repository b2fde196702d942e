/*
 * ParentBean node that carries a leaf flag.
 */
package com.norrito.platform.tree;

import com.norrito.platform.common.ParentBean;

/**
 * 树模块节点，leaf为true时是叶子模块，可以具有子属性
 */
public class TreeModuleBean extends ParentBean {
	private static final long serialVersionUID = 1L;

	private boolean leaf;

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(Boolean leaf) {
		// A null Boolean counts as false rather than failing on unboxing.
		this.leaf = leaf != null && leaf;
	}
}
