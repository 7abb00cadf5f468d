/*
 * Gives access to the avg_4hour_measure table as a singleton. The columns, the calculated flag and
 * the loading and saving logic all come from AvgMeasureDAO, so this class only names the table and
 * makes the Avg4HourMeasure object that each row is loaded into.
 */
package com.pelrodex.meteo.db.dao;

import android.content.Context;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Avg4HourMeasure;
import com.pelrodex.meteo.db.model.Measure;

/**
 * DAO for the 4-hour average measures
 */
public final class Avg4HourMeasureDAO extends AvgMeasureDAO {

	public static final String TABLE_NAME = "avg_4hour_measure";
	private static Avg4HourMeasureDAO selfSingleton;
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
	public static synchronized Avg4HourMeasureDAO getInstance(final Context context) {

		// The dbMetadata handle is fetched from the context only when the instance is first
		// created. The synchronized modifier keeps two threads from both seeing null here.
		if (selfSingleton == null) {
			selfSingleton = new Avg4HourMeasureDAO();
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
		return new Avg4HourMeasure(station);
	}

}
