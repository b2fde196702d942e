/*
 * Adds a user name and a password string to Bean, each read and set through its own accessor with
 * no checks.
 */
package com.norrito.platform.permissions;

import com.norrito.platform.common.Bean;

/**
 * 用户，refname为登录名
 */
public class UserBean extends Bean {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
