/*
 * Serializable base bean holding a single refname string with a plain getter and setter, which
 * every subclass inherits as its code name.
 */
package com.norrito.platform.common;

import java.io.Serializable;

/**
 * 业务bean的父类，抽象建模业务中仅有属性的javabean，所有属性的get/set在mybatis中进行装配
 * <p><b>[注意]</b></p>
 * <blockquote><pre>
 *  1. 所有Bean必须实现此基类
 * </pre></blockquote><p>
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 模块、实体、属性的代码名称
	private String refname;

	public String getRefname() {
		return refname;
	}

	public void setRefname(String refname) {
		this.refname = refname;
	}

}
