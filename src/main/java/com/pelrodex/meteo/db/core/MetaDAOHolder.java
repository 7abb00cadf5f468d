/*
 * Collects the DAO singletons in public fields, so callers reach any table through one object, and
 * keeps one Settings row in a static field for the whole process. Transactions spanning several
 * tables go through stationDAO. Settings are read lazily on the first getSettings call and read
 * again only by reloadSettings. Code that changes the settings row must therefore call
 * reloadSettings before other holders can see the change.
 */
package com.pelrodex.meteo.db.core;

import android.content.Context;

import com.pelrodex.meteo.db.dao.Avg2HourMeasureDAO;
import com.pelrodex.meteo.db.dao.Avg4HourMeasureDAO;
import com.pelrodex.meteo.db.dao.Avg8HourMeasureDAO;
import com.pelrodex.meteo.db.dao.AvgDayMeasureDAO;
import com.pelrodex.meteo.db.dao.AvgMonthMeasureDAO;
import com.pelrodex.meteo.db.dao.AvgWeekMeasureDAO;
import com.pelrodex.meteo.db.dao.AvgYearMeasureDAO;
import com.pelrodex.meteo.db.dao.ChannelsDAO;
import com.pelrodex.meteo.db.dao.ForecastDAO;
import com.pelrodex.meteo.db.dao.RegularMeasureDAO;
import com.pelrodex.meteo.db.dao.SettingsDAO;
import com.pelrodex.meteo.db.dao.StationDAO;
import com.pelrodex.meteo.db.model.Settings;

/**
 * Gives the screens and the loader every DAO of the BVUMeteo database. The settings row is read
 * once and shared by all holders until reloadSettings reads it again.
 */
public class MetaDAOHolder {
	/**
	 * Static, so every holder sees the same row; both methods guard it with the class lock.
	 */
	private static Settings settings;

	public StationDAO stationDAO;
	public ChannelsDAO channelsDAO;
	public SettingsDAO settingsDAO;
	public ForecastDAO forecastDAO;
	public RegularMeasureDAO regularMeasureDAO;
	public Avg2HourMeasureDAO avg2HourMeasureDAO;
	public Avg4HourMeasureDAO avg4HourMeasureDAO;
	public Avg8HourMeasureDAO avg8HourMeasureDAO;
	public AvgDayMeasureDAO avgDayMeasureDAO;
	public AvgWeekMeasureDAO avgWeekMeasureDAO;
	public AvgMonthMeasureDAO avgMonthMeasureDAO;
	public AvgYearMeasureDAO avgYearMeasureDAO;

	public MetaDAOHolder(Context context) {
		stationDAO = StationDAO.getInstance(context);
		channelsDAO = ChannelsDAO.getInstance(context);
		settingsDAO = SettingsDAO.getInstance(context);
		forecastDAO = ForecastDAO.getInstance(context);
		regularMeasureDAO = RegularMeasureDAO.getInstance(context);
		avg2HourMeasureDAO = Avg2HourMeasureDAO.getInstance(context);
		avg4HourMeasureDAO = Avg4HourMeasureDAO.getInstance(context);
		avg8HourMeasureDAO = Avg8HourMeasureDAO.getInstance(context);
		avgDayMeasureDAO = AvgDayMeasureDAO.getInstance(context);
		avgWeekMeasureDAO = AvgWeekMeasureDAO.getInstance(context);
		avgMonthMeasureDAO = AvgMonthMeasureDAO.getInstance(context);
		avgYearMeasureDAO = AvgYearMeasureDAO.getInstance(context);
	}

	public <T> T runInMetaTransaction(TransactionCallbackMetadata<T> callback) {
		return stationDAO.runInMetaTransaction(callback);
	}

	public Settings getSettings() {
		// Locks the class rather than this holder, because the field is shared by all holders.
		synchronized (MetaDAOHolder.class) {
			if (settings == null) {
				reloadSettings();
			}
			return settings;
		}
	}

	public void reloadSettings() {
		synchronized (MetaDAOHolder.class) {
			// Takes the first row; an empty settings list makes get(0) throw
			// IndexOutOfBoundsException.
			settings = settingsDAO.loadAll().get(0);
		}
	}
}
