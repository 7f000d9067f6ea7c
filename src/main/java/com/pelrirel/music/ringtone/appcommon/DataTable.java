/*
 * Describes a table as a name and an ordered list of columns and turns them into a CREATE TABLE
 * statement.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.text.TextUtils;

import java.util.ArrayList;

public class DataTable {

	private ArrayList<DataColumn> columns;
	private String tableName;

	public DataTable() {
		columns = new ArrayList<DataColumn>();
	}

	public DataTable(String tableName,ArrayList<DataColumn> columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}


	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	
	public String getTableName()
	{
		return this.tableName;
	}
	
	public void setColumns(ArrayList<DataColumn> columns)
	{
		this.columns = columns;
	}
	
	public  ArrayList<DataColumn> getColumns()
	{
		return this.columns;
	}

	
	public String createSQLString() {
		String sqlString ="CREATE TABLE " +this.tableName + " (";
		
		ArrayList<String> columnsString = new ArrayList<String>();
		
		for(DataColumn column:this.getColumns())
		{
			// A PRIMARY_KEY column becomes an autoincrementing integer key; any other column uses
			// its type's string form, so a TEXT column "name" gives "name TEXT".
			String columnString = column.getColumnType() == DataColumnType.PRIMARY_KEY
					? column.getColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT" : column.getColumnName() + " " + column.getColumnType();
 
			columnsString.add(columnString);
		}
	
		// Columns are joined by commas in list order, so an empty list yields "CREATE TABLE t
		// ();".
		sqlString += TextUtils.join(",", columnsString.toArray());
		sqlString += ");";
		return sqlString;
	}


}
