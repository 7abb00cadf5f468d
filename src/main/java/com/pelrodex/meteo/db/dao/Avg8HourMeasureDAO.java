/*
 * Gives access to the avg_8hour_measure table as a singleton. All row mapping and the table layout
 * come from AvgMeasureDAO; this class provides only the table name, its CREATE and DROP
 * statements, and the Avg8HourMeasure instance that loaded rows fill.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Avg8HourMeasure;
import com.pelrodex.meteo.db.model.Measure;

/**
 * DAO for the 8-hour average measures
 */
public final class Avg8HourMeasureDAO extends AvgMeasureDAO {

	public static final String TABLE_NAME = "avg_8hour_measure";
	private static Avg8HourMeasureDAO selfSingleton;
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
	public static synchronized Avg8HourMeasureDAO getInstance(final Context context) {

		// The first call decides the instance and the dbMetadata handle. A context passed on later
		// calls has no effect.
		if (selfSingleton == null) {
			selfSingleton = new Avg8HourMeasureDAO();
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
		return new Avg8HourMeasure(station);
	}

}
