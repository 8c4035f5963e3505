package com.peldevia.common.tools;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * SQL 扩展工具。
 */
public abstract class ExSQLExpandUtils {

	/**
	 * A named-parameter UPDATE of the table's columns whose values in dataMap differ from
	 * oldDataMap, WHERE each key column equals its own parameter; "" when nothing differs.
	 * Parameter names are lower case, as a case-insensitive map of the data keys them: column SBMC
	 * changed on key SBBH gives "update T set SBMC = :sbmc where SBBH = :sbbh".
	 */
	public static String buildUpdateSQL(String tableName, List keyColumns, String[] tableColumnNames,
			Map<String, Object> dataMap, Map<String, Object> oldDataMap) {
		Map<String, Object> data = new LinkedCaseInsensitiveMap<Object>();
		data.putAll(dataMap);
		Map<String, Object> oldData = new LinkedCaseInsensitiveMap<Object>();
		oldData.putAll(oldDataMap);
		StringBuilder sets = new StringBuilder();
		for (String column : tableColumnNames) {
			if (!data.containsKey(column) || containsIgnoreCase(keyColumns, column)) {
				continue;
			}
			if (!Objects.equals(text(data.get(column)), text(oldData.get(column)))) {
				sets.append(sets.length() == 0 ? "" : ", ").append(column).append(" = :").append(column.toLowerCase());
			}
		}
		if (sets.length() == 0) {
			return "";
		}
		StringBuilder where = new StringBuilder();
		for (Object key : keyColumns) {
			where.append(where.length() == 0 ? "" : " and ").append(key).append(" = :").append(String.valueOf(key).toLowerCase());
		}
		return "update " + tableName + " set " + sets + " where " + where;
	}

	private static boolean containsIgnoreCase(List names, String name) {
		for (Object each : names) {
			if (name.equalsIgnoreCase(String.valueOf(each))) {
				return true;
			}
		}
		return false;
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
