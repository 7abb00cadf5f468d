/*
 * Handles the avg_month_measure table, which has the min/max layout of AvgMinMaxMeasureDAO, as a
 * singleton. It also adds a lookup of every monthly row for a channel. findAll queries through the
 * shared dbMetadata handle, maps each row with the inherited load, and closes the cursor in a
 * finally block, even if loading a row throws.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.AvgMonthMeasure;
import com.pelrodex.meteo.db.model.Measure;

import java.util.ArrayList;
import java.util.List;

public final class AvgMonthMeasureDAO extends AvgMinMaxMeasureDAO {

	public static final String TABLE_NAME = "avg_month_measure";
	private static AvgMonthMeasureDAO selfSingleton;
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
	public static synchronized AvgMonthMeasureDAO getInstance(final Context context) {

		if (selfSingleton == null) {
			selfSingleton = new AvgMonthMeasureDAO();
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
		return new AvgMonthMeasure(station);
	}

	public final List<AvgMonthMeasure> findAll(final Station station, final String channel) {

		// Only channel filters the rows. The station is not part of the query and is only passed
		// to load for each row. With no order clause, rows come back in whatever order the
		// database yields.
		final String where = "channel = ? ";
		final String[] whereArguments = { channel };
		final Cursor cursor = dbMetadata.query(getTableName(), getAllColumns(), where,
				whereArguments, null, null, null);

		try {
			final List<AvgMonthMeasure> measures = new ArrayList<AvgMonthMeasure>();
			// On an empty result moveToFirst returns false, so the method returns an empty list,
			// not null.
			boolean hasMeasure = cursor.moveToFirst();
			while (hasMeasure) {
				final AvgMonthMeasure measure = (AvgMonthMeasure) load(cursor, station);
				measures.add(measure);
				hasMeasure = cursor.moveToNext();
			}

			return measures;
		} finally {
			closeCursor(cursor);
		}
	}

}
