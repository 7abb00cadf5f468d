/*
 * Gives access to the avg_2hour_measure table through a lazily created singleton. It reuses
 * AvgMeasureDAO's column list, row mapping and table layout, and supplies only the table name and
 * the value object that each row becomes.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Avg2HourMeasure;
import com.pelrodex.meteo.db.model.Measure;

public final class Avg2HourMeasureDAO extends AvgMeasureDAO {

	public static final String TABLE_NAME = "avg_2hour_measure";
	private static Avg2HourMeasureDAO selfSingleton;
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
	public static synchronized Avg2HourMeasureDAO getInstance(final Context context) {

		// The method is synchronized, so racing first calls build one instance. Only the first
		// call reads the context; later calls return that instance and ignore their argument.
		if (selfSingleton == null) {
			selfSingleton = new Avg2HourMeasureDAO();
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
		return new Avg2HourMeasure(station);
	}

}
