package com.norrito.platform.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.db.ExecutionSQL;

import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class ProcedureTest {

	private static boolean exists(String function) throws SQLException {
		return !ExecutionSQL.executeQuery("select proname from pg_proc where proname = '" + function + "'").isEmpty();
	}

	@Test
	public void functionsAreCreatedCalledAndDropped() throws Exception {
		Procedure.addProc("pr_add", "function");
		ProcedureBean proc = Procedure.getProcByName("pr_add");
		proc.setParams("a int, b int");
		proc.setReturnType("int");
		proc.setBody("begin return a + b; end;");
		Procedure.saveProc(proc);
		Procedure.enabledProc("pr_add", true);
		assertEquals(5, ExecutionSQL.executeQuery("select pr_add(2, 3) as r").get(0).get("r"));
		assertTrue(Procedure.getProcByName("pr_add").isEnabled());

		Procedure.addProc("pr_noop", "procedure");
		ProcedureBean noop = new ProcedureBean("pr_noop", "procedure", false);
		noop.setBody("begin perform 1; end;");
		Procedure.saveProc(noop);
		Procedure.enabledProc("pr_noop", true);
		ExecutionSQL.executeQuery("select pr_noop()");
		assertTrue(Arrays.asList(Procedure.getProcName()).contains(Procedure.getProcByName("pr_noop")));

		Procedure.enabledProc("pr_add", false);
		assertTrue(!exists("pr_add"));
		assertEquals(false, Procedure.getProcByName("pr_add").isEnabled());
		Procedure.delProc("pr_add", "function");
		Procedure.delProc("pr_noop", "function");
		assertNull(Procedure.getProcByName("pr_add"));
		assertTrue(!exists("pr_noop"));
	}

	@Test
	public void triggersFireOnTheirTable() throws Exception {
		ExecutionSQL.executeUpdate("create table pr_log (note text)");
		Procedure.addProc("pr_stamp", "trigger");
		ProcedureBean proc = new ProcedureBean();
		proc.setRefname("pr_stamp");
		proc.setBody("begin new.note := 'stamped'; return new; end;");
		proc.setTriggerTime("before");
		proc.setTriggerEvent("insert");
		proc.setTriggerTable("pr_log");
		proc.setTriggerRows(true);
		Procedure.saveProc(proc);
		Procedure.enabledProc("pr_stamp", true);
		ExecutionSQL.executeUpdate("insert into pr_log values ('plain')");
		assertEquals("stamped", ExecutionSQL.executeQuery("select note from pr_log").get(0).get("note"));

		Procedure.enabledProc("pr_stamp", false);
		assertTrue(!exists("pr_stamp"));
		ExecutionSQL.executeUpdate("insert into pr_log values ('plain')");
		assertEquals(1, ExecutionSQL.executeQuery("select note from pr_log where note = 'plain'").size());

		// deleting an enabled trigger removes its trigger and function too
		Procedure.enabledProc("pr_stamp", true);
		Procedure.delProc("pr_stamp", "trigger");
		assertNull(Procedure.getProcByName("pr_stamp"));
		assertTrue(!exists("pr_stamp"));
		ExecutionSQL.executeUpdate("insert into pr_log values ('plain')");
		assertEquals(2, ExecutionSQL.executeQuery("select note from pr_log where note = 'plain'").size());
	}

	@Test
	public void aProcedureWithoutBodyIsNotEnabled() throws Exception {
		Procedure.addProc("pr_empty", "procedure");
		try {
			Procedure.enabledProc("pr_empty", true);
			fail();
		} catch (SQLException e) {
			assertEquals("不能执行没有存储过程体的存储过程！！！", e.getMessage());
		}
		assertEquals(false, Procedure.getProcByName("pr_empty").isEnabled());
	}
}
