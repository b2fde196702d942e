/*
 * Describes one extra property a tree module can carry: its refname held in Bean, its DataType and
 * a display label. TreeModule registers a fixed set of these, and property names are checked
 * against them.
 */
package com.norrito.platform.tree;

import com.norrito.platform.common.Bean;
import com.norrito.platform.common.DataType;

/**
 * 模块子属性定义对象
 *
 */
public class ExtendPropertyBean extends Bean {

	private static final long serialVersionUID = 1L;
	
	private DataType dataType;	//子属性的数据类型
	private String display;		//子属性的说明
	
	public ExtendPropertyBean(String refname, DataType dataType, String display) {
		super.setRefname(refname);
		this.dataType = dataType;
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
}
