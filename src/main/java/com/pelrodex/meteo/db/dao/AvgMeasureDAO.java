/*
 * Adds a calculated flag to the measure tables of its subclasses. It extends the inherited column
 * list and table layout with one INTEGER column, writes the flag as 1 or 0, and reads it back as a
 * boolean when a row is loaded.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.model.AvgMeasure;
import com.pelrodex.meteo.db.model.Measure;

import java.util.Arrays;

public abstract class AvgMeasureDAO extends MeasureDAO {

	public static final String COLUMN_CALCULATED = "calculated";

	/**
	 * Hides MeasureDAO.ALL_COLUMNS rather than replacing it. The static block copies the parent's
	 * names and appends calculated as the last entry.
	 */
	protected static String[] ALL_COLUMNS;

	static {
		ALL_COLUMNS = Arrays.copyOf(MeasureDAO.ALL_COLUMNS, MeasureDAO.ALL_COLUMNS.length + 1);
		ALL_COLUMNS[ALL_COLUMNS.length - 1] = COLUMN_CALCULATED;
	}

	protected static final String CREATE_TABLE_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n"
			+ "channel TEXT, \n"
			+ "time TEXT, \n"
			+ "humidity REAL, \n"
			+ "pressure REAL, \n"
			+ "rainfall REAL, \n"
			+ "temperature REAL, \n"
			+ "uv REAL, \n"
			+ "wind_angle REAL, \n"
			+ "wind_gust REAL, \n"
			+ "wind_speed REAL,  \n" + COLUMN_CALCULATED + " INTEGER ";

	/**
	 * Static fields are not overridden, so this override is what hands the extended list to
	 * callers.
	 */
	@Override
	public String[] getAllColumns() {
		return ALL_COLUMNS;
	}

	/**
	 * Set the values for saving into the db
	 * 
	 * @param measure
	 *            the measure
	 * @return ContentValues
	 */
	@Override
	protected ContentValues setValues(final Measure measure) {

		final ContentValues values = super.setValues(measure);

		/* AvgMeasure */
		final AvgMeasure avgMeasure = (AvgMeasure) measure;
		values.put(COLUMN_CALCULATED, avgMeasure.getCalculated() ? "1" : "0");

		return values;
	}

	@Override
	protected Measure load(final Cursor cursor, final Station station) {

		final AvgMeasure avgMeasure = (AvgMeasure) super.load(cursor, station);
		// Only a stored 1 counts as true; any other integer reads as false.
		avgMeasure.setCalculated(cursor.getInt(cursor.getColumnIndex(COLUMN_CALCULATED)) == 1);

		return avgMeasure;
	}

}
