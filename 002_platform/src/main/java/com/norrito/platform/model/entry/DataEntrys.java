/*
 * A map from entity key to that entity's property map, kept in insertion order. Query code fills
 * it row by row and insert or update code walks it, while setTotalCount stores the unpaged row
 * count beside a paged result.
 */
package com.norrito.platform.model.entry;

import com.norrito.platform.common.KzUtil;
import com.norrito.platform.db.DBPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 数据实体集.
 * 向数据实体添加或查询时使用
 */
public class DataEntrys extends LinkedHashMap<String, Map<String, Object>> {

	private static final long serialVersionUID = 1L;

	public DataEntrys() {
	}

	/**
	 * Stays 0 until setTotalCount reads a count row; no other method changes it.
	 */
	private int total = 0;

	public int getTotalCount() {
		return total;
	}

	/**
	 * Wraps the given query as a subselect and counts its rows. A failure while committing or
	 * closing is only printed, and the session is still closed.
	 */
	public void setTotalCount(String sql) throws SQLException {
		SqlSession sqlsession = DBPool.getSqlSession();
		Connection conn = sqlsession.getConnection();
		// 语句关闭时结果集随之关闭；计数失败时抛出，不以0作为总数
		try (Statement stat = conn.createStatement()) {
			ResultSet result = stat.executeQuery("select count(*) from (" + sql + ") as temp");
			if (result.next()) {
				total = result.getInt(1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				conn.commit();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlsession.close();
			}
		}

	}

	public void addPropertyValue(String uuid, String property, Object value) {
		// The uuid property is never stored as a value, and null or empty-string values add
		// nothing, so an entity appears only once it gets one real value.
		if ("uuid".equals(property)) {
			return;
		}
		if (value == null || "".equals(value)) {
			return;
		}
		Map<String, Object> entry = get(uuid);
		if (entry == null) {
			entry = new LinkedHashMap<>();
			put(uuid, entry);
		}
		entry.put(property, value);
	}

	public void addPropertyValues(Map<String, Object> values) {
		// The given map itself becomes the entity, minus its uuid entry. Without a uuid, the key
		// comes from KzUtil.getUUID(), and an existing entity under the same key is replaced.
		String uuid = (String) values.get("uuid");
		if (uuid == null) {
			uuid = KzUtil.getUUID();
		} else {
			values.remove("uuid");// 移除已经存在的uuid
		}
		put(uuid, values);
	}

}
