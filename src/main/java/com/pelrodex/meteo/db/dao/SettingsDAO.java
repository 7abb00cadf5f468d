/*
 * Maps rows of the settings table to Settings objects and back, through a DbMetadata handle kept
 * in a static field. The first getInstance call sets that handle, so it must run before any
 * instance method. Reads go through load(Cursor), which copies each column by name. update writes
 * every column except id, matched by the object's id. insert differs from the other methods: it
 * writes through the SQLiteDatabase it is given, not through dbMetadata.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Settings;

import java.util.ArrayList;
import java.util.List;

public final class SettingsDAO {

       
    public static final String TABLE_NAME = "settings";

    public static final String COLUMN_ID = "id";    
    
    public static final String COLUMN_INTERVAL = "interval";
    
    public static final String COLUMN_TEMP_UNIT = "temp_unit";
    public static final String COLUMN_PRESSURE_UNIT = "pressure_unit";
    public static final String COLUMN_RAIN_UNIT = "rain_unit";
    public static final String COLUMN_WIND_UNIT = "wind_unit";
    public static final String COLUMN_FORECAST = "forecast";
      
    /**
     * id is AUTOINCREMENT, so insert leaves it out of the values and takes the new id from the
     * insert result.
     */
    public static final String CREATE_TABLE =
        " CREATE TABLE settings ( \n" +
        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
        "interval INTEGER, \n" +        
        "temp_unit INTEGER, \n" +
        "pressure_unit INTEGER, \n" +
        "rain_unit INTEGER, \n" +
        "wind_unit INTEGER, \n" +
        "forecast INTEGER \n" +
        " ) ";
    
    public static final String DROP_TABLE = " DROP TABLE IF EXISTS settings";

    /**
     * Columns requested by every query here; load finds each one by name, so the order in this
     * array does not matter to it.
     */
    public static final String[] ALL_COLUMNS = {
        COLUMN_ID, 
        COLUMN_INTERVAL,
        COLUMN_TEMP_UNIT,
        COLUMN_PRESSURE_UNIT,   
  		COLUMN_RAIN_UNIT,
  		COLUMN_WIND_UNIT,
  		COLUMN_FORECAST
    };

    /**
     * Shared by both getInstance overloads; once set, it is never replaced.
     */
    private static SettingsDAO selfSingleton;

    /**
     * Static, so every caller uses the handle supplied by the first getInstance call, whichever
     * overload made it.
     */
    private static DbMetadata dbMetadata;

    
    /**
     * The cursor must already sit on a row. interval and forecast are read as long and the unit
     * columns as int, matching the setters they feed.
     */
    private final Settings load(Cursor cursor) {
		Settings settings = new Settings();
		
		settings.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
		
		settings.setInterval(cursor.getLong(cursor.getColumnIndex(COLUMN_INTERVAL)));		

		settings.setTemperatureUnit(cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_UNIT)));		
		settings.setPressureUnit(cursor.getInt(cursor.getColumnIndex(COLUMN_PRESSURE_UNIT)));		
		settings.setRainUnit(cursor.getInt(cursor.getColumnIndex(COLUMN_RAIN_UNIT)));		
		settings.setWindUnit(cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_UNIT)));		
		settings.setForecast(cursor.getLong(cursor.getColumnIndex(COLUMN_FORECAST)));
		
		return settings;
	}	
        
    /**
     * Returns every row with no ORDER BY, so the order is not fixed; an empty table gives an empty
     * list. The finally block closes the cursor even if load throws.
     */
    public final List<Settings> loadAll() {
		Cursor cursor = dbMetadata.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
		try {
			List<Settings> sensors = new ArrayList<Settings>();
			// moveToFirst is false on an empty cursor, so the body never runs; the loop ends when
			// moveToNext passes the last row.
			for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
				Settings sensor = load(cursor);
				sensors.add(sensor);
			}

			return sensors;
		} finally {
			closeCursor(cursor);
		}
	}

    /**
     * The row is chosen by the settings id bound to the placeholder; id itself is never written.
     */
    public final void update(Settings settings) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_INTERVAL, settings.getInterval());
		
		values.put(COLUMN_TEMP_UNIT, settings.getTemperatureUnit());
		values.put(COLUMN_PRESSURE_UNIT, settings.getPressureUnit());
		values.put(COLUMN_RAIN_UNIT, settings.getRainUnit());
		values.put(COLUMN_WIND_UNIT, settings.getWindUnit());
		values.put(COLUMN_FORECAST, settings.getForecast());
		
		dbMetadata.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[]{Long.toString(settings.getId())});
	}

    public final void insert(SQLiteDatabase db, Settings settings) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_INTERVAL, settings.getInterval());
		
		values.put(COLUMN_TEMP_UNIT, settings.getTemperatureUnit());
		values.put(COLUMN_PRESSURE_UNIT, settings.getPressureUnit());
		values.put(COLUMN_RAIN_UNIT, settings.getRainUnit());
		values.put(COLUMN_WIND_UNIT, settings.getWindUnit());
		values.put(COLUMN_FORECAST, settings.getForecast());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is copied
		// into the object unchecked.
		long id = db.insert(TABLE_NAME, null, values);    	
		
		settings.setId(id);
	}

	public final void delete(long id) {
		dbMetadata.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{Long.toString(id)});
	}

	/**
	 * Null-tolerant so the finally blocks can call it unconditionally.
	 */
	private final void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * synchronized so two threads cannot both see null and build two instances; a later call
	 * returns the existing instance and ignores its dbMetadata argument.
	 */
	public static synchronized SettingsDAO getInstance(DbMetadata dbMetadata) {
		if (selfSingleton == null) {
			selfSingleton = new SettingsDAO();
			SettingsDAO.dbMetadata = dbMetadata;
		}

		return selfSingleton;
	}

    /**
     * Same as the DbMetadata overload, but the handle comes from DbMetadata.getInstance(context)
     * and only on the first call.
     */
    public static synchronized SettingsDAO getInstance(Context context) {
   	 if (selfSingleton == null) {
   		 selfSingleton = new SettingsDAO();
   		 SettingsDAO.dbMetadata = DbMetadata.getInstance(context);
         }

         return selfSingleton;
    }

	/**
	 * Runs a full findById query and discards the loaded object.
	 */
	public final boolean exists(Settings sensor) {
		return findById(sensor.getId()) != null;
	}

	/**
	 * id is a boxed Long that Long.toString unboxes, so a null id throws NullPointerException
	 * before any query runs.
	 */
	public final Settings findById(Long id) {
		Cursor cursor = dbMetadata.query(TABLE_NAME, ALL_COLUMNS, COLUMN_ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
		try {
			// id is the primary key, so at most one row matches and only the first is read.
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
