/*
 * Loads /platform.properties once, when the class loads, into one shared Properties object that
 * DBPool builds its factory from.
 */
package com.norrito.platform.db;

import com.norrito.platform.globalization.LocaleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 运行时配置，读取classpath中的platform.properties（数据库连接与默认语言）
 */
public class InitRunTime {

	private static Properties settings = new Properties();

	static {
		try (InputStream in = InitRunTime.class.getResourceAsStream("/platform.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Properties getSettings() {
		return settings;
	}

	/**
	 * 系统默认语言，配置项default.language为LocaleType的名称
	 */
	public static LocaleType getDefaultLanguage() {
		// valueOf needs an exact constant name: a missing key throws NullPointerException, and an
		// unknown name throws IllegalArgumentException.
		return LocaleType.valueOf(settings.getProperty("default.language"));
	}
}
