/*
 * Builds a single MyBatis SqlSessionFactory when the class first loads, from /mybatis-config.xml
 * and InitRunTime's properties, and opens every session from it.
 */
package com.norrito.platform.db;

import java.io.IOException;
import java.io.InputStream;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * 数据库连接池，由mybatis-config.xml与platform.properties构建唯一的SqlSessionFactory
 */
public class DBPool {

	private static SqlSessionFactory factory;

	static {
		try (InputStream in = DBPool.class.getResourceAsStream("/mybatis-config.xml")) {
			factory = new SqlSessionFactoryBuilder().build(in, InitRunTime.getSettings());
		} catch (IOException e) {
			// A read failure becomes ExceptionInInitializerError, and later uses of the class then
			// fail with NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * 打开一个非自动提交的会话，调用者负责commit与close
	 */
	public static SqlSession getSqlSession() {
		return factory.openSession();
	}
}
