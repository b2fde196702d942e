package com.norrito.platform.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.globalization.LocaleType;
import com.norrito.platform.model.TableModel;
import com.norrito.platform.model.TableModelTest;
import com.norrito.platform.tree.TreeModule;
import com.norrito.platform.tree.TreeModuleTest;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class PermissionsTest {

	@BeforeClass
	public static void groups() throws Exception {
		Groups.addGroup("gr_top", "root", LocaleType.CHINA, "总部");
		Groups.addGroup("gr_sales", "gr_top", LocaleType.CHINA, "销售部");
	}

	private static UserBean user(String login, String name) {
		UserBean user = new UserBean();
		user.setRefname(login);
		user.setUserName(name);
		return user;
	}

	private static List<String> logins(UserBean[] users) {
		return Arrays.stream(users).map(UserBean::getRefname).collect(Collectors.toList());
	}

	private static GroupBean group(String refname) {
		return (GroupBean) Groups.getGroupMap().get(refname);
	}

	@Test
	public void usersLogInAndAreEdited() throws Exception {
		try {
			Users.addUser(user("us_ann", "Ann"), "");
			fail();
		} catch (SQLException e) {
			assertEquals("密码不能为空！！！", e.getMessage());
		}
		Users.addUser(user("us_ann", "Ann"), "secret", "gr_top");
		Users.addUser(user("us_bob", "Bob"), "pw");
		assertEquals("Ann", Users.login("us_ann", "secret").getUserName());
		assertNull(Users.login("us_ann", "wrong"));

		assertFalse(Users.repassword("us_ann", "wrong", "new"));
		assertTrue(Users.repassword("us_ann", "secret", "new"));
		Users.repassword("us_bob", "reset");
		assertEquals("Bob", Users.login("us_bob", "reset").getUserName());

		Users.updateUserName(Users.login("us_ann", "new"), "Anne");
		assertEquals("Anne", Users.login("us_ann", "new").getUserName());
		Users.editUser(user("us_ann", "Anne B"), "gr_sales");
		assertEquals("Anne B", Users.login("us_ann", "new").getUserName());
		assertFalse(logins(Groups.getUsers("gr_top")).contains("us_ann"));
		assertTrue(logins(Groups.getUsers("gr_sales")).contains("us_ann"));

		List<String> all = logins(Users.allInfo(null, null));
		assertTrue(all.containsAll(List.of("us_ann", "us_bob")));
		assertEquals(1, Users.allInfo(2, 1).length);
		Users.delUser("us_bob");
		assertNull(Users.login("us_bob", "reset"));
		assertEquals(all.size() - 1, Users.allInfo(null, null).length);
	}

	@Test
	public void groupsFormATreeWithTheirUsers() throws Exception {
		Users.addUser(user("us_cat", "Cat"), "pw");
		Users.addUser(user("us_dan", "Dan"), "pw");
		Groups.addGroup("gr_east", "gr_top", LocaleType.CHINA, "东区", "us_cat");
		assertEquals("gr_top", Groups.getRootGroup().getRefname());
		assertTrue(Groups.getRootGroup().getChild().contains(group("gr_east")));
		assertEquals(List.of("us_cat"), logins(Groups.getUsers("gr_east")));

		Groups.editGroup("gr_east", "gr_sales", LocaleType.CHINA, "东区销售", "us_dan", "");
		assertEquals("gr_sales", group("gr_east").getParent());
		assertTrue(group("gr_sales").getChild().contains(group("gr_east")));
		assertEquals("东区销售", group("gr_east").getDisplay(LocaleType.CHINA));
		assertEquals(List.of("us_dan"), logins(Groups.getUsers("gr_east")));
		try {
			Groups.editGroup("gr_east", "gr_nowhere", LocaleType.CHINA, "东区");
			fail();
		} catch (Exception e) {
			assertEquals("该角色的隶属关系不正确！！！", e.getMessage());
		}

		Groups.setTreeRights("gr_east", TreeModuleTest.treeRoot(), GroupBean.SHOW);
		Groups.delGroup("gr_east");
		assertNull(group("gr_east"));
		assertEquals(0, Groups.getUsers("gr_east").length);
		assertTrue(ExecutionSQL.executeQuery("select 1 from sys_group_right where group_refname = 'gr_east'").isEmpty());
	}

	@Test
	public void rightsHoldForSubModulesAndOutlastReload() throws Exception {
		TreeModule.add("gr_tree_a", TreeModuleTest.treeRoot(), false, LocaleType.CHINA, "A", new HashMap<String, Object>());
		TreeModule.add("gr_tree_b", "gr_tree_a", true, LocaleType.CHINA, "B", new HashMap<String, Object>());
		TableModelTest.addModel("gr_model", TableModel.getRootModel().getRefname());
		TableModelTest.addModel("gr_model_sub", "gr_model");

		assertEquals(GroupBean.ALL_RIGHTS, group("gr_top").getTreeRight("gr_tree_b"));
		Groups.setTreeRights("gr_top", "gr_tree_a", GroupBean.SHOW | GroupBean.ADD);
		// gr_sales, a sub-group with no rights of its own
		int right = group("gr_top").getTreeRight("gr_tree_b");
		assertTrue(GroupBean.isShow(right) && GroupBean.isAdd(right));
		assertFalse(GroupBean.isModify(right) || GroupBean.isDel(right) || GroupBean.isData2excel(right));
		assertEquals(GroupBean.ALL_RIGHTS, group("gr_sales").getTreeRight("gr_tree_b"));
		Groups.setTreeRights("gr_top", "gr_tree_b", null, null, true, false);
		assertEquals(Integer.valueOf(GroupBean.SHOW | GroupBean.ADD | GroupBean.MODIFY),
				group("gr_top").getTreeRights().get("gr_tree_b"));

		Groups.setModelRights("gr_top", "gr_model", GroupBean.SHOW | GroupBean.DATA2EXCEL);
		right = group("gr_top").getModelRight("gr_model_sub");
		assertTrue(GroupBean.isShow(right) && GroupBean.isData2excel(right) && !GroupBean.isDel(right));
		Groups.setModelRights("gr_top", "gr_model", false);
		assertEquals(GroupBean.DATA2EXCEL, group("gr_top").getModelRight("gr_model"));

		Groups.setEipRights("gr_top", "eip_desk", GroupBean.SHOW);
		Groups.setEipRights("gr_top", "eip_desk", false);
		assertEquals(GroupBean.ALL_RIGHTS ^ GroupBean.SHOW, ExecutionSQL.executeQuery(
				"select rights from sys_group_right where module_type = 69 and right_refname = 'eip_desk'").get(0).get("rights"));
		// null says nothing: the stored right stays
		Groups.setEipRights("gr_top", "eip_desk", (Boolean) null);
		assertEquals(GroupBean.ALL_RIGHTS ^ GroupBean.SHOW, ExecutionSQL.executeQuery(
				"select rights from sys_group_right where module_type = 69 and right_refname = 'eip_desk'").get(0).get("rights"));
		Groups.setEipRights("gr_top", "eip_desk", true);
		assertTrue(ExecutionSQL.executeQuery("select 1 from sys_group_right where right_refname = 'eip_desk'").isEmpty());

		// a reload reads the rights back from the database
		Groups.addGroup("gr_west", "gr_top", LocaleType.CHINA, "西区");
		assertEquals(GroupBean.DATA2EXCEL, group("gr_top").getModelRight("gr_model_sub"));
		assertEquals(GroupBean.SHOW | GroupBean.ADD, group("gr_top").getTreeRight("gr_tree_a"));
		// a group also has the rights of its sub-groups
		Groups.setTreeRights("gr_sales", "gr_tree_a", GroupBean.DEL);
		assertEquals(GroupBean.SHOW | GroupBean.ADD | GroupBean.DEL, group("gr_top").getTreeRight("gr_tree_a"));
	}
}
