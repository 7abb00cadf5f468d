/*
 * Maps measure rows of one table between Android cursors and Measure objects, with the table name,
 * column list and value object chosen by a subclass through getTableName, getAllColumns and
 * createVO. Every lookup selects by channel plus time or id and runs through the static dbMetadata
 * handle shared by all subclasses. It turns each row into an object with load and closes its
 * cursor in a finally block. Writes go the other way through setValues, which subclasses extend
 * with their own columns. The station argument is never part of a query; it is only attached to
 * each loaded object.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Measure;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MeasureDAO {

    public static final String COLUMN_ID                = "id";
    public static final String COLUMN_CHANNEL           = "channel";
    public static final String COLUMN_TIME              = "time";

    // Measure
    public static final String COLUMN_HUMIDITY       = "humidity";
    public static final String COLUMN_PRESSURE       = "pressure";
    public static final String COLUMN_RAINFALL       = "rainfall";
    public static final String COLUMN_TEMPERATURE    = "temperature";
    public static final String COLUMN_UV             = "uv";
    public static final String COLUMN_WIND_ANGLE     = "wind_angle";
    public static final String COLUMN_WIND_GUST      = "wind_gust";
    public static final String COLUMN_WIND_SPEED     = "wind_speed";

    /**
     * Column definitions shared by every measure table. The text ends in a comma, so a subclass
     * must append at least one more column before closing the CREATE TABLE statement.
     */
    protected static final String CREATE_TABLE_COLUMNS = COLUMN_ID                   + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                                                         COLUMN_CHANNEL              + " TEXT, \n" +
                                                         COLUMN_TIME                 + " TEXT, \n" +
                                                         COLUMN_HUMIDITY             + " REAL, \n" +
                                                         COLUMN_PRESSURE             + " REAL, \n" +
                                                         COLUMN_RAINFALL             + " REAL, \n" +
                                                         COLUMN_TEMPERATURE          + " REAL, \n" +
                                                         COLUMN_UV                   + " REAL, \n" +
                                                         COLUMN_WIND_ANGLE           + " REAL, \n" +
                                                         COLUMN_WIND_GUST            + " REAL, \n" +
                                                         COLUMN_WIND_SPEED           + " REAL, ";

    /**
     * Projection for the base columns, in the order of the table definition. load looks each
     * column up by name, so any column it reads must be in the projection a query uses.
     */
    protected static final String[] ALL_COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_CHANNEL,
            COLUMN_TIME,
            COLUMN_HUMIDITY,
            COLUMN_PRESSURE,
            COLUMN_RAINFALL,
            COLUMN_TEMPERATURE,
            COLUMN_UV,
            COLUMN_WIND_ANGLE,
            COLUMN_WIND_GUST,
            COLUMN_WIND_SPEED
    };

    /**
     * Static, so one handle serves every subclass. It must be assigned before any query or write
     * here, as RegularMeasureDAO.getInstance does; otherwise these calls fail with a
     * NullPointerException.
     */
    protected static DbMetadata dbMetadata;

    public abstract String getTableName();
    /**
     * Subclasses with extra columns override this so the shared query methods fetch those columns
     * as well.
     */
    public String[] getAllColumns() {
        return ALL_COLUMNS;
    }
    public abstract Measure createVO(final Station station);

    /**
     * Builds the subclass's value object through createVO and fills the base fields by column
     * name. The station is taken from the argument, not from the row. Each sensor column becomes
     * null, not 0, when the stored value is NULL, so callers must check for missing readings.
     * Subclasses call this first and then read their own columns from the same cursor position.
     */
    protected Measure load(final Cursor cursor, final Station station) {
        final Measure arg = createVO(station);

        final int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        arg.setId(id);

        arg.setStation(station);

        final String channel = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL));
        arg.setChannel(channel);

        // Time is held as epoch milliseconds; the queries below compare it against Long.toString
        // values on the same scale.
        final long time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
        arg.setTime(time);

        final Float humidity = cursor.isNull(cursor.getColumnIndex(COLUMN_HUMIDITY))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_HUMIDITY));
        arg.setHumidity(humidity);

        final Float pressure = cursor.isNull(cursor.getColumnIndex(COLUMN_PRESSURE))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_PRESSURE));
        arg.setPressure(pressure);

        final Float rainfall = cursor.isNull(cursor.getColumnIndex(COLUMN_RAINFALL))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_RAINFALL));
        arg.setRainFall(rainfall);

        final Float temperature = cursor.isNull(cursor.getColumnIndex(COLUMN_TEMPERATURE))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_TEMPERATURE));
        arg.setTemperature(temperature);

        final Float uv = cursor.isNull(cursor.getColumnIndex(COLUMN_UV))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_UV));
        arg.setUv(uv);

        final Float windAngle = cursor.isNull(cursor.getColumnIndex(COLUMN_WIND_ANGLE))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_WIND_ANGLE));
        arg.setWindAngle(windAngle);

        final Float windGust = cursor.isNull(cursor.getColumnIndex(COLUMN_WIND_GUST))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_WIND_GUST));
        arg.setWindGust(windGust);

        final Float windSpeed = cursor.isNull(cursor.getColumnIndex(COLUMN_WIND_SPEED))
                ? null : cursor.getFloat(cursor.getColumnIndex(COLUMN_WIND_SPEED));
        arg.setWindSpeed(windSpeed);

        return arg;
    }

    /**
     * Matches on time and channel only, ignoring id and station, and reports true as soon as one
     * row exists.
     */
    final protected boolean existInDB(final Measure arg) {

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME     + " = ? " +
                "AND " +
                COLUMN_CHANNEL  + " = ? ",
                new String[]{
                        Long.toString(arg.getTime()),
                        arg.getChannel()
                },
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns every measure of the channel with start <= time <= end, both bounds inclusive,
     * sorted ascending or descending by time as asked; an empty range gives an empty list.
     * Example: start 1000 and end 2000 take the rows at 1000 and at 2000.
     */
    final public List<? extends Measure> load(final Station station, final String channel, final Date start, final Date end, final boolean ascendent) {


        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME + " >= ? "    +
                " AND " +
                COLUMN_TIME + " <= ? "    +
                " AND " +
                COLUMN_CHANNEL + " = ? ",
                new String[]{
                        Long.toString(start.getTime()),
                        Long.toString(end.getTime()),
                        channel
                },
                null, null, COLUMN_TIME + ( ascendent ? " ASC" : " DESC"));

        try {
            final List<Measure> lst = new ArrayList<>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {

                final Measure arg = load(cursor, station);

                lst.add(arg);
            }
            return lst;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Exact lookup by time and channel that returns the first match or null. save relies on it to
     * choose between update and insert.
     */
    final public Measure find(final Station station, final String channel, final Date time) {



        final String[] whereArgs = new String[] {
                Long.toString(time.getTime()),
                channel
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME + " = ? " +
                "AND " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs,
                null, null, null);

        try {
            if (cursor.moveToFirst()) {

                final Measure arg = load(cursor, station);
                return arg;
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the most recent measure of the channel that is not older than cacheLimitTime
     * milliseconds, or null if there is none.
     */
    public final Measure findLastFresh(final Station station, final String channel, final long cacheLimitTime) {

        // The threshold is now minus cacheLimitTime. Example: with cacheLimitTime 600000 and a
        // clock at 5000000, rows with time >= 4400000 qualify, and the descending order puts the
        // newest first.
        final String[] whereArgs = new String[] {
                Long.toString(System.currentTimeMillis() - cacheLimitTime),
                channel
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME + " >= ? " +
                "AND " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs,
                null, null,
                COLUMN_TIME + " DESC ");

        try {
            if (cursor.moveToFirst()) {

                final Measure arg = load(cursor, station);
                return arg;
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same lookup as find with a Date, but it takes raw epoch milliseconds; findLast uses it to
     * fetch the row holding the maximum time.
     */
    public final Measure findByTime(final Station station, final String channel, final long time) {

        final String[] whereArgs = new String[] {
                Long.toString(time),
                channel
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME + " = ? " +
                "AND " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs,
                null, null, null);

        try {
            if (cursor.moveToFirst()) {

                final Measure arg = load(cursor, station);
                return arg;
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the channel's rows whose time is strictly greater than the given time, in no
     * requested order; a row exactly at that time is excluded.
     */
    final public List<? extends Measure> findOlderThen(final Station station, final String channel, final long time) {

        final String[] whereArgs = new String[] {
                channel,
                Long.toString(time)
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_CHANNEL + " = ? " +
                "AND " +
                COLUMN_TIME    + " > ? ",
                whereArgs,
                null, null, null);

        try {
            final List<Measure> lst = new ArrayList<>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {

                final Measure arg = load(cursor, station);
                lst.add(arg);
            }
            return lst;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Filters on channel as well as id, so an id that belongs to another channel yields null.
     */
    final public Measure findById(final Station station, final long id, final String channel) {

        final String[] whereArgs = new String[] {
                Long.toString(id),
                channel
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_ID + " = ? " +
                "AND " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                final Measure arg = load(cursor, station);
                return arg;
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uses the same inclusive range as the list form of load, but always sorts oldest first.
     */
    public List<? extends Measure> find(final Station station, final String channel, final Date minTime, final Date maxTime) {



        final String[] whereArgs = new String[] {
                Long.toString(minTime.getTime()),
                Long.toString(maxTime.getTime()),
                channel
        };

        final Cursor cursor = dbMetadata.query(
                getTableName(),
                getAllColumns(),
                COLUMN_TIME    + " >= ? " +
                "AND " +
                COLUMN_TIME    + " <= ? " +
                "AND " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs,
                null, null, COLUMN_TIME + " ASC ");

        try {
            final List<Measure> lst = new ArrayList<>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
                final Measure arg = load(cursor, station);
                lst.add(arg);
            }
            return lst;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the measure of the channel whose time is the closest to the given time, looking at
     * the first measure after and the last measure before it.
     */
    public final Measure findBest(final Station station, final String channel, final Date time) {
        // First query: the earliest row at or after the given time, or null when the channel has
        // nothing that late.
        Measure fAfter;
        {
            final String[] whereArgs = new String[]{
                    Long.toString(time.getTime()),
                    channel
            };

            final Cursor cursor = dbMetadata.query(
                    getTableName(),
                    getAllColumns(),
                    COLUMN_TIME    + " >= ? " +
                    "AND " +
                    COLUMN_CHANNEL + " = ? ",
                    whereArgs,
                    null, null, COLUMN_TIME + " ASC ");

            try {
                if (cursor.moveToFirst()) {

                    final Measure arg = load(cursor, station);
                    fAfter = arg;
                } else {
                    fAfter = null;
                }
            } finally {
                closeCursor(cursor);
            }
        }

        // Second query: the latest row at or before the given time. A row exactly at that time is
        // found by both queries.
        Measure fBefore;
        {
            final String[] whereArgs = new String[]{
                    Long.toString(time.getTime()),
                    channel
            };

            final Cursor cursor = dbMetadata.query(
                    getTableName(),
                    getAllColumns(),
                    COLUMN_TIME    + " <= ? " +
                            "AND " +
                            COLUMN_CHANNEL + " = ? ",
                    whereArgs,
                    null, null, COLUMN_TIME + " DESC ");

            try {
                if (cursor.moveToFirst()) {

                    final Measure arg = load(cursor, station);
                    fBefore = arg;
                } else {
                    fBefore = null;
                }
            } finally {
                closeCursor(cursor);
            }
        }

        // When one side is missing the other is returned, which is null if the channel has no rows
        // at all.
        if (fBefore == null) {
            return fAfter;
        }
        if (fAfter == null) {
            return fBefore;
        }

        // The after measure is at or beyond the given time, so its difference is zero or negative,
        // and both differences are compared by absolute value. Example: time 1000, before at 900
        // and after at 1150 give 100 against 150, so before wins. On a tie the after measure is
        // returned.
        final long timeToForecastBefore = time.getTime() - fBefore.getTime();
        final long timeToForecastAfter  = time.getTime() - fAfter.getTime();

        return Math.abs(timeToForecastBefore) < Math.abs(timeToForecastAfter)
                ? fBefore
                : fAfter;
    }

    /**
     * Builds the column values for insert and update. The id column is left out, so insert gets a
     * fresh AUTOINCREMENT id and update never changes the key. Null sensor values are stored as
     * NULL.
     */
    protected ContentValues setValues(final Measure arg) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_CHANNEL,           arg.getChannel());
        values.put(COLUMN_TIME,              arg.getTime());

        values.put(COLUMN_HUMIDITY,          arg.getHumidity());
        values.put(COLUMN_PRESSURE,          arg.getPressure());
        values.put(COLUMN_RAINFALL,          arg.getRainFall());
        values.put(COLUMN_TEMPERATURE,       arg.getTemperature());
        values.put(COLUMN_UV,                arg.getUv());
        values.put(COLUMN_WIND_ANGLE,        arg.getWindAngle());
        values.put(COLUMN_WIND_GUST,         arg.getWindGust());
        values.put(COLUMN_WIND_SPEED,        arg.getWindSpeed());
        return values;
    }

    /**
     * Insert measure only if no value are present in DB or if the last value in DB is at least
     * 8 minutes older.
     */
    public boolean insertLastAfterPeriod(final Measure arg, final Station station) {
        // The last row is the one with the highest time for the channel. Example: last at 600000
        // ms and arg at 1079000 gives 479000, below 480000 (8 * 60 * 1000), so nothing is written.
        // An arg older than the last row gives a negative difference and is skipped too.
        final Measure lastInDB = findLast(station, arg.getChannel());

        if (lastInDB != null) {
            final long difference = arg.getTime() - lastInDB.getTime();
            if (difference < 8 * 60 * 1_000) {
                return false;
            }
        }
        insert(arg);
        return true;
    }

    /**
     * Writes all non-id columns to the row with arg's id. arg must already carry the id of an
     * existing row, or no row matches.
     */
    public final void update(final Measure arg) {
        final ContentValues values = setValues(arg);
        dbMetadata.update(
                getTableName(),
                values,
                COLUMN_ID + " = ?",
                new String[]{
                        Long.toString(arg.getId())
                });
    }

    /**
     * Stores the id returned by the insert back into arg, so a later update of the same object
     * targets the new row.
     */
    public void insert(final Measure arg) {
        final ContentValues values = setValues(arg);
        final long id = dbMetadata.insert(
                getTableName(),
                null,
                values);
        arg.setId(id);
    }

    /**
     * The always-true selection removes every row of this table.
     */
    public void deleteAll() {
        dbMetadata.delete(
                getTableName(),
                "1=1",
                new String[]{});
    }

    /**
     * Upserts by time and channel. An existing row at the same time keeps its id and is
     * overwritten; otherwise a new row is added.
     */
    public final void save(final Measure arg) {
        final Measure fore = find(arg.getStation(), arg.getChannel(), new Date(arg.getTime()));
        if (fore != null) {
            arg.setId(fore.getId());
            update(arg);
        } else {
            insert(arg);
        }
    }

    /**
     * Tolerates null so callers can close in a finally block without checking first.
     */
    protected static final void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Finds the newest measure in two steps: MAX(time) for the channel, then an exact fetch of
     * that time through findByTime.
     */
    public Measure findLast(final Station station, final String channel) {

        final String[] whereArgs = new String[]{
                channel
        };

        final Cursor cursor = dbMetadata.rawQuery(
                "SELECT MAX(" + COLUMN_TIME + ") " +
                "FROM " + getTableName() + " " +
                "WHERE " +
                COLUMN_CHANNEL + " = ? ",
                whereArgs);
        try {
            if (cursor.moveToFirst()) {
                // An aggregate over no rows still yields one row holding NULL, so this check, not
                // moveToFirst, detects an empty channel.
                if(!cursor.isNull(0)) {
                    return findByTime(station, channel, cursor.getLong(0));
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

}
