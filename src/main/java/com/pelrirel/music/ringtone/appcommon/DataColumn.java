package com.pelrirel.music.ringtone.appcommon;

/**
 * A column of a DataTable: its name and type.
 */
public class DataColumn {

	private String columnName;
	private DataColumnType columnType;

	public DataColumn(String columnName, DataColumnType columnType) {
		this.columnName = columnName;
		this.columnType = columnType;
	}

	public String getColumnName() {
		return columnName;
	}

	public DataColumnType getColumnType() {
		return columnType;
	}
}
