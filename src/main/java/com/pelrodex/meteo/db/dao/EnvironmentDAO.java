/*
 * Keeps environment rows, each with a type name and a last-map-loaded long, and maps them to
 * Environment objects. Reads, updates and deletes go through the static dbMetadata. insert instead
 * writes through the SQLiteDatabase its caller passes in. Either getInstance overload may create
 * the shared instance, and whichever runs first also fixes dbMetadata. Later calls with a
 * different context or DbMetadata get the same instance and leave dbMetadata unchanged.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Environment;

import java.util.ArrayList;
import java.util.List;

public final class EnvironmentDAO {

	private static EnvironmentDAO selfSingleton;
	private static DbMetadata dbMetadata;

	public static final String TABLE_NAME = "environment"; 
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ENVIRONMENT_TYPE = "environment_type";
	public static final String COLUMN_LAST_MAP_LOADED = "last_map_loaded";

	public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ENVIRONMENT_TYPE, COLUMN_LAST_MAP_LOADED };

	public static final String CREATE_TABLE = 
			" CREATE TABLE " + TABLE_NAME + " ( \n" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
			COLUMN_ENVIRONMENT_TYPE + " TEXT, \n" +
			COLUMN_LAST_MAP_LOADED + " INTEGER \n" +
			" ) ";

	public static final String DROP_TABLE = 
			" DROP TABLE IF EXISTS " + TABLE_NAME + "";
	
	private final Environment load(final Cursor c)  {
		final Environment vo = new Environment();
		vo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
		vo.setEnvironmentType(c.getString(c.getColumnIndex(COLUMN_ENVIRONMENT_TYPE)));
		// The column is declared INTEGER and is read as a long.
		vo.setLastMapLoaded(c.getLong(c.getColumnIndex(COLUMN_LAST_MAP_LOADED)));
		return vo;
	}
	
	/**
	 * Returns every row in cursor order; an empty table yields an empty list, not null.
	 */
	public final List<Environment> loadAll() {
		final Cursor c = dbMetadata.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
		try {
			final List<Environment> result = new ArrayList<Environment>();

			boolean found = c.moveToFirst();
			if (found) {
				do {
					final Environment vo = load(c);
					result.add(vo);
				} while(c.moveToNext());
			}
			return result;
		} finally {
			closeCursor(c);
		}
	}

	public final Environment findById(final long id) {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			ALL_COLUMNS, 
			COLUMN_ID + " = ?", 
			new String[] { Long.toString(id) }, 
			null, 
			null, 
			null
		);
		try {
			if (!c.moveToFirst()) return null;
			final Environment vo = load(c); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Matches environment_type exactly. If several rows share a name, only the first row from the
	 * cursor is returned; if none match, the result is null.
	 */
	public final Environment findByName(final String name)  {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			ALL_COLUMNS, 
			COLUMN_ENVIRONMENT_TYPE + " = ?", 
			new String[] { name }, 
			null, 
			null, 
			null
		);
		try {
			if (!c.moveToFirst()) return null;
			final Environment vo = load(c); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}
	
	/**
	 * Rewrites both value columns of the row whose id matches vo; the id itself is not changed.
	 */
	public final void update(final Environment vo)  {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_ENVIRONMENT_TYPE, vo.getEnvironmentType());
		values.put(COLUMN_LAST_MAP_LOADED, vo.getLastMapLoaded());
		dbMetadata.update(TABLE_NAME, values, COLUMN_ID + " = ? ", 
				new String[] { Long.toString(vo.getId()) } );
	}
	
	/**
	 * Writes through the given db rather than dbMetadata and stores the new row id in vo.
	 */
	public final void insert(SQLiteDatabase db, final Environment vo)  {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_ENVIRONMENT_TYPE, vo.getEnvironmentType());
		values.put(COLUMN_LAST_MAP_LOADED, vo.getLastMapLoaded());
		vo.setId(db.insert(TABLE_NAME, null, values));
	}

	public final void delete(final long id)  {
		dbMetadata.delete(TABLE_NAME, COLUMN_ID + " = ?", 
			new String[] { Long.toString(id) } );
	}

	private final void closeCursor(final Cursor c) {
		if(c != null) {
			c.close();
		}
	}

	/**
	 * Get Singleton instance of this DAO
	 * 
	 * @param context Current Context
	 * @return Singleton instance of this DAO
	 */
	public static synchronized EnvironmentDAO getInstance(final Context context)
	{
		if ( selfSingleton == null ) {
			selfSingleton = new EnvironmentDAO();
		    dbMetadata = DbMetadata.getInstance(context);
		}
	    return selfSingleton;
	}

	/**
	 * Returns the same singleton as the Context overload. The passed DbMetadata is kept only when
	 * no instance exists yet.
	 */
	public static synchronized EnvironmentDAO getInstance(final DbMetadata dbMetadata)
	{
		if ( selfSingleton == null ) {
			selfSingleton = new EnvironmentDAO();
			EnvironmentDAO.dbMetadata = dbMetadata;
		}
	    return selfSingleton;
	}


}
