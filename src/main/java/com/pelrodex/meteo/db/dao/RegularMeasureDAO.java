/*
 * Binds MeasureDAO to the measure table and adds six average columns to the base ones. The create
 * statement, the projection, setValues and load are extended in step. It is reached through a
 * lazily built singleton whose first creation also sets the shared database handle used by every
 * inherited query. It also computes per-quantity minimum and maximum values across measures and
 * forecasts for a period, then replaces the temperature minimum with the dew point of the coldest
 * usable measure.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.ChartType;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class RegularMeasureDAO extends MeasureDAO {

    public static final String TABLE_NAME = "measure";

    // Regular Measure
    public static final String COLUMN_AVG_TEMPERATURE   = "avg_temperature";
    public static final String COLUMN_AVG_HUMIDITY  = "avg_humidity";
    public static final String COLUMN_AVG_PRESSURE      = "avg_pressure";
    public static final String COLUMN_AVG_UV            = "avg_uv";
    public static final String COLUMN_AVG_WIND_GUST     = "avg_wind_gust";
    public static final String COLUMN_AVG_WIND_SPEED    = "avg_wind_speed";

    /**
     * Appends to the base column text, which ends in a comma. The last column here has no comma
     * because CREATE_TABLE_STMT closes the parenthesis right after it.
     */
    protected static final String CREATE_TABLE_COLUMNS = MeasureDAO.CREATE_TABLE_COLUMNS + COLUMN_AVG_TEMPERATURE + " REAL, \n" +
                                                       COLUMN_AVG_HUMIDITY + " REAL, \n" +
                                                       COLUMN_AVG_PRESSURE + " REAL, \n" +
                                                       COLUMN_AVG_UV       + " REAL, \n" +
                                                       COLUMN_AVG_WIND_GUST        + " REAL, \n" +
                                                       COLUMN_AVG_WIND_SPEED       + " REAL ";

    public static final String CREATE_TABLE_STMT = " CREATE TABLE " + TABLE_NAME + " ( \n" +
                                                      CREATE_TABLE_COLUMNS + " \n" +
                                                      " ) ";

    public static final String DROP_TABLE = " DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Hides the base array. getAllColumns returns this one so the inherited queries also fetch the
     * average columns that load reads by name.
     */
    protected static String[] ALL_COLUMNS;
    static {

        // Copies the 11 base names and fills the 6 new slots from the end: the length is 17, so
        // the slots are indices 11 to 16.
        ALL_COLUMNS = Arrays.copyOf(MeasureDAO.ALL_COLUMNS, MeasureDAO.ALL_COLUMNS.length + 6);
        ALL_COLUMNS[ALL_COLUMNS.length - 6] = COLUMN_AVG_TEMPERATURE;
        ALL_COLUMNS[ALL_COLUMNS.length - 5] = COLUMN_AVG_HUMIDITY;
        ALL_COLUMNS[ALL_COLUMNS.length - 4] = COLUMN_AVG_PRESSURE;
        ALL_COLUMNS[ALL_COLUMNS.length - 3] = COLUMN_AVG_UV;
        ALL_COLUMNS[ALL_COLUMNS.length - 2] = COLUMN_AVG_WIND_GUST;
        ALL_COLUMNS[ALL_COLUMNS.length - 1] = COLUMN_AVG_WIND_SPEED;

    }

    private static RegularMeasureDAO selfSingleton;

    /**
     * Synchronized so two threads cannot create two instances. dbMetadata is assigned only on the
     * first creation, and because it is static in MeasureDAO it then serves every subclass.
     */
    public static synchronized RegularMeasureDAO getInstance(final Context context) {
        if (selfSingleton == null) {
            selfSingleton = new RegularMeasureDAO();
            dbMetadata = DbMetadata.getInstance(context);
        }
        return selfSingleton;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Without this override the shared query methods would project only the base columns, and
     * load's average lookups would find no such column in the cursor.
     */
    @Override
    public String[] getAllColumns() {
        return ALL_COLUMNS;
    }

    public String getDropTable() {
        return " DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * load casts the object built here to RegularMeasure, so this must keep returning that type.
     */
    @Override
    public Measure createVO(final Station station) {
        return new RegularMeasure(station);
    }

    @Override
    protected ContentValues setValues(final Measure arg) {
        final ContentValues values = super.setValues(arg);
        // Any Measure that is not a RegularMeasure fails here with a ClassCastException.
        final RegularMeasure detailledArg = (RegularMeasure) arg;
        values.put(COLUMN_AVG_TEMPERATURE,       detailledArg.getAvgTemperature());
        values.put(COLUMN_AVG_HUMIDITY,      detailledArg.getAvgHumidity());
        values.put(COLUMN_AVG_PRESSURE,      detailledArg.getAvgPressure());
        values.put(COLUMN_AVG_UV,            detailledArg.getAvgUv());
        values.put(COLUMN_AVG_WIND_GUST,     detailledArg.getAvgWindGust());
        values.put(COLUMN_AVG_WIND_SPEED,    detailledArg.getAvgWindSpeed());
        return values;
    }

    @Override
    protected final Measure load(final Cursor cursor, final Station station) {

        // The base load fills the shared fields from the same cursor row. The average columns
        // follow with the same NULL-to-null rule.
        final RegularMeasure arg = (RegularMeasure)super.load(cursor, station);

        final Float avgTemperature = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_TEMPERATURE))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_TEMPERATURE));
        arg.setAvgTemperature(avgTemperature);

        final Float avgHumidity = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_HUMIDITY))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_HUMIDITY));
        arg.setAvgHumidity(avgHumidity);

        final Float avgPressure = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_PRESSURE))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_PRESSURE));
        arg.setAvgPressure(avgPressure);

        final Float avgUv = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_UV))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_UV));
        arg.setAvgUv(avgUv);

        final Float avgWindGust = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_WIND_GUST))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_WIND_GUST));
        arg.setAvgWindGust(avgWindGust);

        final Float avgWindSpeed = cursor.isNull(cursor.getColumnIndex(COLUMN_AVG_WIND_SPEED))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_AVG_WIND_SPEED));
        arg.setAvgWindSpeed(avgWindSpeed);

        return arg;
    }

    /**
     * A public overload rather than an override, since the base method is final and takes a
     * Measure; it only opens access for RegularMeasure arguments.
     */
    final public boolean existInDB(final RegularMeasure measure) {
        return super.existInDB(measure);
    }

    /**
     * Returns, for each chart type, a two-element array holding the minimum then the maximum. The
     * inner query takes per-quantity bounds from the channel's measures and from the forecast
     * table, which it filters by time only and whose UV bounds are the literal 0. The outer query
     * then takes the min of the minima and the max of the maxima. Both time bounds are inclusive,
     * and the five arguments follow placeholder order.
     */
    final public Map<ChartType, Float[]> findMinMax(final Station station,
                                                    final String channel,
                                                    final Date start,
                                                    final Date end) {

        // Min and max over the measures of the channel and the forecasts of the period
        final Cursor cursor = dbMetadata.rawQuery(
                " SELECT min(min_humidity), max(max_humidity),          min(min_pressure), max(max_pressure),          min(min_temperature), max(max_temperature),          min(min_uv), max(max_uv),          min(min_wind_speed), max(max_wind_speed)  FROM (    SELECT min(humidity) as min_humidity, max(humidity) as max_humidity,          min(pressure) as min_pressure, max(pressure) as max_pressure,          min(temperature) as min_temperature, max(temperature) as max_temperature,          min(uv) as min_uv, max(uv) as max_uv,          min(wind_speed) as min_wind_speed, max(wind_speed) as max_wind_speed   FROM measure    WHERE 1=1    AND time >= ?    AND time <= ?    AND channel = ?    UNION    SELECT min(humidity), max(humidity),          min(pressure), max(pressure),          min(temperature), max(temperature),          0, 0,          min(wind_speed), max(wind_speed)    FROM forecast    WHERE 1=1    AND time >= ?    AND time <= ?  ) ",
                new String[]{
                        Long.toString(start.getTime()),
                        Long.toString(end.getTime()),
                        channel,
                        Long.toString(start.getTime()),
                        Long.toString(end.getTime())
                });

        final Map<ChartType, Float[]> mapRet = new HashMap<>();
        try {

            // All five keys are filled in either branch, so the temperature entry read below is
            // always present.
            if (cursor.moveToFirst()) {

                // Column pairs follow the outer SELECT order: 0-1 humidity, 2-3 pressure, 4-5
                // temperature, 6-7 uv, 8-9 wind speed.
                mapRet.put(ChartType.HUMIDITY,    new Float[]{cursor.getFloat(0), cursor.getFloat(1)});
                mapRet.put(ChartType.PRESSURE,       new Float[]{cursor.getFloat(2), cursor.getFloat(3)});
                mapRet.put(ChartType.TEMPERATURE,    new Float[]{cursor.getFloat(4), cursor.getFloat(5)});
                mapRet.put(ChartType.UV,             new Float[]{cursor.getFloat(6), cursor.getFloat(7)});
                mapRet.put(ChartType.WIND,           new Float[]{cursor.getFloat(8), cursor.getFloat(9)});
            }
            else {
                mapRet.put(ChartType.HUMIDITY,    new Float[]{null, null});
                mapRet.put(ChartType.PRESSURE,       new Float[]{null, null});
                mapRet.put(ChartType.TEMPERATURE,    new Float[]{null, null});
                mapRet.put(ChartType.UV,             new Float[]{null, null});
                mapRet.put(ChartType.WIND,           new Float[]{null, null});
            }
        } finally {
            closeCursor(cursor);
        }

        // The temperature lower bound is replaced by the dew point of the coldest measure in the
        // range when that measure has one; the maximum stays as computed.
        final Measure weatherForMinTemp = findWithMinTemp(station, channel, start, end);
        if (weatherForMinTemp != null && weatherForMinTemp.getDewPoint() != null) {
            mapRet.get(ChartType.TEMPERATURE)[0] = weatherForMinTemp.getDewPoint();
        }

        return mapRet;
    }

    /**
     * Returns the coldest measure of the channel in the inclusive range, skipping rows without
     * temperature or humidity, or null when no row qualifies. The ordering and LIMIT 0, 1 (offset
     * 0, one row) are carried inside the selection text, with the orderBy argument left null.
     */
    final public Measure findWithMinTemp(final Station station, final String channel, final Date start, final Date end) {

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME        + " >= ?  " +
                "AND " +
                COLUMN_TIME        + " <= ?  " +
                "AND " +
                COLUMN_CHANNEL     + " = ?  " +
                "AND " +
                COLUMN_TEMPERATURE + " IS NOT NULL  " +
                "AND " +
                COLUMN_HUMIDITY    + " IS NOT NULL  " +
                "ORDER BY " +
                COLUMN_TEMPERATURE + " ASC  " +
                "LIMIT 0, 1 ",
                new String[]{
                        Long.toString(start.getTime()),
                        Long.toString(end.getTime()),
                        channel
                },
                null, null, null);

        try {
            if (cursor.moveToFirst()) {

                return load(cursor, station);
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }
}
