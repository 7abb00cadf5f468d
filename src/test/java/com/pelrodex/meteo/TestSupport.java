package com.pelrodex.meteo;

import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.dao.*;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shared by the tests: a fresh database for every test (the app keeps its helper and DAOs in
 * static fields).
 */
public final class TestSupport {

	private static final Class<?>[] SINGLETONS = { DbMetadata.class, MetaDAOHolder.class, StationDAO.class,
			ChannelsDAO.class, SettingsDAO.class, EnvironmentDAO.class, ForecastDAO.class, RegularMeasureDAO.class,
			Avg2HourMeasureDAO.class, Avg4HourMeasureDAO.class, Avg8HourMeasureDAO.class, AvgDayMeasureDAO.class,
			AvgWeekMeasureDAO.class, AvgMonthMeasureDAO.class, AvgYearMeasureDAO.class, MeasureDAO.class };

	private TestSupport() {
	}

	/** Forgets the database helper, the DAOs and the shared settings of an earlier test. */
	public static MetaDAOHolder freshDatabase() throws Exception {
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive() && !f.getType().isArray()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		return new MetaDAOHolder(RuntimeEnvironment.getApplication());
	}
}
