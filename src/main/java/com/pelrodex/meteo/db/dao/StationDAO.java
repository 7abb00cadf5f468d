/*
 * Reads and writes station rows through a DbMetadata handle kept in a static field that only
 * getInstance(Context) sets, so that call must come first. load(Cursor) copies one row into a
 * Station, and load() collects all rows with the highest id first. Unlike the settings table, the
 * id here is supplied by the caller and written on insert. runInMetaTransaction hands a callback
 * to dbMetadata so that several calls can share one transaction.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.core.TransactionCallbackMetadata;

import java.util.ArrayList;
import java.util.List;

public class StationDAO {
 
	public static final String TABLE_NAME = "station";

    public static final String COLUMN_ID = "id";    
    public static final String COLUMN_START_TIME = "start_time";    
    public static final String COLUMN_LAST_REFRESH = "last_refresh";    
    public static final String COLUMN_LOADED_TO = "loaded_to";
    public static final String COLUMN_FORECAST_TO = "forecast_to";
    public static final String COLUMN_GPS = "gps";
    public static final String COLUMN_COUNTER = "counter";
         
      
    /**
     * id has no AUTOINCREMENT and insert writes it explicitly, so the caller chooses station ids.
     */
    public static final String CREATE_TABLE =
        " CREATE TABLE station ( \n" +
        "id INTEGER PRIMARY KEY NOT NULL, \n" +
        "start_time INTEGER, \n" +
        "last_refresh INTEGER, \n" +
        "loaded_to INTEGER, \n" +
        "forecast_to INTEGER, \n" +
        "gps INTEGER, \n" +
        "counter INTEGER \n" +
        " ) ";
    
    public static final String DROP_TABLE = " DROP TABLE IF EXISTS station";

    public static final String[] ALL_COLUMNS = {
        COLUMN_ID, 
        COLUMN_START_TIME,
        COLUMN_LAST_REFRESH,
        COLUMN_LOADED_TO,
        COLUMN_FORECAST_TO,        
        COLUMN_GPS,        
        COLUMN_COUNTER
    };

    private static StationDAO selfSingleton;

    private static DbMetadata dbMetadata;

    
    /**
     * The cursor must already sit on a row; every field except id is read as long.
     */
    private final Station load(Cursor cursor) {
		Station station = new Station();
		
		station.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
		
		station.setStartTime(cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME)));
		station.setLastRefresh(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_REFRESH)));
		station.setLoadedTo(cursor.getLong(cursor.getColumnIndex(COLUMN_LOADED_TO)));
		station.setForecastTo(cursor.getLong(cursor.getColumnIndex(COLUMN_FORECAST_TO)));
		station.setGps(cursor.getLong(cursor.getColumnIndex(COLUMN_GPS)));
		station.setCounter(cursor.getLong(cursor.getColumnIndex(COLUMN_COUNTER)));
		
		return station;
	}	
        
    /**
     * "1=1" with no arguments matches every row; ordering by id DESC returns ids 3, 7, 5 as 7, 5,
     * 3. The cursor is closed in finally.
     */
    public final List<Station> load() {
		Cursor cursor = dbMetadata.query(TABLE_NAME, ALL_COLUMNS, "1=1", new String[0], null, null, COLUMN_ID + " DESC");
		try {
			List<Station> stations = new ArrayList<Station>();
			for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
				stations.add(load(cursor));
			}

			return stations;
		} finally {
			closeCursor(cursor);
		}
	}

    /**
     * Writes every column except id, matching the row by the station's id.
     */
    public final void update(Station station) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_START_TIME, station.getStartTime());
		values.put(COLUMN_LAST_REFRESH, station.getLastRefresh());
		values.put(COLUMN_LOADED_TO, station.getLoadedTo());
		values.put(COLUMN_FORECAST_TO, station.getForecastTo());
		values.put(COLUMN_GPS, station.getGps());
		values.put(COLUMN_COUNTER, station.getCounter());
				
		dbMetadata.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[]{Long.toString(station.getId())});
	}

    public final void insert(Station station) {
		ContentValues values = new ContentValues();
		
		// Unlike the settings insert, the id is part of the values, so the row gets the caller's
		// id.
		values.put(COLUMN_ID, station.getId());
		values.put(COLUMN_START_TIME, station.getStartTime());
		values.put(COLUMN_LAST_REFRESH, station.getLastRefresh());
		values.put(COLUMN_LOADED_TO, station.getLoadedTo());
		values.put(COLUMN_FORECAST_TO, station.getForecastTo());
		values.put(COLUMN_GPS, station.getGps());
		values.put(COLUMN_COUNTER, station.getCounter());
		
		// For an INTEGER PRIMARY KEY column, SQLite's row id is that same id. Whatever
		// dbMetadata.insert returns replaces the station's id.
		long id = dbMetadata.insert(TABLE_NAME, null, values);    	
		
		station.setId(id);
	}

	/**
	 * Deletes by the station's id; the rest of the object is ignored.
	 */
	public final void delete(Station station) {
		dbMetadata.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{Long.toString(station.getId())});
	}

	private final void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	 

    /**
     * synchronized lazy creation; the first call's context decides the DbMetadata, and later calls
     * return the same instance.
     */
    public static synchronized StationDAO getInstance(Context context) {
    	 if (selfSingleton == null) {
    		 selfSingleton = new StationDAO();
    		 StationDAO.dbMetadata = DbMetadata.getInstance(context);             
         }

         return selfSingleton;
    }

    /**
     * Passes the callback straight to dbMetadata.runInTransaction and returns its result.
     */
    public <T> T runInMetaTransaction(TransactionCallbackMetadata<T> callback) {
    	return dbMetadata.runInTransaction(callback);
    }

    /**
     * "1=1" matches every row, so this empties the station table.
     */
    public void deleteAll() {    	
    	dbMetadata.delete(TABLE_NAME, "1=1", new String[0]);
    }


	public final boolean exists(Station station) {
		return findById(station.getId()) != null;
	}

	public final boolean exists(long id) {
		return findById(id) != null;
	}

	/**
	 * id is the primary key, so at most one row matches; null means no station has that id. The
	 * cursor is closed in finally.
	 */
	public final Station findById(long id) {
		Cursor cursor = dbMetadata.query(TABLE_NAME, ALL_COLUMNS, COLUMN_ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return load(cursor);
			} else {
				return null;
			}
		} finally {
			closeCursor(cursor);
		}
	}

}
