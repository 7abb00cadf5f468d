/*
 * Binds the day-average table name and record class to the min-max DAO base and adds one summary
 * query. getInstance creates the single instance on first use and points the shared dbMetadata at
 * the app's database. createVO tells the base class which record to fill from each row. findMinMax
 * runs one aggregate over the channel's days and splits its ten columns into five min-max pairs.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.ChartType;
import com.pelrodex.meteo.db.model.Measure;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * DAO for the daily averages, with min and max columns from AvgMinMaxMeasureDAO.
 */
public final class AvgDayMeasureDAO extends AvgMinMaxMeasureDAO {

	public static final String TABLE_NAME = "avg_day_measure";
	/**
	 * Created once in getInstance and returned to every caller after that.
	 */
	private static AvgDayMeasureDAO selfSingleton;
	/**
	 * create table statement
	 */
	public static final String CREATE_TABLE_STMT = " CREATE TABLE " + TABLE_NAME + " ( \n"
			+ CREATE_TABLE_COLUMNS + " \n ) ";
	public static final String DROP_TABLE = " DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * Gets the dao-entity
	 * 
	 * @param context
	 * @return the dao singleton
	 */
	public static synchronized AvgDayMeasureDAO getInstance(final Context context) {

		if (selfSingleton == null) {
			selfSingleton = new AvgDayMeasureDAO();
			// dbMetadata is assigned from a static method without an instance, so it is static,
			// and it is set only on the first call.
			dbMetadata = DbMetadata.getInstance(context);
		}

		return selfSingleton;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Measure createVO(final Station station) {
		return new AvgDayMeasure(station);
	}

	/**
	 * Returns a pair per average chart type: index 0 is the minimum and index 1 is the maximum,
	 * over the min and max columns of the channel's days in [start, end].
	 */
	public final Map<ChartType, Float[]> findMinMax(final Station station, final String channel,
			final Date start, final Date end) {

		// Both ends of the range are inclusive, and the times are bound as strings of epoch
		// milliseconds. Wind uses the wind speed columns; gust is not queried.
		final Cursor cursor = dbMetadata.rawQuery(
				" SELECT min(min_humidity), max(max_humidity), min(min_pressure), max(max_pressure), "
						+ " min(min_temperature), max(max_temperature), min(min_uv), max(max_uv), "
						+ " min(min_wind_speed), max(max_wind_speed) FROM " + TABLE_NAME
						+ " WHERE time >= ? AND time <= ? AND channel = ? ",
				new String[] { Long.toString(start.getTime()), Long.toString(end.getTime()), channel });

		final Map<ChartType, Float[]> mapRet = new HashMap<>();
		try {
			// An aggregate without GROUP BY always gives one row.
			cursor.moveToFirst();
			// Column pairs follow the select order: 0-1 humidity, 2-3 pressure, 4-5 temperature,
			// 6-7 UV and 8-9 wind speed.
			mapRet.put(ChartType.AVG_HUMIDITY, new Float[] { cursor.getFloat(0), cursor.getFloat(1) });
			mapRet.put(ChartType.AVG_PRESSURE, new Float[] { cursor.getFloat(2), cursor.getFloat(3) });
			mapRet.put(ChartType.AVG_TEMPERATURE, new Float[] { cursor.getFloat(4), cursor.getFloat(5) });
			mapRet.put(ChartType.AVG_UV, new Float[] { cursor.getFloat(6), cursor.getFloat(7) });
			mapRet.put(ChartType.AVG_WIND, new Float[] { cursor.getFloat(8), cursor.getFloat(9) });
		} finally {
			// Closed in finally, so a failed read does not leak the cursor.
			closeCursor(cursor);
		}

		return mapRet;
	}

}
