/*
 * Extends the averaged-measure tables with a minimum and a maximum for humidity, pressure,
 * temperature, UV, wind gust and wind speed. The static block and CREATE_TABLE_COLUMNS each append
 * the twelve extra columns to the inherited lists. setValues adds the twelve values after the
 * inherited ones, and load restores them after the inherited fields, turning SQL NULL into null.
 * The casts need measures of type AvgMinMaxMeasure, which each concrete subclass's createVO
 * provides.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.model.AvgMinMaxMeasure;
import com.pelrodex.meteo.db.model.Measure;

import java.util.Arrays;

public abstract class AvgMinMaxMeasureDAO extends AvgMeasureDAO {

	public static final String COLUMN_MAX_HUMIDITY = "max_humidity";
	public static final String COLUMN_MAX_PRESSURE = "max_pressure";
	public static final String COLUMN_MAX_TEMPERATURE = "max_temperature";
	public static final String COLUMN_MAX_UV = "max_uv";
	public static final String COLUMN_MAX_WIND_GUST = "max_wind_gust";
	public static final String COLUMN_MAX_WIND_SPEED = "max_wind_speed";
	public static final String COLUMN_MIN_HUMIDITY = "min_humidity";
	public static final String COLUMN_MIN_PRESSURE = "min_pressure";
	public static final String COLUMN_MIN_TEMPERATURE = "min_temperature";
	public static final String COLUMN_MIN_UV = "min_uv";
	public static final String COLUMN_MIN_WIND_GUST = "min_wind_gust";
	public static final String COLUMN_MIN_WIND_SPEED = "min_wind_speed";

	/**
	 * Hides AvgMeasureDAO.ALL_COLUMNS. getAllColumns below returns this array in place of the
	 * parent's shorter one.
	 */
	protected static String[] ALL_COLUMNS;

	static {
		// Grows the parent's array by twelve slots and fills them from the end backwards. The
		// parent's columns come first, then min_wind_speed through max_humidity, which is the
		// reverse of the table definition. Order does not matter to load, which finds every column
		// by name. Adding a column means raising the 12 and adding one more assignment.
		ALL_COLUMNS = Arrays.copyOf(AvgMeasureDAO.ALL_COLUMNS,
				AvgMeasureDAO.ALL_COLUMNS.length + 12);

		ALL_COLUMNS[ALL_COLUMNS.length - 1] = COLUMN_MAX_HUMIDITY;
		ALL_COLUMNS[ALL_COLUMNS.length - 2] = COLUMN_MAX_PRESSURE;
		ALL_COLUMNS[ALL_COLUMNS.length - 3] = COLUMN_MAX_TEMPERATURE;
		ALL_COLUMNS[ALL_COLUMNS.length - 4] = COLUMN_MAX_UV;
		ALL_COLUMNS[ALL_COLUMNS.length - 5] = COLUMN_MAX_WIND_GUST;
		ALL_COLUMNS[ALL_COLUMNS.length - 6] = COLUMN_MAX_WIND_SPEED;

		ALL_COLUMNS[ALL_COLUMNS.length - 7] = COLUMN_MIN_HUMIDITY;
		ALL_COLUMNS[ALL_COLUMNS.length - 8] = COLUMN_MIN_PRESSURE;
		ALL_COLUMNS[ALL_COLUMNS.length - 9] = COLUMN_MIN_TEMPERATURE;
		ALL_COLUMNS[ALL_COLUMNS.length - 10] = COLUMN_MIN_UV;
		ALL_COLUMNS[ALL_COLUMNS.length - 11] = COLUMN_MIN_WIND_GUST;
		ALL_COLUMNS[ALL_COLUMNS.length - 12] = COLUMN_MIN_WIND_SPEED;
	}

	/**
	 * Builds on AvgMeasureDAO's layout, which ends in the calculated column, so the leading comma
	 * joins the two lists. The UV bounds are declared INTEGER and all other bounds REAL.
	 */
	protected static final String CREATE_TABLE_COLUMNS = AvgMeasureDAO.CREATE_TABLE_COLUMNS + ", \n"
			+ COLUMN_MAX_HUMIDITY
			+ " REAL, \n"
			+ COLUMN_MAX_PRESSURE
			+ " REAL, \n"
			+ COLUMN_MAX_TEMPERATURE
			+ " REAL, \n"
			+ COLUMN_MAX_UV
			+ " INTEGER, \n"
			+ COLUMN_MAX_WIND_GUST
			+ " REAL, \n"
			+ COLUMN_MAX_WIND_SPEED
			+ " REAL, \n"
			+ COLUMN_MIN_HUMIDITY
			+ " REAL, \n"
			+ COLUMN_MIN_PRESSURE
			+ " REAL, \n"
			+ COLUMN_MIN_TEMPERATURE
			+ " REAL, \n"
			+ COLUMN_MIN_UV
			+ " INTEGER, \n"
			+ COLUMN_MIN_WIND_GUST
			+ " REAL, \n"
			+ COLUMN_MIN_WIND_SPEED + " REAL ";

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

		// Starts from the inherited values, so the base columns and calculated are set before the
		// twelve bounds are added. The cast below requires the measure to be an AvgMinMaxMeasure.
		final ContentValues values = super.setValues(measure);

		/* AvgMinMaxMeasure */
		final AvgMinMaxMeasure avgMinMax = (AvgMinMaxMeasure) measure;

		values.put(COLUMN_MAX_HUMIDITY, avgMinMax.getMaxHumidity());
		values.put(COLUMN_MAX_PRESSURE, avgMinMax.getMaxPressure());
		values.put(COLUMN_MAX_TEMPERATURE, avgMinMax.getMaxTemperature());
		values.put(COLUMN_MAX_UV, avgMinMax.getMaxUv());
		values.put(COLUMN_MAX_WIND_GUST, avgMinMax.getMaxWindGust());
		values.put(COLUMN_MAX_WIND_SPEED, avgMinMax.getMaxWindSpeed());

		values.put(COLUMN_MIN_HUMIDITY, avgMinMax.getMinHumidity());
		values.put(COLUMN_MIN_PRESSURE, avgMinMax.getMinPressure());
		values.put(COLUMN_MIN_TEMPERATURE, avgMinMax.getMinTemperature());
		values.put(COLUMN_MIN_UV, avgMinMax.getMinUv());
		values.put(COLUMN_MIN_WIND_GUST, avgMinMax.getMinWindGust());
		values.put(COLUMN_MIN_WIND_SPEED, avgMinMax.getMinWindSpeed());

		return values;
	}

	/**
	 * Declared final, so every concrete DAO below uses this mapping unchanged. Each bound is
	 * checked with isNull first. The conditional mixes null with a float, so its type is Float,
	 * and a NULL column becomes null instead of 0.
	 */
	@Override
	protected final Measure load(final Cursor cursor, final Station station) {

		final AvgMinMaxMeasure avgMinMax = (AvgMinMaxMeasure) super.load(cursor, station);

		avgMinMax.setMinHumidity(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_HUMIDITY)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MIN_HUMIDITY)));
		avgMinMax.setMinPressure(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_PRESSURE)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MIN_PRESSURE)));
		avgMinMax
				.setMinTemperature(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_TEMPERATURE)) ? null
						: cursor.getFloat(cursor
								.getColumnIndex(COLUMN_MIN_TEMPERATURE)));
		// The UV bounds are read with getFloat like the others, so a value held in the INTEGER
		// column comes back as its float equivalent.
		avgMinMax.setMinUv(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_UV)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MIN_UV)));
		avgMinMax
				.setMinWindGust(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_WIND_GUST)) ? null
						: cursor.getFloat(cursor
								.getColumnIndex(COLUMN_MIN_WIND_GUST)));
		avgMinMax
				.setMinWindSpeed(cursor.isNull(cursor.getColumnIndex(COLUMN_MIN_WIND_SPEED)) ? null
						: cursor.getFloat(cursor
								.getColumnIndex(COLUMN_MIN_WIND_SPEED)));

		avgMinMax.setMaxHumidity(cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_HUMIDITY)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MAX_HUMIDITY)));
		avgMinMax.setMaxPressure(cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_PRESSURE)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MAX_PRESSURE)));
		avgMinMax
				.setMaxTemperature(cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_TEMPERATURE)) ? null
						: cursor.getFloat(cursor
								.getColumnIndex(COLUMN_MAX_TEMPERATURE)));
		avgMinMax.setMaxUv(cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_UV)) ? null
				: cursor.getFloat(cursor
						.getColumnIndex(COLUMN_MAX_UV)));
		avgMinMax
				.setMaxWindGust(cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_WIND_GUST)) ? null
						: cursor.getFloat(cursor
								.getColumnIndex(COLUMN_MAX_WIND_GUST)));
		// The same test is written the other way round here: a non-NULL column gives the float,
		// and a NULL one gives null.
		avgMinMax
				.setMaxWindSpeed(!cursor.isNull(cursor.getColumnIndex(COLUMN_MAX_WIND_SPEED)) ? cursor
						.getFloat(cursor
								.getColumnIndex(COLUMN_MAX_WIND_SPEED)) : null);

		return avgMinMax;
	}

}
