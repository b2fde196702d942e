/*
 * Turns property values into SQL literal text according to each property's DataType, and runs SQL
 * on connections from DBPool sessions. property2DataType resolves a name to its type through a
 * lazily filled static cache, and formatValue uses that type to quote and escape. The query
 * methods return column names or typed row maps, and the update methods commit at the end and roll
 * back on SQLException.
 */
package com.norrito.platform.db;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.KzUtil;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.globalization.LocaleType;
import com.norrito.platform.model.ModelBean;
import com.norrito.platform.model.ModelPropertyBean;
import com.norrito.platform.model.TableModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.ibatis.session.SqlSession;

/**
 * 这里可以进行SQL执行，属性数据类型与值转换操作
 */
public class ExecutionSQL {
	
	/**
	 * Cache from property refname to DataType, shared by all callers and only ever grown, filled
	 * by property2DataType.
	 */
	private static Map<String,DataType> propertyDataTypeMap = new HashMap<String,DataType>(); 

	/**
	 * 根据属性数据类型，把属性值逻辑上转换成字符串，比如string类型需要加一对单引号 <br/>
	 * 1. 数字、boolean类型不加单引号 <br/>
	 * 2. date、time类型加一对单引号 <br/>
	 * 3. 其余类型加一对单引号，并对其中的:、'、\r、\n进行逃逸 <br/>
	 * 4. null值不论类型都是SQL的null
	 * */
	public static String formatValue(DataType dataType, Object value) {
		// String.valueOf turns null into the text null, returned unquoted as SQL null; an unknown
		// type falls back to STRING.
		String result = String.valueOf(value);
		if (value == null) return result;
		if(dataType == null)dataType=DataType.STRING;
		switch(dataType) {
			case INTEGER: case MONEY: case FLOAT: case BOOLEAN: {
				// Numbers, Booleans and numeric-looking text stay unquoted: FLOAT with "3.5" gives
				// 3.5, but "abc" gives 'abc'.
				if (value instanceof Number || value instanceof Boolean || isLiteral(dataType, result)) {
					return result;
				}
				return quoteString(result);
			}	
			case DATE: case TIME: {
				result = result.replace("\\", "\\\\").replace("'", "\\'");
				return "'" + result + "'";
			}
			default: {
				return quoteString(result);
			}
		}
	}

	private static String quoteString(String result) {
		// Backslashes are doubled first, so the ones added afterwards are not doubled again. CRLF,
		// CR or LF each become the four characters \r\n, and quotes and colons get a backslash,
		// e.g. it's becomes 'it\'s'.
		result = result.replace("\\", "\\\\").replaceAll("(\r\n)|[\r\n]", "\\\\r\\\\n").replaceAll("'", "\\\\'").replaceAll(":","\\\\:");
		return "'" + result + "'";
	}

	private static boolean isLiteral(DataType dataType, String result) {
		// The test uses trimmed text, but formatValue returns the untrimmed string. For BOOLEAN,
		// true or false in any case counts as a literal, and so does any decimal text such as 1.
		String text = result.trim();
		if (dataType == DataType.BOOLEAN && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
			return true;
		}
		try {
			new java.math.BigDecimal(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 根据属性名，把属性值逻辑上转换成字符串
	 * @see com.norrito.platform.db.ExecutionSQL#formatValue(DataType, Object)
	 * */
	public static String formatValue(String property, Object value) {
		return formatValue(property2DataType(property),value);
	}	
	
	/**
	 * 根据属性获取数据类型，未缓存时遍历所有模型属性并缓存
	 * */
	public static DataType property2DataType(String property) {
		
		// 首先去掉locale标识,属性名就是模块+实体+属性名的集合
		int index = property.lastIndexOf("_");
		// index > 0 leaves a leading underscore alone. The part after the last underscore is
		// dropped only when, upper-cased, it equals a LocaleType.Suffix name.
		if (index > 0) {
			String temp = property.substring(index + 1);
			for(LocaleType.Suffix suffix : LocaleType.Suffix.values()) {
				if (suffix.name().equals(temp.toUpperCase())) {
					property = property.substring(0, index);
				}
			}
		}
		
		// 然后在map中查找
		DataType dataType = propertyDataTypeMap.get(property);
		
		// 如果都没找到，那么遍历所有字段，并放到map中
		if (dataType == null) {
			// On a miss, every property of every model from the root down is cached, with the
			// first refname seen winning. An unknown name returns null and repeats this walk on
			// every call.
			List<ParentBean> list = KzUtil.getChildrenWithSelf(TableModel.getRootModel().getRefname(),TableModel.getTableModelMap());
			for (ParentBean pb: list) {
				ModelBean mb = (ModelBean)pb;
				for (ModelPropertyBean ppt: mb.getPropertyList()) {
					if (propertyDataTypeMap.get(ppt.getRefname()) == null) {
						propertyDataTypeMap.put(ppt.getRefname(), ppt.getDbDataType());
						if (property.equals(ppt.getRefname())) {
							dataType = propertyDataTypeMap.get(property);
						}
					}
				}
			}
		}
		return dataType;
	}
	
	public static List<String> columns(String sql) throws SQLException {
		// A predicate that is never true returns no rows but still yields the query's column
		// metadata.
		sql = "select * from (" + sql + ") as temp where 1 <> 1";
		SqlSession sqlsession = DBPool.getSqlSession();
		Connection conn = sqlsession.getConnection();
		try {
			ResultSet rs = conn.prepareStatement(sql).executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			List<String> result = new ArrayList<String>();
			for (int i = 1; i<= columnCount; i++) {
				result.add(md.getColumnName(i));
			}
			return result;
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
	
	public static List<Map<String,Object>> executeQuery(String sql) throws SQLException {
		SqlSession sqlsession = DBPool.getSqlSession();
		Connection conn = sqlsession.getConnection();
		try {
			ResultSet rs = conn.prepareStatement(sql).executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
			while(rs.next()) {
				Map<String,Object> temp = new LinkedHashMap<String,Object>();
				for (int i = 1 ; i<= columnCount ; i++) {
					// Each column is read by its JDBC type so values keep Java types; SQL NULL
					// columns are skipped, so rows carry no null entries.
					switch(md.getColumnType(i)) {
						case Types.BIT: case Types.TINYINT: case Types.BOOLEAN: {
							Boolean bol = (Boolean)rs.getObject(i);
							if (bol != null )temp.put(md.getColumnName(i), bol);
							break;
						}
						case Types.INTEGER: case Types.SMALLINT: {
							Integer itg = rs.getInt(i);
							if (!rs.wasNull()) temp.put(md.getColumnName(i), itg);
							break;
						}
						case Types.BIGINT: {
							Long lg = rs.getLong(i);
							if (!rs.wasNull()) temp.put(md.getColumnName(i), lg);
							break;
						}		
						case Types.NUMERIC: case Types.FLOAT: case Types.DOUBLE: {
							Double dbl = rs.getDouble(i);
							if (!rs.wasNull()) temp.put(md.getColumnName(i), dbl);
							break;
						}
						case Types.DATE: {
							Date date = rs.getDate(i);
							if ( date != null) temp.put(md.getColumnName(i), date);
							break;
						}
						case Types.TIME: {
							Date time = rs.getTime(i);
							if ( time != null) temp.put(md.getColumnName(i), time);
							break;
						}
						case Types.TIMESTAMP: {
							Date dt = rs.getTimestamp(i);
							if ( dt != null) temp.put(md.getColumnName(i), dt);
							break;
						}
						default: {
							// Other types are trimmed and kept only if non-blank, and they are
							// keyed by column label while the typed branches use column name.
							String str = rs.getString(i); 
							if ( str != null && !"".equals(str.trim())) {
								temp.put(md.getColumnLabel(i), str.trim());
							}
							break;
						}
					}
				}
				// A row whose columns are all null or blank is left out.
				if (temp.size()>0) result.add(temp);
			}
			return result;
		} catch (SQLException e) {
			throw e; 
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlsession.close();
			}
		}
	}
	
	/**
	 * 在一个事务中依次执行语句，params中对应的值绑定到每条语句的?上；任一条失败时全部回滚
	 */
	public static int[] executeUpdate(List<String> sql, List<Object[]> params) throws SQLException {
		SqlSession sqlsession = DBPool.getSqlSession();
		Connection conn = sqlsession.getConnection();
		try {
			// params.get(i) supplies the 1-based ? values of statement i, so params needs at least
			// as many entries as sql; result[i] is that statement's update count.
			int[] result = new int[sql.size()];
			for (int i = 0; i < sql.size(); i++) {
				try (PreparedStatement st = conn.prepareStatement(sql.get(i))) {
					for (int j = 0; j < params.get(i).length; j++) {
						st.setObject(j + 1, params.get(i)[j]);
					}
					result[i] = st.executeUpdate();
				}
			}
			conn.commit();
			return result;
		} catch (SQLException exception) {
			conn.rollback();
			throw exception;
		} finally {
			sqlsession.close();
		}
	}
	
	public static int[] executeUpdate(String... sql) throws SQLException {
		return executeUpdate(false, sql);
	}
	
	public static int[] executeUpdate(boolean throwDdlException, String... sql) throws SQLException {
		
		// More than 100 statements are split into chunks of 60, each its own call and commit. For
		// example, 130 run as 60, 60 and 10, with the counts joined in order; a chunk never
		// exceeds 100, so recursion stops after one level.
		if (sql.length > 100) {
			List<String> tempSQL = new ArrayList<String>();
			// 分批执行，返回各批的结果
			int[] result = new int[0];
			for (int i = 0; i < sql.length; i++) {
				tempSQL.add(sql[i]);
				if ((i % 60) == 59 || i == sql.length - 1) {
					result = IntStream.concat(IntStream.of(result), IntStream.of(executeUpdate(throwDdlException, tempSQL.toArray(new String[0])))).toArray();
					tempSQL.clear();
				}
			}
			return result;
		} else {
			SqlSession dmlsession = DBPool.getSqlSession();
			SqlSession ddlsession = DBPool.getSqlSession();
			Connection dml = dmlsession.getConnection();
			Connection ddl = ddlsession.getConnection();
			Statement st = dml.createStatement();
			boolean existDML = false;
			try {
				dml.setAutoCommit(false);
				dml.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				for (String temp:sql) {
					// ddl操作：以create、alter、drop开头的语句
					if (temp.trim().toLowerCase().matches("(?s)(create|alter|drop)\\b.*")) {
						try {
							// DDL runs at once on its own connection outside the DML transaction,
							// so a DML rollback does not undo it. A failure is printed and skipped
							// unless throwDdlException is set.
							ddl.createStatement().executeUpdate(temp);
						} catch (SQLException e) {
							System.out.println("DDL失败（" + e.getMessage() + "）：" + temp);
							if (throwDdlException) throw e;
						}
					} else {
						st.addBatch(temp);
						existDML = true;
					}	
				}
				// The returned counts cover only the batched DML statements, in order; a call
				// containing only DDL returns an empty array.
				if (existDML) {
					int[] result = st.executeBatch();
					dml.commit();
					return result;
				} else {
					return new int[0];
				}
			} catch (SQLException exception) {
				try {
					dml.rollback();
					System.out.println("rollback...");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				throw exception;
			} finally {
				try {
					// Both connections are committed and autocommit is restored before closing,
					// whether or not the batch succeeded; the sessions are closed last even if
					// that fails.
					dml.commit();
					ddl.commit();
					dml.setAutoCommit(true);
					dml.close();
					ddl.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dmlsession.close();
					ddlsession.close();
				}
			}
		}
	}
	
}
