/*
 * Manages stored routine definitions kept as database rows and turns them into live PostgreSQL
 * objects. The row operations each take a session from DBPool, run one mapped statement and, for
 * writes, commit before closing. enabledProc builds PL/pgSQL DDL from a stored definition, runs it
 * through ExecutionSQL and then records the enabled flag. delProc first calls it with false, so an
 * enabled object is dropped before its row is deleted.
 */
package com.norrito.platform.proc;

import com.norrito.platform.db.DBPool;
import com.norrito.platform.db.ExecutionSQL;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class Procedure {

	/**
	 * 查询当前数据库所有数据库对象
	 * @return
	 */
	public static ProcedureBean[] getProcName() throws SQLException {
		SqlSession sqlSession = DBPool.getSqlSession();
		List<ProcedureBean> procList = sqlSession.selectList("selectProc");
		sqlSession.close();
		return procList.toArray(new ProcedureBean[0]);
	}
	
	/**
	 * 根绝名称查询数据库对象
	 * @param name
	 * @return
	 */
	public static ProcedureBean getProcByName(String name) throws SQLException {
		SqlSession sqlSession = DBPool.getSqlSession();
		Map<String, Object> param =  new HashMap<String, Object>();
		param.put("name", name);
		ProcedureBean pb = sqlSession.selectOne("selectProc", param);
		sqlSession.close();
		return pb;
	}
	
	/**
	 * 增加一个数据库对象
	 * @param name
	 * @param type
	 */
	public static void addProc(String name, String type) throws SQLException {
		SqlSession sqlSession = DBPool.getSqlSession();
		ProcedureBean proc =  new ProcedureBean();
		proc.setRefname(name);
		proc.setType(type);
		sqlSession.insert("insertProc", proc);
		
		sqlSession.commit();
		sqlSession.close();
	}
	
	/**
	 * 删除数据库对象
	 * @param name
	 * @param type
	 */
	public static void delProc(String name, String type) throws SQLException {
		//已启用的先像停用一样删除其函数和触发器
		ProcedureBean temp = getProcByName(name);
		if(temp != null && temp.isEnabled()) {
			enabledProc(name, false);
		}
		
		SqlSession sqlSession = DBPool.getSqlSession();
		ProcedureBean proc =  new ProcedureBean();
		proc.setRefname(name);
		sqlSession.delete("delProc", proc);
		
		sqlSession.commit();
		sqlSession.close();
	}
	
	/**
	 * 更新数据库对象相关属性信息
	 * @param proc
	 */
	public static void saveProc(ProcedureBean proc) throws SQLException {		
		SqlSession sqlSession = DBPool.getSqlSession();
		sqlSession.update("updateProc", proc);
		
		sqlSession.commit();
		sqlSession.close();
	}
	
	/**
	 * 启用数据库对象
	 * @param name
	 * @param enabled
	 */
	public static void enabledProc(String name, boolean enabled) throws SQLException {
		ProcedureBean temp = getProcByName(name);
		// A missing or whitespace-only body is rejected before any DDL runs, for both enabling and
		// disabling, so neither the row nor the database is touched.
		if(temp.getBody() == null || "".equals(temp.getBody().trim())) {
			throw new SQLException("不能执行没有存储过程体的存储过程！！！");
		}
		if(enabled) {
			StringBuilder sql = new StringBuilder();
			//创建函数的代码体
			if("function".equals(temp.getType())) {
				sql.append("create function " + name + "(" + temp.getParams() + ")\r\n");
				sql.append("returns " + temp.getReturnType() + " as\r\n");
			} else {
				// Triggers and procedures are created with no parameters. A trigger function
				// returns trigger, a procedure returns void, and any other type gets no returns
				// line.
				sql.append("create function " + name + "()\r\n");
				if("trigger".equals(temp.getType())) {
					sql.append("returns trigger as\r\n");
				}
				if("procedure".equals(temp.getType())) {
					sql.append("returns void as\r\n");
				}
			}
			sql.append("$$\r\n");
			sql.append(temp.getBody());
			sql.append("\r\n$$\r\n");
			sql.append("language 'plpgsql';");
			//处理触发器
			if("trigger".equals(temp.getType())) {
				sql.append("\r\n");
				// The trigger takes its function's name and calls it, so the create function
				// statement must come first in the same script.
				sql.append("create trigger " + name + "\r\n");
				sql.append(temp.getTriggerTime() + " " + temp.getTriggerEvent() + "\r\n");
				sql.append("on " + temp.getTriggerTable() + "\r\n");
				if(temp.isTriggerRows()) {
					sql.append("for each row\r\n");
				}
				sql.append("execute procedure " + name + "();");
			}
			ExecutionSQL.executeUpdate(true, sql.toString());
		} else {
			//处理触发器
			if("trigger".equals(temp.getType())) {
				ExecutionSQL.executeUpdate(true, "drop trigger " + name + " on " + temp.getTriggerTable());
			}
			if("function".equals(temp.getType())) {
				// Only functions carry params in the drop signature, matching how they were
				// created; the other types were created with empty parentheses.
				ExecutionSQL.executeUpdate(true, "drop function " + name + "(" + temp.getParams() + ")");
			} else {
				ExecutionSQL.executeUpdate(true, "drop function " + name + "()");
			}
		}
		ProcedureBean proc =  new ProcedureBean();
		proc.setRefname(name);
		proc.setEnabled(enabled);
		//数据库对象建好或删掉之后才打开会话，前面的异常不会留下未关闭的会话
		SqlSession sqlSession = DBPool.getSqlSession();
		try {
			sqlSession.update("updateProc", proc);
			
			sqlSession.commit();
		} finally {
			sqlSession.close();
		}
	}
}
