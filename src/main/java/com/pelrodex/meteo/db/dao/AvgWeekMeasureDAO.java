/*
 * Gives access to the avg_week_measure table as a singleton. It inherits the twelve min/max
 * columns and their mapping from AvgMinMaxMeasureDAO, and sets only the table name and the
 * AvgWeekMeasure that each row is loaded into.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.AvgWeekMeasure;
import com.pelrodex.meteo.db.model.Measure;

public final class AvgWeekMeasureDAO extends AvgMinMaxMeasureDAO {

	public static final String TABLE_NAME = "avg_week_measure";
	private static AvgWeekMeasureDAO selfSingleton;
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
	public static synchronized AvgWeekMeasureDAO getInstance(final Context context) {

		// Synchronized lazy creation. The context matters only on the call that creates the
		// instance.
		if (selfSingleton == null) {
			selfSingleton = new AvgWeekMeasureDAO();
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
		return new AvgWeekMeasure(station);
	}

}
