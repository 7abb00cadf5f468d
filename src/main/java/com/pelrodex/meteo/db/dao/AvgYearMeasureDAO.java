/*
 * Handles the avg_year_measure table as a singleton with the min/max layout. Each yearly row is
 * keyed by channel plus a fixed instant derived from the year. create builds that instant, stores
 * a new row and returns the measure. find rebuilds the same instant and reads the first matching
 * row.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.AvgYearMeasure;
import com.pelrodex.meteo.db.model.Measure;

import java.util.Calendar;

public final class AvgYearMeasureDAO extends AvgMinMaxMeasureDAO {

	public static final String TABLE_NAME = "avg_year_measure";
	private static AvgYearMeasureDAO selfSingleton;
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
	public static synchronized AvgYearMeasureDAO getInstance(final Context context) {

		if (selfSingleton == null) {
			selfSingleton = new AvgYearMeasureDAO();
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
		return new AvgYearMeasure(station);
	}

	public final AvgYearMeasure create(final Station station, final String channel, final int year) {

		final AvgYearMeasure avgMeasure = new AvgYearMeasure(station);

		// Calendar is lenient by default, so day 0 of JUNE rolls back to the last day of May. The
		// key is therefore local midnight of that day, in the default time zone. find must compute
		// the identical value, or it will not match rows created here.
		final Calendar time = Calendar.getInstance();
		time.set(Calendar.YEAR, year);
		time.set(Calendar.MONTH, Calendar.JUNE);
		time.set(Calendar.DAY_OF_MONTH, 0);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		avgMeasure.setTime(time.getTimeInMillis());
		avgMeasure.setChannel(channel);

		insert(avgMeasure);

		return avgMeasure;
	}

	/**
	 * Finds the yearly avg-measure for the given year and channel.
	 * 
	 * @param station
	 *            the station
	 * @param channel
	 *            the channel
	 * @param year
	 *            the year
	 * @return the measure, or null if there is none
	 */
	public final Measure find(final Station station, final String channel, final int year) {

		final Calendar time = Calendar.getInstance();
		time.set(Calendar.YEAR, year);
		time.set(Calendar.MONTH, Calendar.JUNE);
		time.set(Calendar.DAY_OF_MONTH, 0);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);

		final String where = "time = ? AND channel = ? ";
		// The millisecond value is bound as its decimal text. If several rows share this time and
		// channel, only the first one returned is loaded.
		final String[] whereArguments = { Long.toString(time.getTimeInMillis()), channel };
		final Cursor cursor = dbMetadata.query(getTableName(), getAllColumns(), where,
				whereArguments, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				return load(cursor, station);
			}

			return null;
		} finally {
			closeCursor(cursor);
		}
	}

}
