package com.norrito.platform.permissions;

import com.norrito.platform.common.KzUtil;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.db.DBPool;
import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 角色信息
 */
public class Groups {
    private static Map<String, ParentBean> map = null;
    private static GroupBean root = null;

    static {
        initialization();
    }

    private static void initialization() {
        SqlSession sqlSession = DBPool.getSqlSession();

        // 权限与根节点就绪后才替换map，读者看不到未完成的角色
        Map<String, ParentBean> map = sqlSession.selectMap("selectGroup", "refname");
        sqlSession.close();

        for (ParentBean pbtemp : map.values()) {
            GroupBean gb = (GroupBean) pbtemp;
            List<Map<String, Object>> rblist = gb.getRightTemp();
            for (Map<String, Object> rightMap : rblist) {
                if (rightMap.get("moduleType") == null) continue;
                switch (Integer.parseInt(rightMap.get("moduleType").toString())) {
                case 'M':
                    if (rightMap.get("refname") != null && rightMap.get("rights") != null)
                        gb.setModelRight((String) rightMap.get("refname"), (Integer) rightMap.get("rights"));
                    break;
                case 'T':
                    if (rightMap.get("refname") != null && rightMap.get("rights") != null)
                        gb.setTreeRight((String) rightMap.get("refname"), (Integer) rightMap.get("rights"));
                    break;
                }
            }
        }
        root = (GroupBean) KzUtil.getRoot(map.values());
        Groups.map = map;
    }

    public static Map<String, ParentBean> getGroupMap() {
        return map;
    }

    public static GroupBean getRootGroup() {
        return root;
    }

    /**
     * add roles
     * <p>
     * add user(s) to current group.
     * @param refname		reference name of new role.
     * @param parent	the parent of new role
     * @param language	Present multinational language.
     * @param display	Display name.
     * @param users		user(s) who will be added to current group.
     * @throws SQLException
     * @see #delGroup(String)
     * @see #editGroup(String, String, LocaleType, String, String...)
     */
    public static void addGroup(String refname, String parent, LocaleType language, String display, String... users) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        try {
            GroupBean group = new GroupBean();
            group.setRefname(refname);
            group.setParent(parent);

            sqlSession.insert("insertGroup", group);

            for (String temp : users) {
                if (!"".equals(temp)) {
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("login_name", temp);
                    param.put("group_refname", refname);
                    sqlSession.insert("insertUsersGroup", param);
                }
            }
            Globalization.setGlData(refname, language.getSuffix(), display);
            sqlSession.commit();
        } finally {
            sqlSession.close();
        }
        initialization();
    }

    /**
     * delete the specified role, its rights and its user links.
     * @param refname	reference name of role.
     * @throws SQLException
     * @see #addGroup(String, String, LocaleType, String, String...)
     */
    public static void delGroup(String refname) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        GroupBean group = new GroupBean();
        group.setRefname(refname);
        sqlSession.delete("delGroup", group);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("group_refname", refname);
        sqlSession.delete("delGroupRight", param);
        sqlSession.delete("deleteGroupUser", group);
        sqlSession.commit();
        sqlSession.close();

        initialization();
    }

    /**
     * edit role information
     * @param refname	reference name of role.
     * @param parent	the parent of role.
     * @param language	present multinational language.
     * @param display	display name.
     * @param users		user(s) who will be added to current role.
     * @throws Exception
     */
    public static void editGroup(String refname, String parent, LocaleType language, String display, String... users)
            throws Exception {
        SqlSession sqlSession = DBPool.getSqlSession();
        try {
            Map<String, ParentBean> groupMap = getGroupMap();
            ParentBean current = groupMap.get(refname);
            if (current == null) {
                throw new Exception("角色\"" + refname + "\"不存在！！！");
            }
            if ("root".equals(parent) || groupMap.get(parent) != null) {
                GroupBean group = new GroupBean();
                group.setRefname(refname);
                if (!parent.equals(current.getParent())) {
                    group.setParent(parent);
                    sqlSession.update("updateGroup", group);
                }
                sqlSession.delete("deleteGroupUser", group);
                for (String temp : users) {
                    if (!"".equals(temp)) {
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("group_refname", refname);
                        param.put("login_name", temp);
                        sqlSession.insert("insertUsersGroup", param);
                    }
                }
                current.setParent(parent);
                current.setDisplay(language, display);
                sqlSession.commit();
            } else
                throw new Exception("该角色的隶属关系不正确！！！");
        } finally {
            sqlSession.close();
        }
        initialization();
    }

    private static int rightBoolToInt(String group, char type, String name, Boolean show, Boolean add, Boolean modify,
                                      Boolean del) throws Exception {
        int right = GroupBean.ALL_RIGHTS;
        if (show == null || add == null || modify == null || del == null) {
            switch (type) {
            case 'M':
                right = ((GroupBean) getGroupMap().get(group)).getModelRight(name);
                break;
            case 'T':
                right = ((GroupBean) getGroupMap().get(group)).getTreeRight(name);
                break;
            case 'E':
                break;
            default:
                throw new Exception("组管理中没有'" + type + "'类型的权限！");
            }
        }
        if (show != null) {
            right |= GroupBean.SHOW;
            if (!show) {
                right ^= GroupBean.SHOW;
            }
        }
        if (add != null) {
            right |= GroupBean.ADD;
            if (!add) {
                right ^= GroupBean.ADD;
            }
        }
        if (modify != null) {
            right |= GroupBean.MODIFY;
            if (!modify) {
                right ^= GroupBean.MODIFY;
            }
        }
        if (del != null) {
            right |= GroupBean.DEL;
            if (!del) {
                right ^= GroupBean.DEL;
            }
        }
        return right;
    }

    /**
     * setting tree rights.
     * @param group		reference name of role
     * @param tree		tree module reference name.
     * @param show		show right.(<code>null</code> if you want say nothing.)
     * @param add		add date right.(<code>null</code> if you want say nothing.)
     * @param modify	modify date right.(<code>null</code> if you want say nothing.)
     * @param del		delete date right.(<code>null</code> if you want say nothing.)
     * @throws Exception
     * @see #setTreeRights(String, String, int)
     */
    public static void setTreeRights(String group, String tree, Boolean show, Boolean add, Boolean modify, Boolean del)
            throws Exception {
        setTreeRights(group, tree, rightBoolToInt(group, 'T', tree, show, add, modify, del));
    }

    /**
     * setting tree rights.
     * @param group 	reference name of role
     * @param tree		tree module reference name.
     * @param right		As with the rights of Linux file system creators.
     * @throws SQLException
     * @see #setTreeRights(String, String, Boolean, Boolean, Boolean, Boolean)
     */
    public static void setTreeRights(String group, String tree, int right) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("module_type", (int) 'T');
        params.put("group_refname", group);
        params.put("right_refname", tree);
        if (GroupBean.ALL_RIGHTS == right) {
            sqlSession.delete("deleteRight", params);
        } else {
            params.put("rights", right);
            if (sqlSession.update("updateRights", params) == 0) {
                sqlSession.insert("insertRights", params);
            }
        }
        sqlSession.commit();
        sqlSession.close();
        initialization();
    }

    /**
     * setting model rights.
     * @param group		reference name of role
     * @param model		model reference name
     * @param show		show right.(<code>null</code> if you want say nothing.)
     * @throws Exception
     * @see #setModelRights(String, String, int)
     */
    public static void setModelRights(String group, String model, Boolean show) throws Exception {
        setModelRights(group, model, rightBoolToInt(group, 'M', model, show, null, null, null));
    }

    /**
     * setting model rights.
     * @param group		reference name of role
     * @param model		model reference name
     * @param right		As with the rights of Linux file system creators.
     * @throws SQLException
     */
    public static void setModelRights(String group, String model, int right) throws SQLException {

        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("module_type", (int) 'M');
        params.put("group_refname", group);
        params.put("right_refname", model);
        if (GroupBean.ALL_RIGHTS == right) {
            sqlSession.delete("deleteRight", params);
        } else {
            params.put("rights", right);
            if (sqlSession.update("updateRights", params) == 0) {
                sqlSession.insert("insertRights", params);
            }
        }
        sqlSession.commit();
        sqlSession.close();
        initialization();
    }

    /**
     * setting eip modular rights.
     * @param group	reference name of role
     * @param eip	eip modular reference name
     * @param show	show right.(<code>null</code> if you want say nothing.)
     * @throws Exception
     * @see #setEipRights(String, String, int)
     */
    public static void setEipRights(String group, String eip, Boolean show) throws Exception {
        // null says nothing, so the stored right stays as it is
        if (show == null) return;
        setEipRights(group, eip, rightBoolToInt(group, 'E', eip, show, null, null, null));
    }

    /**
     * setting eip modular rights.
     * @param group	reference name of role
     * @param eip	eip modular reference name.
     * @param right	As with the rights of Linux file system creators.
     * @throws SQLException
     */
    public static void setEipRights(String group, String eip, int right) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("module_type", (int) 'E');
        params.put("group_refname", group);
        params.put("right_refname", eip);
        if (GroupBean.ALL_RIGHTS == right) {
            sqlSession.delete("deleteRight", params);
        } else {
            params.put("rights", right);
            if (sqlSession.update("updateRights", params) == 0) {
                sqlSession.insert("insertRights", params);
            }
        }
        sqlSession.commit();
        sqlSession.close();
        initialization();
    }

    /**
     * get role's users
     * @param group	reference name of role.
     * @return	users collection.
     * @throws SQLException
     */
    public static UserBean[] getUsers(String group) throws SQLException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("group_refname", group);
        SqlSession sqlSession = DBPool.getSqlSession();
        List<UserBean> temp = sqlSession.selectList("groupUser", param);
        sqlSession.close();
        return temp.toArray(new UserBean[0]);
    }
}
