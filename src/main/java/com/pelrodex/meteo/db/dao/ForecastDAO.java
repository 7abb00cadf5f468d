/*
 * Stores timed forecast rows in one SQLite table and reads them back as Forecast objects. The time
 * column holds milliseconds since the epoch, and query bounds are passed as decimal strings of
 * those milliseconds. The table has no station column: the Station argument of the read methods is
 * only attached to each loaded Forecast and never narrows a query. Lookups cover ranges, exact
 * times, ids, the newest row, the newest fresh row and the row nearest a given time. Writes go
 * through setValues, and insertLastAfterPeriod adds a row only when it comes at least eight
 * minutes after the newest stored one.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Forecast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ForecastDAO {
	
    private static ForecastDAO selfSingleton;
    /**
     * Static database access, set by the first getInstance call and used by every query.
     */
    private static DbMetadata dbMetadata;

    private static LongSparseArray<ForecastDAO> selfSingletons = new LongSparseArray<ForecastDAO>();

	
	public static final String TABLE_NAME = "forecast";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_HUMIDITY = "humidity";
	public static final String COLUMN_PRESSURE = "pressure";
	public static final String COLUMN_RAINFALL = "rainfall";
	public static final String COLUMN_TEMPERATURE = "temperature";
	public static final String COLUMN_WIND_ANGLE = "wind_angle";
	public static final String COLUMN_WIND_SPEED = "wind_speed";
	
	protected static final String[] ALL_COLUMNS = { 
		COLUMN_ID,
		COLUMN_TIME,
		COLUMN_HUMIDITY,
		COLUMN_PRESSURE,
		COLUMN_RAINFALL,
		COLUMN_TEMPERATURE,
		COLUMN_WIND_ANGLE,
		COLUMN_WIND_SPEED
	};
	
	/**
	 * The same column definitions as the body of CREATE_TABLE_STMT, without the CREATE TABLE
	 * wrapper around them.
	 */
	protected final static String CREATE_TABLE_COLUMNS = 
		COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" + 
		COLUMN_TIME + " TEXT, \n" +
		COLUMN_HUMIDITY + " REAL, \n" +
		COLUMN_PRESSURE + " REAL, \n" +
		COLUMN_RAINFALL + " REAL, \n" +
		COLUMN_TEMPERATURE + " REAL, \n" +
		COLUMN_WIND_ANGLE + " REAL, \n" +
		COLUMN_WIND_SPEED + " REAL ";			
		
	public static final String CREATE_TABLE_STMT = 
			" CREATE TABLE " + TABLE_NAME + " ( \n" + 
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" + 
			COLUMN_TIME + " TEXT, \n" +
			COLUMN_HUMIDITY + " REAL, \n" +
			COLUMN_PRESSURE + " REAL, \n" +
			COLUMN_RAINFALL + " REAL, \n" +
			COLUMN_TEMPERATURE + " REAL, \n" +
			COLUMN_WIND_ANGLE + " REAL, \n" +
			COLUMN_WIND_SPEED + " REAL  \n" +		
			" ) ";	

	public static final String DROP_TABLE = 
			" DROP TABLE IF EXISTS " + TABLE_NAME + "";
	
	public Forecast createVO(Station station) {
		return new Forecast(station);
	}
	
	/**
	 * Each measurement column is tested with isNull first, so a missing value reaches the Forecast
	 * as null rather than whatever getFloat returns for NULL.
	 */
	protected Forecast load(final Cursor c, Station station) {
		final Forecast vo = createVO(station);
		vo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                vo.setStation(station);
		vo.setTime(c.getLong(c.getColumnIndex(COLUMN_TIME)));
		vo.setHumidity(c.isNull(c.getColumnIndex(COLUMN_HUMIDITY)) ? null : c.getFloat(c.getColumnIndex(COLUMN_HUMIDITY)));
		vo.setPressure(c.isNull(c.getColumnIndex(COLUMN_PRESSURE)) ? null : c.getFloat(c.getColumnIndex(COLUMN_PRESSURE)));
		vo.setRainFall(c.isNull(c.getColumnIndex(COLUMN_RAINFALL)) ? null : c.getFloat(c.getColumnIndex(COLUMN_RAINFALL)));
		vo.setTemperature(c.isNull(c.getColumnIndex(COLUMN_TEMPERATURE)) ? null : c.getFloat(c.getColumnIndex(COLUMN_TEMPERATURE)));
		vo.setWindAngle(c.isNull(c.getColumnIndex(COLUMN_WIND_ANGLE)) ? null : c.getFloat(c.getColumnIndex(COLUMN_WIND_ANGLE)));
		vo.setWindSpeed(c.isNull(c.getColumnIndex(COLUMN_WIND_SPEED)) ? null : c.getFloat(c.getColumnIndex(COLUMN_WIND_SPEED)));
		return vo;
	}
	
	/**
	 * True when any row has exactly the same time, whatever its other columns hold.
	 */
	protected final boolean existInDB(Forecast forecast) {
		final Cursor c = dbMetadata.query(
				TABLE_NAME, 
				getAllColumns(), 
				COLUMN_TIME + " = ?", 
				new String[] { Long.toString(forecast.getTime()) }, 
				null, 
				null, 
				null
			);
			try {
				boolean hasNext = c.moveToFirst();
				return hasNext;
			} finally {
				closeCursor(c);
			}
	}	

	/**
	 * Both bounds are inclusive, and sortByASC chooses ascending or descending time. An empty
	 * range gives an empty list.
	 */
	public final List<Forecast> load(Station station, final Date start, final Date end, boolean sortByASC) {
		final Cursor c = dbMetadata.query(
				TABLE_NAME, 
				getAllColumns(), 
				COLUMN_TIME + " >= ?  AND " 
						+ COLUMN_TIME + " <= ? ",
				new String[] { Long.toString(start.getTime()), Long.toString(end.getTime()) },
				null, 
				null, 
				COLUMN_TIME + (sortByASC ? " ASC" : " DESC") 
		);
		try {
			final List<Forecast> result = new ArrayList<Forecast>();

			boolean found = c.moveToFirst();
			if (found) {
				do {
					final Forecast vo = load(c, station);
					result.add(vo);
				} while(c.moveToNext());
			}
			return result;
		} finally {
			closeCursor(c);
		}		
	}
	
	/**
	 * Returns the first row with exactly that time, or null when there is none.
	 */
	public final Forecast find(Station station, final Date time) {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			getAllColumns(), 
			COLUMN_TIME + " = ? ", 
			new String[] { Long.toString(time.getTime()) }, 
			null, 
			null, 
			null
		);
		try {
			if (!c.moveToFirst()) return null;
			final Forecast vo = load(c, station); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}
	
	/**
	 * @param maxAge Number of milliseconds back that is considered fresh
	 * @return the newest forecast within maxAge, or null
	 */
	public final Forecast findLastFresh(Station station, String time, long maxAge) {
		// The cutoff is now minus maxAge. With maxAge 600000 at time T, rows at or after T -
		// 600000 qualify; they are sorted newest first and the first one is returned.
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			getAllColumns(), 
			COLUMN_TIME + " >= ? ", 
			new String[] { Long.toString( System.currentTimeMillis() - maxAge) }, 
			null, 
			null, 
			COLUMN_TIME + " DESC "
		);
		try {
			if (!c.moveToFirst()) return null;
			final Forecast vo = load(c, station); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}	
	public final Forecast findByTime(Station station, long time) {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			getAllColumns(), 
			COLUMN_TIME + " = ? ", 
			new String[] { Long.toString(time) }, 
			null, 
			null, 
			null
		);
		try {
			if (!c.moveToFirst()) return null;
			final Forecast vo = load(c, station); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}	

	/**
	 * Selects rows whose time is strictly greater than the given time. There is no ORDER BY, so
	 * the list follows the cursor's order.
	 */
	public final List<Forecast> findOlderThen(Station station, long time) {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			getAllColumns(), 
			COLUMN_TIME + " > ? ", 
			new String[] { Long.toString(time) }, 
			null, 
			null, 
			null
		);
		try {
			final List<Forecast> result = new ArrayList<Forecast>();

			boolean found = c.moveToFirst();
			if (found) {
				do {
					final Forecast vo = load(c, station);
					result.add(vo);
				} while(c.moveToNext());	// c.moveToNext() moves the cursor to the next row, and return true if the cursor is not past the final entry in the result set.
			}
			return result;
		} finally {
			closeCursor(c);
		}		
		
	}
	
	public final Forecast findById(Station station, long id) {
		final Cursor c = dbMetadata.query(
			TABLE_NAME, 
			getAllColumns(), 
			COLUMN_ID + " = ? ", 
			new String[] { Long.toString(id) }, 
			null, 
			null, 
			null
		);
		try {
			if (!c.moveToFirst()) return null;
			final Forecast vo = load(c, station); 
			return vo;
		} finally {
			closeCursor(c);
		}
	}	
	
	/**
	 * The same inclusive range as load, but always in ascending order.
	 */
	public List<Forecast> find(Station station, final Date start, final Date end) {
		final Cursor c = dbMetadata.query(
				TABLE_NAME, 
				getAllColumns(), 
				COLUMN_TIME + " >= ? AND " + COLUMN_TIME + " <= ? ", 
				new String[] { Long.toString(start.getTime()), Long.toString(end.getTime()) }, 
				null, 
				null, 
				COLUMN_TIME + " ASC "
			);
			try {
				final List<Forecast> result = new ArrayList<Forecast>();

				boolean found = c.moveToFirst();
				if (found) {
					do {
						final Forecast vo = load(c, station);
						result.add(vo);
					} while(c.moveToNext());
				}
				return result;
			} finally {
				closeCursor(c);
			}
	}	
	
	
	/**
	 * Finds the row nearest to time: the earliest row at or after it and the latest at or before
	 * it, then the closer of the two. An exact match is found by both queries. On a tie the later
	 * row wins because the test is strict: for time 1000 with rows at 900 and 1100, both distances
	 * are 100 and the 1100 row is returned.
	 */
	public final Forecast findBest(Station station, Date time) {
		/* -------------------  Forecast after --------------------*/
		final Cursor c = dbMetadata.query(
				TABLE_NAME, 
				getAllColumns(), 
				COLUMN_TIME + " >= ? ", 
				new String[] { Long.toString(time.getTime()) }, 
				null, 
				null,
				COLUMN_TIME + " ASC "
		);
		Forecast utcAfter = null;
		try {
			if (c.moveToFirst()) {
				utcAfter = load(c, station);
			}
		} finally {
			// Closed before the second query opens its own cursor.
			closeCursor(c);
		}

		/* --------------------- Forecast before-------------------- */
		final Cursor cBefore = dbMetadata.query(
				TABLE_NAME, 
				getAllColumns(), 
				COLUMN_TIME + " <= ? ", 
				new String[] { Long.toString(time.getTime()) }, 
				null, 
				null,
				COLUMN_TIME + " DESC "
		);
		Forecast utcBefore = null;
		try {
			if (cBefore.moveToFirst()) {
				utcBefore = load(cBefore, station); 
			}
			
			// If only one side found a row, that row is returned; if neither did, the result is
			// null.
			if (utcBefore == null) return utcAfter;
			else if (utcAfter == null) return utcBefore;
			else if (Math.abs(time.getTime() - utcBefore.getTime()) < Math.abs(time.getTime() - utcAfter.getTime())) 
				return utcBefore;
			else return utcAfter;
		} finally {
			closeCursor(cBefore);
		}
	}	
	
		
	/**
	 * The id is left out, so insert gets an autoincrement id and update keeps the row's id. Null
	 * measurements are put as null and stored as NULL.
	 */
	protected ContentValues setValues(final Forecast vo) {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_TIME, vo.getTime());
		values.put(COLUMN_HUMIDITY, vo.getHumidity());
		values.put(COLUMN_PRESSURE, vo.getPressure());
		values.put(COLUMN_RAINFALL, vo.getRainFall());
		values.put(COLUMN_TEMPERATURE, vo.getTemperature());
		values.put(COLUMN_WIND_ANGLE, vo.getWindAngle());
		values.put(COLUMN_WIND_SPEED, vo.getWindSpeed());
        
        return values;
    }
	
	/**
	 * Measures the gap against the newest stored row via findLast. Example: last at 1,000,000 and
	 * vo at 1,400,000 gives a gap of 400,000, which is below 480,000, so nothing is inserted and
	 * the method returns false. A vo earlier than the last row gives a negative gap and is
	 * rejected too.
	 */
	protected boolean insertLastAfterPeriod(Forecast vo, Station station) {
		Forecast last = findLast(station); // null for first time
		
		// insert only if at least 8 minutes passed since the last stored forecast
		if (last == null || vo.getTime() - last.getTime() >= 480000L) {
			insert(vo);
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Rewrites all value columns of the row matching vo's id.
	 */
	public final void update(final Forecast vo)  {
		final ContentValues values = setValues(vo);
		dbMetadata.update(TABLE_NAME, values, COLUMN_ID + " = ?", 
			new String[] { Long.toString(vo.getId()) } );
	}
	
	/**
	 * Sets vo's id to the row id that dbMetadata.insert returns.
	 */
	public void insert(final Forecast vo)  {
		final ContentValues values = setValues(vo);
		vo.setId(dbMetadata.insert(TABLE_NAME, null, values));
	}

	
	protected static final void closeCursor(final Cursor c) {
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
	public static synchronized ForecastDAO getInstance(final Context context)
	{
		// The context is used only on the first call; later calls return the existing instance.
		if ( selfSingleton == null ) {
			selfSingleton = new ForecastDAO();
		    dbMetadata = DbMetadata.getInstance(context);
		}
	    return selfSingleton;
	}

	/**
	 * MAX over an empty table still returns one row holding NULL, which is why isNull is checked.
	 * Otherwise the newest time is passed to findByTime to load the full row.
	 */
	public Forecast findLast(Station station)  {
		final Cursor c = dbMetadata.rawQuery(
			"SELECT MAX(" + COLUMN_TIME + ") FROM " +
			TABLE_NAME + " WHERE " +
			" 1=1 ",
			new String[0]
		);
		try {
				if (!c.moveToFirst()) return null;
				if (c.isNull(0)) return null;
				return findByTime(station, c.getLong(0));
		} finally {
			closeCursor(c);
		}
	}
	
	/**
	 * The "1=1" clause matches every row, which empties the table.
	 */
	public void deleteAll() {
		dbMetadata.delete(TABLE_NAME, "1=1", new String[] { });
	}


	public String getDropTable() {
		return DROP_TABLE;
	}


	/**
	 * Returns the shared static array itself, so a caller that changes its elements changes the
	 * columns of every later query.
	 */
	public String[] getAllColumns() {
		return ForecastDAO.ALL_COLUMNS;
	}



}
