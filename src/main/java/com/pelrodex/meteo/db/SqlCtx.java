/*
 * Captures one SQL write (table, column values, where clause and its parameters) in a Serializable
 * object. The Android ContentValues is not stored directly. Instead, the constructor copies each
 * key and value into a list of two-element arrays. getContentValues rebuilds a fresh ContentValues
 * from that list on each call and picks the put overload by the value's runtime type, so an
 * Integer 5 goes through put(String, Integer).
 */
package com.pelrodex.meteo.db;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SqlCtx implements Serializable {
	private static final long serialVersionUID = 2478012178619030634L;
	private String tableName;
	/**
	 * Each element is a two-item array {String key, value}; any list passed to setContentValues
	 * must keep that shape, or getContentValues fails on the cast.
	 */
	private List<Object[]> contentValues;
	private String where;
	private String [] params;
	
	public SqlCtx(String tableName, ContentValues contentValues, String where, String [] params) {		
		this.tableName = tableName;
		this.contentValues = new ArrayList<Object[]>();
		this.where = where;
		this.params = params;
		// A null ContentValues leaves the list empty, so getContentValues later returns an empty
		// ContentValues.
		if (contentValues != null)
			for (String key : contentValues.keySet()) {
				this.contentValues.add(new Object[] { key, contentValues.get(key) } );
			}		
	}
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * Builds a new ContentValues on each call, so edits to the returned object do not change this
	 * context.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		for(Object[] contentValue : contentValues) {
			// A null value goes through the String overload, which stores NULL for that column.
			if (contentValue[1] == null) 
				cv.put((String)contentValue[0], (String)contentValue[1]);    // put null string
			else if (contentValue[1] instanceof Boolean)
				cv.put((String)contentValue[0], (Boolean)contentValue[1]);
			else if (contentValue[1] instanceof Byte)
				cv.put((String)contentValue[0], (Byte)contentValue[1]);
			else if (contentValue[1] instanceof byte[])
				cv.put((String)contentValue[0], (byte[])contentValue[1]);
			else if (contentValue[1] instanceof Double)
				cv.put((String)contentValue[0], (Double)contentValue[1]);
			else if (contentValue[1] instanceof Float)
				cv.put((String)contentValue[0], (Float)contentValue[1]);
			else if (contentValue[1] instanceof Integer)
				cv.put((String)contentValue[0], (Integer)contentValue[1]);
			else if (contentValue[1] instanceof Boolean)
				cv.put((String)contentValue[0], (Boolean)contentValue[1]);
			else if (contentValue[1] instanceof Long)
				cv.put((String)contentValue[0], (Long)contentValue[1]);
			else if (contentValue[1] instanceof Short)
				cv.put((String)contentValue[0], (Short)contentValue[1]);
			else if (contentValue[1] instanceof String) {
				cv.put((String)contentValue[0], (String)contentValue[1]);
			} else {
				// Any other value type, such as a Character, makes the rebuild throw a
				// RuntimeException with no message.
				throw new RuntimeException();
			}
		}
		return cv;
	}
	/**
	 * Stores the given list as is; its elements are neither copied nor checked here.
	 */
	public void setContentValues(List<Object[]> contentValues) {
		this.contentValues = contentValues;
	}
	public String getWhere() {
		return where;
	}
	public void setWhere(String where) {
		this.where = where;
	}
	public String[] getParams() {
		return params;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
}
