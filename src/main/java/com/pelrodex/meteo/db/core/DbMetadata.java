/*
 * Singleton SQLite database that builds and seeds the whole schema. It has settings, environment,
 * station and channels tables, a raw measure table, averaged tables for 2, 4 and 8 hours, day,
 * week, month and year, and a forecast table. getInstance opens the database once at schema
 * version 2, keeps the writable handle in the inherited db field and turns on write-ahead logging.
 * onCreate builds every table and unique index, then inserts a default Environment row and a
 * default Settings row in one transaction. onUpgrade drops every table and reruns onCreate, so any
 * version change loses all stored data.
 */
package com.pelrodex.meteo.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodex.meteo.db.dao.EnvironmentDAO;
import com.pelrodex.meteo.db.dao.SettingsDAO;
import com.pelrodex.meteo.db.model.Environment;
import com.pelrodex.meteo.db.model.Settings;

public class DbMetadata extends Db {
	/**
	 * File name given to SQLiteOpenHelper; changing it makes the app open a new, empty database.
	 */
	public static final String DB_NAME = "BVUMeteo";
	/**
	 * The one shared instance, created lazily inside getInstance.
	 */
	private static DbMetadata meteoDb;
	
	private DbMetadata(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, factory, version, DB_NAME);
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance; the context is used only
	 * on the first call, and later calls ignore theirs.
	 */
	public static synchronized DbMetadata getInstance(Context context) {
		if (meteoDb == null) {
			// Version 2: opening an existing file that has a different stored version runs
			// onUpgrade, which wipes all data.
			meteoDb = new DbMetadata(context, null, 2);
			// getWritableDatabase runs onCreate or onUpgrade when needed, so the db field is still
			// null during those calls.
			meteoDb.db = meteoDb.getWritableDatabase();
			// Enables write-ahead logging only when it is off; that mode lets reads run while a
			// write is in progress.
			if (!meteoDb.db.isWriteAheadLoggingEnabled())
				meteoDb.db.enableWriteAheadLogging();
		}
		
		return meteoDb;
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// One settings row holding a polling interval plus each unit and forecast choice, stored
		// as the integer ids that the Settings enums return.
		db.execSQL(" CREATE TABLE settings ( \n" + 
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" interval INTEGER, \n" +
				" temp_unit INTEGER, \n" +
				" pressure_unit INTEGER, \n" +
				" rain_unit INTEGER, \n" +
				" wind_unit INTEGER, \n" +
				" forecast INTEGER \n" +
                " ) ");

		// Environment rows; the seeded row sets its id explicitly instead of taking an
		// AUTOINCREMENT value.
		db.execSQL(" CREATE TABLE environment ( \n" + 
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" environment_type TEXT, \n" +
				" last_map_loaded INTEGER \n" +
                " ) ");
		
		// id has no AUTOINCREMENT: SQLite picks one when none is given, and it can reuse the id of
		// the highest row after that row is deleted.
		db.execSQL(" CREATE TABLE station ( \n" +
                " id INTEGER PRIMARY KEY NOT NULL, \n" +
				" start_time INTEGER, \n" +
				" last_refresh INTEGER, \n" +
				" loaded_to INTEGER, \n" +
				" forecast_to INTEGER, \n" +
				" gps INTEGER, \n" +
				" counter INTEGER \n" +
                " ) ");
		
		// Each sensor kind is a TEXT column. SQLite checks the station_id foreign key only when
		// foreign key enforcement is on for the connection.
		db.execSQL(" CREATE TABLE channels ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" station_id INTEGER REFERENCES station, \n" + 
				" humidity TEXT, \n" + 
				" pressure TEXT, \n" + 
				" rain TEXT, \n" + 
				" temperature TEXT, \n" + 
				" uv TEXT, \n" +
				" wind TEXT, \n" + 
				" prim TEXT, \n" +
				" FOREIGN KEY(station_id) REFERENCES station(id) \n" +
                " ) ");
		
		// Raw readings plus avg_ columns. time is TEXT, so ordering and range tests on it compare
		// strings, and they follow time order only if the stored format sorts that way.
		db.execSQL(" CREATE TABLE measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL, avg_temperature REAL, \n" +
				" avg_humidity REAL, \n" +
				" avg_pressure REAL, \n" +
				" avg_uv REAL, \n" +
				" avg_wind_gust REAL, \n" +
				" avg_wind_speed REAL  \n" +
                " ) ");

		// The 2, 4 and 8 hour tables share one layout: the value columns of measure without its
		// avg_ columns, plus an integer calculated column.
		db.execSQL(" CREATE TABLE avg_2hour_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER  \n" +
                " ) ");
		
		// Same layout as avg_2hour_measure.
		db.execSQL(" CREATE TABLE avg_4hour_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER  \n" +
                " ) ");
		
		// Same layout as avg_2hour_measure.
		db.execSQL(" CREATE TABLE avg_8hour_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER  \n" +
                " ) ");
		
		// Adds max_ and min_ columns for every value except rainfall and wind_angle; the uv
		// extremes are INTEGER and all the other extremes are REAL.
		db.execSQL(" CREATE TABLE avg_day_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER , \n" +
				" max_humidity REAL, \n" +
				" max_pressure REAL, \n" +
				" max_temperature REAL, \n" +
				" max_uv INTEGER, \n" +
				" max_wind_gust REAL, \n" +
				" max_wind_speed REAL, \n" +
				" min_humidity REAL, \n" +
				" min_pressure REAL, \n" +
				" min_temperature REAL, \n" +
				" min_uv INTEGER, \n" +
				" min_wind_gust REAL, \n" +
				" min_wind_speed REAL  \n" +
                " ) ");
		
		// Same layout as avg_day_measure.
		db.execSQL(" CREATE TABLE avg_week_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER , \n" +
				" max_humidity REAL, \n" +
				" max_pressure REAL, \n" +
				" max_temperature REAL, \n" +
				" max_uv INTEGER, \n" +
				" max_wind_gust REAL, \n" +
				" max_wind_speed REAL, \n" +
				" min_humidity REAL, \n" +
				" min_pressure REAL, \n" +
				" min_temperature REAL, \n" +
				" min_uv INTEGER, \n" +
				" min_wind_gust REAL, \n" +
				" min_wind_speed REAL  \n" +
                " ) ");
		
		// Same layout as avg_day_measure.
		db.execSQL(" CREATE TABLE avg_month_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER , \n" +
				" max_humidity REAL, \n" +
				" max_pressure REAL, \n" +
				" max_temperature REAL, \n" +
				" max_uv INTEGER, \n" +
				" max_wind_gust REAL, \n" +
				" max_wind_speed REAL, \n" +
				" min_humidity REAL, \n" +
				" min_pressure REAL, \n" +
				" min_temperature REAL, \n" +
				" min_uv INTEGER, \n" +
				" min_wind_gust REAL, \n" +
				" min_wind_speed REAL  \n" +
                " ) ");
		
		// Same layout as avg_day_measure.
		db.execSQL(" CREATE TABLE avg_year_measure ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" channel TEXT, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" uv REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_gust REAL, \n" +
				" wind_speed REAL,  \n" +
				" calculated INTEGER , \n" +
				" max_humidity REAL, \n" +
				" max_pressure REAL, \n" +
				" max_temperature REAL, \n" +
				" max_uv INTEGER, \n" +
				" max_wind_gust REAL, \n" +
				" max_wind_speed REAL, \n" +
				" min_humidity REAL, \n" +
				" min_pressure REAL, \n" +
				" min_temperature REAL, \n" +
				" min_uv INTEGER, \n" +
				" min_wind_gust REAL, \n" +
				" min_wind_speed REAL  \n" +
                " ) ");
		
		// Forecast rows have no channel, uv or wind_gust column.
		db.execSQL(" CREATE TABLE forecast ( \n" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
				" time TEXT, \n" +
				" humidity REAL, \n" +
				" pressure REAL, \n" +
				" rainfall REAL, \n" +
				" temperature REAL, \n" +
				" wind_angle REAL, \n" +
				" wind_speed REAL  \n" +
                " ) ");
		
		// Only one row is allowed per time and channel, so a second insert of the same pair fails,
		// and Db.insert then raises SQLException. With time as the leading column, the index also
		// serves lookups by time alone.
		db.execSQL("CREATE UNIQUE INDEX time_index1 ON measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index3 ON avg_2hour_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index4 ON avg_4hour_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index5 ON avg_8hour_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index6 ON avg_day_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index7 ON avg_week_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index8 ON avg_month_measure (time, channel)");
		db.execSQL("CREATE UNIQUE INDEX time_index9 ON avg_year_measure (time, channel)");
		// The forecast table is unique on time alone, so it holds one row per time.
		db.execSQL("CREATE UNIQUE INDEX time_index10 ON forecast (time)");
		
		// The seed rows go in one transaction, so both are stored or neither.
		db.beginTransaction();
		try {
			Environment en = new Environment();
			en.setEnvironmentType(Environment.ENV_BVU);
			// Uses the fixed constant as the id rather than a generated value.
			en.setId(Environment.ENV_BVU_ID);
			en.setLastMapLoaded(0L);
			// The insert calls receive the db argument, because the inherited db field is still
			// null while onCreate runs inside getWritableDatabase.
			EnvironmentDAO enDao = EnvironmentDAO.getInstance(this);		
			enDao.insert(db, en);
			
			Settings s = new Settings();
			// Default settings: interval 15, hectopascals, MMH rain, Celsius, MS wind and HISTORY
			// forecast, each stored through its enum's getId.
			s.setInterval(15L);
			s.setPressureUnit(Settings.PressureUnit.HECTOPASCALS.getId());
			s.setRainUnit(Settings.RainUnit.MMH.getId());
			s.setTemperatureUnit(Settings.TempUnit.CELSIUS.getId());
			s.setWindUnit(Settings.WindUnit.MS.getId());
			s.setForecast(Settings.Forecast.HISTORY.getId());
			SettingsDAO sDao = SettingsDAO.getInstance(this);
			sDao.insert(db, s);
			
			// Reached only when both inserts succeed; if either throws, endTransaction rolls back
			// the seed rows.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}				
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Drops every table from onCreate regardless of the old and new versions, and each table's
		// indexes go with it; channels is dropped before station, the table it references.
		db.execSQL(" DROP TABLE IF EXISTS environment");
		db.execSQL(" DROP TABLE IF EXISTS channels");
		db.execSQL(" DROP TABLE IF EXISTS station");
		db.execSQL(" DROP TABLE IF EXISTS settings");
		db.execSQL(" DROP TABLE IF EXISTS forecast");
		db.execSQL(" DROP TABLE IF EXISTS avg_year_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_month_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_week_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_day_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_8hour_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_4hour_measure");
		db.execSQL(" DROP TABLE IF EXISTS avg_2hour_measure");
		db.execSQL(" DROP TABLE IF EXISTS measure");
		// Recreates the empty schema and the default rows, so settings return to their defaults.
		onCreate(db);
	}
}
