/*
 * Serializable data holder for one menu item: its uuid, icon and treerefname, plus an x and y
 * position that EipModule updates through these accessors.
 */
package com.norrito.platform.eip;

import java.io.Serializable;

/**
 * EIP菜单项，由uuid标识，指向一个树模块
 */
public class EipItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String icon;
	private String treerefname;
	/**
	 * Integer rather than int, so x and y stay null until a position is set.
	 */
	private Integer x;
	private Integer y;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTreerefname() {
		return treerefname;
	}

	public void setTreerefname(String treerefname) {
		this.treerefname = treerefname;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}
}
