/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

/**
 * A column of a table: its name and its database type name (DATETIME, VARCHAR, ...).
 */
public class TableColumn {

    private final String columnName;
    private final String columnType;

    public TableColumn(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnType() {
        return columnType;
    }
}
