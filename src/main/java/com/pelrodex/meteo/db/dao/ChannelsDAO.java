/*
 * Stores one row of channel lists per station in SQLite, keeping each of the six lists in a single
 * comma-joined TEXT column and splitting it back into a list on read. Every query goes through the
 * static dbMetadata that getInstance sets on its first call. storeChannels is the write path: it
 * finds the station's row and either updates it or inserts a new one. It then reloads the row and,
 * if no primary is stored, writes the first entry of getAll() with updatePrimary. update never
 * touches the primary column, so a primary stored once survives later channel updates.
 */
package com.pelrodex.meteo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrodex.meteo.connector.ChannelList;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.model.Channels;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public final class ChannelsDAO {

    private static ChannelsDAO selfSingleton;
    /**
     * Shared by every method; being static, it is set once by the first getInstance call.
     */
    private static DbMetadata dbMetadata;

    public static final String TABLE_NAME = "channels";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STATION_ID = "station_id";
    public static final String COLUMN_HUMIDITY = "humidity";
    public static final String COLUMN_PRESSURE = "pressure";
    public static final String COLUMN_RAIN = "rain";
    public static final String COLUMN_TEMPERATURE = "temperature";
    public static final String COLUMN_UV = "uv";
    public static final String COLUMN_WIND = "wind";
    public static final String COLUMN_PRIMARY = "prim";

    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_STATION_ID, COLUMN_HUMIDITY, COLUMN_PRESSURE, COLUMN_RAIN, COLUMN_TEMPERATURE, COLUMN_UV, COLUMN_WIND, COLUMN_PRIMARY};

    /**
     * Each channel column holds one list joined with commas, for example "c1,c2" for a two-element
     * list.
     */
    public static final String CREATE_TABLE =
            " CREATE TABLE " + TABLE_NAME + " ( \n" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                    COLUMN_STATION_ID + " INTEGER REFERENCES station, \n" +
                    COLUMN_HUMIDITY + " TEXT, \n" +
                    COLUMN_PRESSURE + " TEXT, \n" +
                    COLUMN_RAIN + " TEXT, \n" +
                    COLUMN_TEMPERATURE + " TEXT, \n" +
                    COLUMN_UV + " TEXT, \n" +
                    COLUMN_WIND + " TEXT, \n" +
                    COLUMN_PRIMARY + " TEXT, \n" +
                    "FOREIGN KEY(" + COLUMN_STATION_ID + ") REFERENCES station(id) \n" +
                    " ) ";

    public static final String DROP_TABLE =
            " DROP TABLE IF EXISTS " + TABLE_NAME;



    /**
     * Turns the current cursor row into Channels. StringUtils.split with a char separator treats a
     * run of commas as one separator and drops empty tokens, so "a,,b" becomes [a, b].
     * Arrays.asList wraps that array in a fixed-size list. The primary column is copied as a plain
     * string.
     */
    private final Channels load(final Cursor c) {
        final Channels vo = new Channels();
        vo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
        vo.setStationId(c.getInt(c.getColumnIndex(COLUMN_STATION_ID)));
        vo.setHumidity(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_HUMIDITY)), ',')));
        vo.setPressure(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_PRESSURE)), ',')));
        vo.setRain(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_RAIN)), ',')));
        vo.setTemperature(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_TEMPERATURE)), ',')));
        vo.setUv(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_UV)), ',')));
        vo.setWind(Arrays.asList(StringUtils.split(c.getString(c.getColumnIndex(COLUMN_WIND)), ',')));
        vo.setPrimary(c.getString(c.getColumnIndex(COLUMN_PRIMARY)));
        return vo;
    }

    /**
     * Compares the six channel lists of the station's row against the incoming list, in order.
     * List equality depends on order, so a reordered channel list counts as changed. The primary
     * channel is not compared. A station without a row is not the same.
     */
    public final boolean isSame(final Station station, final ChannelList channelList) {
        final Cursor c = dbMetadata.query(
                TABLE_NAME,
                ALL_COLUMNS,
                COLUMN_STATION_ID + " = ?",
                new String[] {Long.toString(station.getId())},
                null,
                null,
                null
        );

        try {
            if (!c.moveToFirst()) return false;
            // Only the first matching row is compared; any further rows for the same station are
            // ignored.
            final Channels l = load(c);
            // The stored side has been through join and split. An incoming list with an empty
            // entry, such as [a, ""], is stored as "a," and read back as [a], so it does not
            // compare equal.
            if (!l.getHumidity().equals(channelList.getChannels().getHumidity())) return false;
            if (!l.getPressure().equals(channelList.getChannels().getPressure())) return false;
            if (!l.getRain().equals(channelList.getChannels().getRain())) return false;
            if (!l.getTemperature().equals(channelList.getChannels().getTemperature())) return false;
            if (!l.getUv().equals(channelList.getChannels().getUv())) return false;
            if (!l.getWind().equals(channelList.getChannels().getWind())) return false;
            return true;
        } finally {
            // Runs on every return path, including the early false ones, so the cursor is
            // released.
            closeCursor(c);
        }
    }

    /**
     * Upserts the station's channel lists and then makes sure a primary channel is set. The
     * caller's object is changed: on the update path it takes the stored row's id and station id,
     * and on the insert path insert sets its id.
     */
    public void storeChannels(Station station, Channels incomeChannels) {
        final Channels existing = existInDB(station);
        if( existing != null) {
            // update selects the row by station_id. Copying the stored keys makes that WHERE
            // clause hit the existing row instead of whatever station id the incoming object
            // carried.
            incomeChannels.setId(existing.getId());
            incomeChannels.setStationId(existing.getStationId());
            update(incomeChannels);
        } else {
            // Only this path writes the incoming primary, since insert includes the primary column
            // and update does not.
            insert(station, incomeChannels);
        }
        // The row is reloaded so the primary check sees what the table holds, not the incoming
        // object, whose primary update ignored.
        final Channels stored = load(station);
        // isEmpty is true for both null and "", so either case gets a default primary here.
        if(StringUtils.isEmpty(stored.getPrimary())) {
            stored.setPrimary(stored.getAll().get(0));
            // updatePrimary matches on id, which the reloaded row supplies.
            updatePrimary(stored);
        }
    }

    /**
     * Returns the first row for the station, or null when it has none. This is the same query and
     * result as existInDB.
     */
    public final Channels load(final Station station) {
        final Cursor c = dbMetadata.query(
                TABLE_NAME,
                ALL_COLUMNS,
                COLUMN_STATION_ID + " = ?",
                new String[] {Long.toString(station.getId())},
                null,
                null,
                null
        );
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return load(c);
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Writes the six lists back as comma-joined strings, for example [t1, t2] as "t1,t2". The
     * WHERE clause uses station_id, so every row of that station changes and the id field of
     * channels is not used.
     */
    public final void update(final Channels channels) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_HUMIDITY, StringUtils.join(channels.getHumidity(), ','));
        values.put(COLUMN_PRESSURE, StringUtils.join(channels.getPressure(), ','));
        values.put(COLUMN_RAIN, StringUtils.join(channels.getRain(), ','));
        values.put(COLUMN_TEMPERATURE, StringUtils.join(channels.getTemperature(), ','));
        values.put(COLUMN_UV, StringUtils.join(channels.getUv(), ','));
        values.put(COLUMN_WIND, StringUtils.join(channels.getWind(), ','));
        // not include primary !!!!
        dbMetadata.update(
                TABLE_NAME,
                values,
                COLUMN_STATION_ID + " = ? ",  new String[] { Long.toString(channels.getStationId()) }
        );
    }

    /**
     * Writes only the primary column, matched on row id. The numeric id is concatenated into the
     * WHERE clause, so the selection-argument array is empty.
     */
    public final void updatePrimary(final Channels channels) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_PRIMARY, channels.getPrimary());
        dbMetadata.update(
                TABLE_NAME,
                values,
                COLUMN_ID + " = " + channels.getId(),  new String[] {  }
        );
    }

    public final void delete(final Station station) {
        dbMetadata.delete(
                TABLE_NAME,
                COLUMN_STATION_ID + " = ?",
                new String[] { Long.toString(station.getId()) }
        );
    }

    /**
     * Inserts a full row, primary included, and stores the row id returned by dbMetadata.insert
     * back into vo.
     */
    public final void insert(final Station station, final Channels vo) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_STATION_ID, station.getId());
        values.put(COLUMN_HUMIDITY, StringUtils.join(vo.getHumidity(), ','));
        values.put(COLUMN_PRESSURE, StringUtils.join(vo.getPressure(), ','));
        values.put(COLUMN_RAIN, StringUtils.join(vo.getRain(), ','));
        values.put(COLUMN_TEMPERATURE, StringUtils.join(vo.getTemperature(), ','));
        values.put(COLUMN_UV, StringUtils.join(vo.getUv(), ','));
        values.put(COLUMN_WIND, StringUtils.join(vo.getWind(), ','));
        values.put(COLUMN_PRIMARY, vo.getPrimary());
        vo.setId(dbMetadata.insert(TABLE_NAME, null, values));
    }

    /**
     * Returns the first row for the station, or null when there is none, exactly like
     * load(Station).
     */
    public final Channels existInDB(Station station) {
        final Cursor c = dbMetadata.query(
                TABLE_NAME,
                ALL_COLUMNS,
                COLUMN_STATION_ID + " = ?",
                new String[] {Long.toString(station.getId())},
                null,
                null,
                null
        );
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return load(c);
        } finally {
            closeCursor(c);
        }
    }

    private final void closeCursor(final Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Lazy, synchronized creation. The context is used only on the first call; later calls return
     * the same instance whatever context they pass.
     */
    public static synchronized ChannelsDAO getInstance(final Context context) {
        if (selfSingleton == null) {
            selfSingleton = new ChannelsDAO();
            dbMetadata = DbMetadata.getInstance(context);
        }
        return selfSingleton;
    }

    /**
     * The "1=1" clause matches every row, which empties the table.
     */
    public void deleteAll() {
        dbMetadata.delete(TABLE_NAME, "1=1", new String[] {});
    }


}
