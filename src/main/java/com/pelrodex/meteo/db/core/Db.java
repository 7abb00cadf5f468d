/*
 * Base SQLite helper whose methods all act through the protected db field, which a subclass must
 * assign before any of them is called. runInTransaction wraps a callback between begin and end,
 * and commits unless the callback flagged its TransactionStatus for rollback. update and insert
 * turn a non-positive result into an unchecked exception, while delete and the queries return the
 * platform result unchanged.
 */
package com.pelrodex.meteo.db.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrodex.meteo.db.InsertFailedException;
import com.pelrodex.meteo.db.UpdateFailedException;

public abstract class Db extends SQLiteOpenHelper {
	protected SQLiteDatabase db;
		
	protected Db(Context context, SQLiteDatabase.CursorFactory factory, int version, String name) {
		super(context, name, factory, version);
	}
	
	/**
	 * Returns at once when transaction is true; otherwise it pauses the calling thread for 100 ms.
	 */
	protected void sleepForTransaction(boolean transaction) {
		if (transaction) { 
			return;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}
	}
			
	public <T> T runInTransaction(TransactionCallback<T> callback) {
		T result;
		TransactionStatus status = new TransactionStatus();
				
		db.beginTransaction();
		try {
			result = callback.doInTransaction(status);
			// If the callback throws, setTransactionSuccessful is skipped, so endTransaction in
			// the finally block rolls back and the exception propagates.
			if (!status.isRollback()) {				
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {		
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);		
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public long update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {		
		long updated = db.update(table, values, whereClause, whereArgs);
		// A where clause that matches no row returns 0, so even a harmless no-op update raises
		// UpdateFailedException.
		if (updated <= 0) {
			throw new UpdateFailedException();
		}
		
		return updated;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// insertOrThrow already throws the platform SQLException on failure, for example on a
		// duplicate in a unique index; the check below adds InsertFailedException for a
		// non-positive id.
		long row = db.insertOrThrow(table, nullColumnHack, values);
		if (row <= 0) {
			throw new InsertFailedException();
		}
		
		return row;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {		
		return db.delete(table, whereClause, whereArgs);
	}
}
