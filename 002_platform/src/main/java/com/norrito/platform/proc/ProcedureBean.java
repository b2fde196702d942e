/*
 * Carries one stored routine definition between the MyBatis mapper and Procedure, which reads its
 * type, body, signature and trigger settings to build DDL. The no-argument constructor leaves
 * every field null, including the Boolean flags. equals compares the definition fields and the
 * refname held in Bean.
 */
package com.norrito.platform.proc;

import com.norrito.platform.common.Bean;

public class ProcedureBean extends Bean {

	private static final long serialVersionUID = 1L;
	
	private String body;                      //存储过程的函数体
	private String type;                      //类型（可以是函数、存储过程、触发器等）
	private String explain;                   //对函数的说明
	private Boolean enabled;                  //是否已激活（在数据库中是否已经建立）
	private String params;                    //【函数与存储过程中】 参数列表（必须满足Postgres的规则）
	private String returnType;                //【函数与存储过程中】 输出的数据类型
	private String triggerTime;               //【触发器中】 触发的时机  BEFORE/AFTER
	private String triggerEvent;              //【触发器中】 触发的事件  INSERT/UPDATE/DELETE
	private String triggerTable;              //【触发器中】 针对的表
	private Boolean triggerRows;              //【触发器中】 针对的行：true/false
	
	/**
	 * Sets refname through Bean and boxes the boolean enabled. Body, params and the trigger
	 * settings stay null.
	 */
	public ProcedureBean(String name, String type, boolean enabled) {
		setRefname(name);
		this.type = type;
		this.enabled = enabled;
	}
	
	public ProcedureBean() {}
	
	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the wrapper, so a bean built with the no-argument constructor and never given a flag
	 * yields null here.
	 */
	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}

	public String getTriggerEvent() {
		return triggerEvent;
	}

	public void setTriggerEvent(String triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	public String getTriggerTable() {
		return triggerTable;
	}

	public void setTriggerTable(String triggerTable) {
		this.triggerTable = triggerTable;
	}

	/**
	 * Procedure.enabledProc reads this to decide whether a for each row clause is added to the
	 * trigger.
	 */
	public Boolean isTriggerRows() {
		return triggerRows;
	}

	public void setTriggerRows(Boolean triggerRows) {
		this.triggerRows = triggerRows;
	}

	/**
	 * Delegates to Bean's hashCode rather than hashing the fields compared below.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Each String field is compared null-safely: two nulls match, but a single null does not.
	 * enabled is not compared, so copies that differ only in that flag are equal. refname is
	 * compared last.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ProcedureBean) {
			ProcedureBean temp = (ProcedureBean) obj;
			if(body != null) {
				if(!body.equals(temp.getBody())) return false;
			} else if(temp.getBody() != null) return false;
			if(explain != null) {
				if(!explain.equals(temp.getExplain())) return false;
			} else if(temp.getExplain() != null) return false;
			if(params != null) {
				if(!params.equals(temp.getParams())) return false;
			} else if(temp.getParams() != null) return false;
			if(returnType != null) {
				if(!returnType.equals(temp.getReturnType())) return false;
			} else if(temp.getReturnType() != null) return false;
			if(triggerTime != null) {
				if(!triggerTime.equals(temp.getTriggerTime())) return false;
			} else if(temp.getTriggerTime() != null) return false;
			if(triggerEvent != null) {
				if(!triggerEvent.equals(temp.getTriggerEvent())) return false;
			} else if(temp.getTriggerEvent() != null) return false;
			if(triggerTable != null) {
				if(!triggerTable.equals(temp.getTriggerTable())) return false;
			} else if(temp.getTriggerTable() != null) return false;
			if(triggerRows != temp.isTriggerRows()) return false;
			if(type != null) {
				if(!type.equals(temp.getType())) return false;
			} else if(temp.getType() != null) return false;
			// This bean's refname must be non-null here, since equals is called on it.
			if(!getRefname().equals(temp.getRefname())) return false;
			return true;
		}
		return false;
	}
	
}
