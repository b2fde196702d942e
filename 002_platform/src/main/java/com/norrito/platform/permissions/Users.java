package com.norrito.platform.permissions;

import com.norrito.platform.db.DBPool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;

/**
 * 用户信息
 */
public class Users {
    /**
     * all info of users
     * @param page	page number, starting at 1
     * @param size	number of users per page.
     * @return all user infos.
     * @throws SQLException
     */
    public static UserBean[] allInfo(Integer page, Integer size) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        RowBounds limit = null ;
        if(page != null && size != null) limit = new RowBounds((page-1)*size , size);
        else limit = new RowBounds();
        List<UserBean> temp = sqlSession.selectList("selectUser", null, limit);
        sqlSession.close();
        return temp.toArray(new UserBean[0]);
    }

    /**
     * user login, according to the user name and password.
     * @param loginName	login name
     * @param pswd		login password
     * @return	if successful login will return to the userBean object, if no return null.
     */
    public static UserBean login(String loginName, String pswd) {
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, String> param = new HashMap<String, String>();
        param.put("login_name", loginName);
        param.put("pass_word", pswd);
        UserBean user = sqlSession.selectOne("selectUser", param);
        sqlSession.close();
        return user;
    }

    /**
     * Modify the user password.
     * @param login		user's reference name.
     * @param oldPswd	the old password.
     * @param newPswd	the new password.
     * @return			if successful with true. Otherwise false.
     * @throws SQLException
     * @see #repassword(String login, String pswd)
     */
    public static boolean repassword(String login, String oldPswd, String newPswd) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, String> param = new HashMap<String, String>();
        param.put("login_name", login);
        param.put("pass_word", oldPswd);
        UserBean user = sqlSession.selectOne("selectUser", param);
        if (user == null) {
            sqlSession.close();
            return false;
        }
        user.setPassword(newPswd);
        sqlSession.update("updateUsers", user);
        sqlSession.commit();
        sqlSession.close();
        return true;
    }

    /**
     * set user's password. (Take the old password without the need)
     * @param login user's reference name.
     * @param pswd  the new password.
     * @throws SQLException
     * @see #repassword(String login, String oldPswd, String newPswd)
     */
    public static void repassword(String login, String pswd) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        UserBean user = new UserBean();
        user.setPassword(pswd);
        user.setRefname(login);
        sqlSession.update("updateUsers", user);
        sqlSession.commit();
        sqlSession.close();
    }

    /**
     * updating user names.
     * @param user 			user objects.
     * @param displayName	display name.
     * @throws SQLException
     * @see #editUser(UserBean user, String...groups)
     */
    public static void updateUserName(UserBean user, String displayName) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        user.setUserName(displayName);
        sqlSession.update("updateUsers", user);
        sqlSession.commit();
        sqlSession.close();
    }

    /**
     * add user.
     * @param user		the object of user.
     * @param password	password of user.
     * @param groups	role(s) of user.
     * @throws SQLException
     * @see #updateUserName(UserBean, String)
     * @see #editUser(UserBean user, String...groups)
     */
    public static void addUser(UserBean user, String password, String... groups) throws SQLException {
        if (password == null || "".equals(password)) throw new SQLException("密码不能为空！！！");
        SqlSession sqlSession = DBPool.getSqlSession();
        user.setPassword(password);
        sqlSession.insert("insertUsers", user);
        for (String temp : groups) {
            if (!"".equals(temp)) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("login_name", user.getRefname());
                param.put("group_refname", temp);
                sqlSession.insert("insertUsersGroup", param);
            }
        }
        sqlSession.commit();
        sqlSession.close();
    }

    /**
     * edit user
     * @param user	 	the object of user.(If you only change the user name, you can call {@link #updateUserName(UserBean, String)}).
     * @param groups 	role(s) of user.
     * @throws SQLException
     * @see #updateUserName(UserBean, String)
     * @see #addUser(UserBean, String, String...)
     */
    public static void editUser(UserBean user, String... groups) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        sqlSession.update("updateUsers", user);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("login_name", user.getRefname());
        sqlSession.delete("deleteUserGroup", param);
        for (String temp : groups) {
            if (!"".equals(temp)) {
                param.put("group_refname", temp);
                sqlSession.insert("insertUsersGroup", param);
            }
        }
        sqlSession.commit();
        sqlSession.close();
    }

    /**
     * delete user
     * @param user	user's reference name
     * @throws SQLException
     * @see #editUser(UserBean, String...)
     * @see #addUser(UserBean, String, String...)
     */
    public static void delUser(String user) throws SQLException {
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("login_name", user);
        sqlSession.delete("deleteUsers", param);
        sqlSession.delete("deleteUserGroup", param);
        sqlSession.commit();
        sqlSession.close();
    }
}
