/*
 * Maps each framework property type to a database column type string. getDataType returns that
 * string with one space on each side, so it can be spliced straight into DDL text; for example,
 * INTEGER gives " int ".
 */
package com.norrito.platform.common;

/**
 * 框架中属性数据类型枚举
 * */
public enum DataType {
	/**
	 * 数据库简单类型，提供给mybatis来装配，显示到界面上用左对齐显示
	 *  
	 */
	SEQUENCE("serial"),
	KEY("varchar(100)"),
	STRING("varchar(255)"),
	TEXT("text"),
	HTML("text"),
	INTEGER("int"),
	MONEY("numeric(10,2)"),
	FLOAT("numeric(12,5)"),
	DATE("date"),
	TIME("time"),
	BOOLEAN("boolean"),
	IMAGE("varchar(255)"),
	FILE("varchar(255)"),
	UUID("char(36)");

	/*-----------------  成员变量  ------------------*/
	private String dbDataType;

	/*-----------------  构造函数  -----------------*/
	/**
	 * 框架中属性数据类型 
	 * */
	DataType(String dbDataType) {
		this.dbDataType = dbDataType;
	}

	/*-----------------  属性访问  -----------------*/
	/**
	 * 数据库表字段数据类型，两边加上空格
	 * */
	public String getDataType() {
		return " " + dbDataType + " ";
	}
	
}
