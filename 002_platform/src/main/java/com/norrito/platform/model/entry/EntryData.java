/*
 * Builds SQL text from model metadata held in TableModel's map to read, insert, update and delete
 * entity rows, and turns query results into Excel sheets. Reads go through query, which expands
 * column lists, adds paging and fills a DataEntrys keyed by uuid; excelOutput then writes one
 * sheet row per entry under a header row. insert and update turn each entity into one statement
 * with its uuid bound as a parameter. querySubModelWithSelf2TN copies a model's rows and its
 * sub-models' rows into a new table with one shared column layout.
 */
package com.norrito.platform.model.entry;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.KzUtil;
import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.globalization.LocaleType;
import com.norrito.platform.model.ModelBean;
import com.norrito.platform.model.ModelPropertyBean;
import com.norrito.platform.model.TableModel;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 根据ModelBean获取、修改、创建数据实体.
 */
public class EntryData {

	/**
	 * With a blank sql, every non-virtual property of the model is exported from the model's own
	 * table. Otherwise the columns are read from the SQL text and matched to the model. The model
	 * name must be a key of TableModel's map.
	 */
	public static void excelOutput(OutputStream outputStream,
			LocaleType language, String sql, String model, Integer currentPage,
			Integer pageSize) throws Exception {
		ModelBean mb = (ModelBean) TableModel.getTableModelMap().get(model);
		if (sql == null || "".equals(sql.trim())) {
			// 虚拟字段没有数据库列，不导出
			List<ModelPropertyBean> columns = new ArrayList<>();
			StringBuilder column = new StringBuilder();
			for (ModelPropertyBean temp : mb.getAllProperty()) {
				if (temp.isVirtual()) continue;
				columns.add(temp);
				column.append(temp.getRefname()).append(",");
			}
			// Drops the trailing comma; a model with no non-virtual property leaves the builder
			// empty and this call throws.
			column.deleteCharAt(column.length() - 1);
			excelOutput(outputStream, language, mb, columns,
					query(column.toString(), mb.getRefname(), null, null,
							currentPage, pageSize));
		} else {
			excelOutput(outputStream, language, mb, sqlColumn(sql, model),
					sqlQuery(sql, currentPage, pageSize));
		}
	}

	/**
	 * Writes the workbook to the stream and then closes it, so the caller cannot write more to it.
	 * The columns list is changed in place when it holds a uuid column.
	 */
	public static void excelOutput(OutputStream outputStream,
			LocaleType language, ModelBean model,
			List<ModelPropertyBean> columns, DataEntrys data) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = null;
		if (model.getDisplay(language) == null) {
			sheet = workbook.createSheet();
		} else {
			sheet = workbook.createSheet(model.getDisplay(language));
		}
		HSSFRow head = sheet.createRow(0);
		// Only the first uuid column is removed, so that the uuid key does not become a visible
		// column.
		for (int i = 0; i < columns.size(); i++) {
			if ("uuid".equals(columns.get(i).getRefname())) {
				columns.remove(i);
				break;
			}
		}
		for (int i = 0; i < columns.size(); i++) {
			HSSFCell cell = head.createCell(i);
			// //设置表头字体样式
			HSSFFont font = workbook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			HSSFCellStyle style = workbook.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			style.setFont(font);
			// //设置单元格边框样式
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);

			cell.setCellStyle(style);
			cell.setCellValue(columns.get(i).getDisplay(language));
		}
		// 单元格样式：普通、日期、时间各建一个，工作簿的样式数有上限
		HSSFCellStyle[] styles = new HSSFCellStyle[3];
		for (int i = 0; i < styles.length; i++) {
			// //设置单元格边框样式
			styles[i] = workbook.createCellStyle();
			styles[i].setBorderBottom(HSSFCellStyle.BORDER_THIN);
			styles[i].setBorderLeft(HSSFCellStyle.BORDER_THIN);
			styles[i].setBorderRight(HSSFCellStyle.BORDER_THIN);
			styles[i].setBorderTop(HSSFCellStyle.BORDER_THIN);
		}
		// Index 0 is plain, 1 formats dates as m/d/yy and 2 formats times as h:mm; the switch
		// below picks one per cell.
		styles[1].setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
		styles[2].setDataFormat(HSSFDataFormat.getBuiltinFormat("h:mm"));
		int index = 0;
		// Rows start at 1 because row 0 holds the header, and entries come out in the DataEntrys
		// insertion order.
		for (Map<String, Object> temp : data.values()) {
			index++;
			HSSFRow row = sheet.createRow(index);
			for (int i = 0; i < columns.size(); i++) {
				HSSFCell cell = row.createCell(i);
				HSSFCellStyle style = styles[0];

				ModelPropertyBean column = columns.get(i);
				Object value = temp.get(column.getRefname());
				// A null value, or a type not listed below, leaves the cell empty but still
				// bordered.
				if (value != null) {
					switch (column.getDbDataType()) {
					case SEQUENCE:
					case INTEGER:
					case MONEY:
					case FLOAT:
						// Numeric types go through toString, so any number type or numeric string
						// becomes a double; text that is not a number throws
						// NumberFormatException.
						cell.setCellValue(Double.parseDouble(value.toString()));
						break;
					case KEY:
					case STRING:
					case TEXT:
						cell.setCellValue((String) value);
						break;
					case DATE:
						style = styles[1];
						cell.setCellValue((Date) value);
						break;
					case TIME:
						style = styles[2];
						cell.setCellValue((Date) value);
						break;
					case BOOLEAN:
						// Booleans are written as the text Yes or No, not as spreadsheet booleans.
						cell.setCellValue((Boolean) value ? "Yes" : "No");
						break;
					default:
						break;
					}
				}

				cell.setCellStyle(style);
			}
		}
		workbook.write(outputStream);
		outputStream.close();
	}

	/**
	 * 根据SQL语句中的字段获取对应的ModelPropertyBean，模型中不存在的字段作为虚拟字段
	 */
	public static List<ModelPropertyBean> sqlColumn(String sql, String model)
			throws Exception {
		List<ModelPropertyBean> result = new ArrayList<>();
		List<ModelPropertyBean> mpbList = ((ModelBean) TableModel.getTableModelMap()
				.get(model)).getAllProperty();

		// Each column named by ExecutionSQL.columns keeps its position. A name with no property of
		// the same refname becomes a new virtual STRING column, so the export still shows it.
		for (String column : ExecutionSQL.columns(sql)) {
			ModelPropertyBean match = null;
			for (ModelPropertyBean temp : mpbList) {
				if (column.equals(temp.getRefname())) {
					match = temp;
					break;
				}
			}
			if (match != null) {
				result.add(match);
				continue;
			}
			ModelPropertyBean virtualColumn = new ModelPropertyBean();
			virtualColumn.setVirtual(true);
			virtualColumn.setRefname(column);
			virtualColumn.setDbDataType("STRING");
			result.add(virtualColumn);
		}
		return result;
	}

	public static DataEntrys sqlQuery(String sql, Integer currentPage,
			Integer pageSize) throws Exception {
		return query(sql, currentPage, pageSize);

	}

	/**
	 * 根据ModelBean查询数据
	 * 
	 * @param column
	 *            要查询的字段；为*时，默认为所有字段
	 * @param refname
	 *            生成ModelBean时映射的表名
	 * @param where
	 *            查询条件
	 */
	public static DataEntrys query(String column, String refname, String where,
			String orderBy, Integer currentPage, Integer pageSize)
			throws Exception {
		// A '*' is replaced once by uuid followed by the model's non-virtual columns, e.g. 'a,*'
		// becomes 'a,uuid,p1,p2'. refname serves both as the model key and as the table name.
		if (column.indexOf('*') != -1) {
			ModelBean mb = (ModelBean) TableModel.getTableModelMap().get(refname);
			List<ModelPropertyBean> mplist = mb.getAllProperty();
			StringBuilder cols = new StringBuilder("uuid,");
			for (ModelPropertyBean temp : mplist) {
				if (temp.isVirtual()) continue;
				cols.append(temp.getRefname()).append(",");
			}
			cols.deleteCharAt(cols.length() - 1);
			column = column.replaceFirst("[*]", cols.toString());
		}
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(column);
		sql.append(" from ").append(refname);
		if (where != null && !"".equals(where.trim())) {
			sql.append(" where ").append(where);
		}
		if (orderBy != null && !"".equals(orderBy.trim()))
			sql.append(" order by ").append(orderBy);
		return sqlQuery(sql.toString(), currentPage, pageSize);
	}

	private static DataEntrys query(String sql, Integer currentPage,
			Integer pageSize) throws SQLException {
		DataEntrys temp = new DataEntrys();
		String limit = "";
		if (currentPage != null && pageSize != null) {
			// The offset counts whole pages before the current one: pageSize 20 and currentPage 3
			// give limit 20 offset 40. Paging and the total count happen only when both values are
			// given, and the total is counted on the SQL without the limit.
			limit = " limit " + pageSize + " offset " + pageSize * (currentPage - 1);
			temp.setTotalCount(sql);
		}
		// Each row map becomes one entity through addPropertyValues, so rows without a uuid column
		// get a generated key.
		for (Map<String, Object> result : ExecutionSQL.executeQuery(sql + limit)) {
			temp.addPropertyValues(result);
		}
		return temp;
	}

	/**
	 * 物理删除数据
	 */
	public static void delete(String tablename, String uuid)
			throws SQLException {
		// The uuid is bound as the only parameter of the single statement.
		ExecutionSQL.executeUpdate(Arrays.asList("delete from " + tablename + " where uuid = ?"),
				Arrays.asList(new Object[][] { { uuid } }));
	}

	/**
	 * 插入数据
	 */
	public static void insert(String tablename, DataEntrys entry)
			throws Exception {
		List<String> sql = new ArrayList<>();
		List<Object[]> params = new ArrayList<>();
		// Builds one statement per entity, with the params array at the same index holding its
		// uuid for the leading placeholder. Each entity needs at least one property, or the comma
		// trimming throws.
		for (String uuid : entry.keySet()) {
			Map<String, Object> temp = entry.get(uuid);
			StringBuilder column = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (String key : temp.keySet()) {
				column.append(key).append(",");
				values.append(ExecutionSQL.formatValue(key, temp.get(key))).append(",");
			}

			column.deleteCharAt(column.length() - 1);
			values.deleteCharAt(values.length() - 1);
			sql.add("insert into " + tablename + " (uuid, " + column + ") values (?," + values + ")");
			params.add(new Object[] { uuid });
		}
		ExecutionSQL.executeUpdate(sql, params);
	}

	/**
	 * 更新某一实体的属性，并非更新所有数据。
	 */
	public static void update(String tablename, DataEntrys entry)
			throws Exception {
		List<String> sql = new ArrayList<>();
		List<Object[]> params = new ArrayList<>();
		// Builds one update per entity that sets only the properties it holds, e.g. {name:x} gives
		// set name=<formatted x> where uuid=?; other columns keep their values.
		for (String uuid : entry.keySet()) {
			Map<String, Object> temp = entry.get(uuid);
			StringBuilder column = new StringBuilder();
			for (String key : temp.keySet()) {
				column.append(key).append("=")
						.append(ExecutionSQL.formatValue(key, temp.get(key))).append(",");
			}
			column.deleteCharAt(column.length() - 1);
			sql.add("update " + tablename + " set " + column + " where uuid=?");
			params.add(new Object[] { uuid });
		}
		ExecutionSQL.executeUpdate(sql, params);
	}

	public static String querySubModelWithSelf2TN(LocaleType language,
			Set<String> columnSet, String refname) throws Exception {
		List<String> sql = new ArrayList<>();// 将所有要执行的语句添加到一个list中
		String tempTableName = "temp_" + KzUtil.getUUID().replaceAll("-", "");// 临时生成的表名
		ModelBean model = (ModelBean) TableModel.getTableModelMap().get(refname);
		List<ModelPropertyBean> allSubProperty = model
				.getAllSubModelPropertyWithSelf();// 获取子属性
		// The fixed uuid, model and table_name columns come first. They are followed by each
		// requested name that matches a non-virtual property of the model or its sub-models, in
		// the set's iteration order; names with no match are skipped.
		StringBuilder columns = new StringBuilder("uuid ").append(DataType.UUID.getDataType()).append(",");
		columns.append("model ").append(DataType.KEY.getDataType()).append(",");
		columns.append("table_name ").append(DataType.STRING.getDataType()).append(",");
		for (String columnName : columnSet) {
			for (ModelPropertyBean temp : allSubProperty) {
				if (columnName.equals(temp.getRefname()) && !temp.isVirtual()) {
					columns.append(temp.getRefname()).append(" ")
							.append(temp.getDbDataType().getDataType()).append(",");
					break;
				}
			}

		}
		columns.deleteCharAt(columns.length() - 1);
		try {
			ExecutionSQL.executeUpdate(true,
					"create unlogged table " + tempTableName + "(" + columns + ")");// 优先创建unlogged table，失败时创建普通表
		} catch (SQLException e) {
			ExecutionSQL.executeUpdate("create  table " + tempTableName + "(" + columns + ")");
		}
		// The insert names no target columns, so each select must list its values in the same
		// order as the create statement. The same set is iterated with the same matching, and a
		// property missing from a sub-model is filled with null. model holds the sub-model's
		// refname and table_name its localized display text.
		for (ModelBean currentModel : model.getAllSubModelWithSelf()) {// 循环取出所有的子类生成的查询语句放入到list中
			StringBuilder col = new StringBuilder("uuid,");
			col.append("'").append(currentModel.getRefname()).append("' as model,");
			col.append(ExecutionSQL.formatValue(DataType.STRING, currentModel.getDisplay(language)))
					.append(" as table_name,");
			List<ModelPropertyBean> allProperty = currentModel
					.getAllProperty();
			for (String columnName : columnSet) {
				for (ModelPropertyBean temp : allSubProperty) {
					if (columnName.equals(temp.getRefname())
							&& !temp.isVirtual()) {
						if (allProperty.contains(temp)) {
							col.append(temp.getRefname()).append(",");
						} else {
							col.append("null as ").append(temp.getRefname()).append(",");
						}
						break;
					}
				}
			}
			col.deleteCharAt(col.length() - 1);
			sql.add("insert into " + tempTableName + " select " + col + " from " + currentModel.getRefname());
		}
		// All inserts run in one call, after the table exists.
		ExecutionSQL.executeUpdate(sql.toArray(new String[0]));
		// The caller reads the combined rows of the model and its sub-models from the returned
		// table name.
		return tempTableName;
	}
}
