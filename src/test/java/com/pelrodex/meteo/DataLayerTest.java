/*
 * Covers the database layer reached through MetaDAOHolder. It checks the measure DAOs with their
 * unique (time, channel) rows, their nearest and newest lookups, and their min/max queries for
 * charts. It also checks channel storage with a chosen primary, cached settings, meta
 * transactions, and the unit conversions of measures and alarms. Each test starts with a fresh
 * database holding station 4217, and the helpers build rows at times counted from the fixed
 * instant T. Only the freshness check depends on the clock.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrodex.meteo.connector.ChannelList;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.core.TransactionCallbackMetadata;
import com.pelrodex.meteo.db.core.TransactionStatus;
import com.pelrodex.meteo.db.dao.EnvironmentDAO;
import com.pelrodex.meteo.db.model.Alarm;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.AvgYearMeasure;
import com.pelrodex.meteo.db.model.ChartType;
import com.pelrodex.meteo.db.model.Channels;
import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.db.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Fixed base instant in milliseconds for the stored rows, so time queries give the same answer
	 * whenever the test runs.
	 */
	private static final long T = 1_700_000_000_000L;
	private static final long H = 3_600_000L;
	private MetaDAOHolder mdh;
	private Station station;

	@Before
	public void setUp() throws Exception {
		mdh = TestSupport.freshDatabase();
		station = new Station();
		station.setId(4217L);
		mdh.stationDAO.insert(station);
	}

	/**
	 * Builds a regular measure of the shared station without storing it. Pressure is always 1000,
	 * and any reading not passed in stays null.
	 */
	private RegularMeasure regular(String channel, long time, Float temperature, Float humidity) {
		RegularMeasure m = new RegularMeasure(station);
		m.setChannel(channel);
		m.setTime(time);
		m.setTemperature(temperature);
		m.setHumidity(humidity);
		m.setPressure(1000f);
		return m;
	}

	/**
	 * Builds a day aggregate whose humidity bounds are its temperature bounds plus 40, so the
	 * expected humidity min/max follow from the temperature figures.
	 */
	private AvgDayMeasure day(String channel, long time, float min, float max) {
		AvgDayMeasure d = new AvgDayMeasure(station);
		d.setChannel(channel);
		d.setTime(time);
		d.setMinTemperature(min);
		d.setMaxTemperature(max);
		d.setMinHumidity(min + 40);
		d.setMaxHumidity(max + 40);
		return d;
	}

	@Test
	public void schemaSeedsSettingsAndEnvironment() {
		// The schema seeds exactly one Settings row, defaulting to Celsius, hectopascals and the
		// HISTORY forecast, and it also seeds environment row 1.
		Settings s = mdh.settingsDAO.loadAll().get(0);
		assertEquals(1, mdh.settingsDAO.loadAll().size());
		assertEquals(Settings.TempUnit.CELSIUS.getId(), s.getTemperatureUnit());
		assertEquals(Settings.PressureUnit.HECTOPASCALS.getId(), s.getPressureUnit());
		assertEquals(Settings.Forecast.HISTORY.getId(), s.getForecast());
		assertEquals("Oregon", EnvironmentDAO.getInstance(RuntimeEnvironment.getApplication()).findById(1).getEnvironmentType());
	}

	@Test
	public void measureRoundTripKeepsNullsAndSaveUpdatesTheSameTimeAndChannel() {
		mdh.regularMeasureDAO.insert(regular("1", T, 20f, null));
		mdh.regularMeasureDAO.insert(regular("2", T, 5f, 50f));
		// save on an existing time and channel overwrites that row instead of adding one. Channel
		// "1" keeps a single row with the new 21 and 40, and the channel "2" row at the same time
		// stays separate.
		mdh.regularMeasureDAO.save(regular("1", T, 21f, 40f));
		assertEquals(1, mdh.regularMeasureDAO.load(station, "1", new Date(T - H), new Date(T + H), true).size());
		Measure m = mdh.regularMeasureDAO.findByTime(station, "1", T);
		assertEquals(21f, m.getTemperature(), 0f);
		assertEquals(40f, m.getHumidity(), 0f);
		// A reading that was never set reads back as null, not zero, and the loaded measure refers
		// to the very Station object passed in.
		assertNull(m.getUv());
		assertSame(station, m.getStation());
		try {
			// A plain insert on the same time and channel hits the unique index and throws.
			mdh.regularMeasureDAO.insert(regular("1", T, 1f, 1f));
			fail("the (time, channel) index is unique");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void lookupsByTimeFindNearestNewestAndLast() {
		mdh.regularMeasureDAO.insert(regular("1", T, 10f, 50f));
		mdh.regularMeasureDAO.insert(regular("1", T + 10 * 60000, 11f, 50f));
		// findBest returns the nearest row. From T+6 min, the row at T+10 min is 4 min away
		// against 6. From T+4 min, the row at T wins by 4 against 6.
		assertEquals(T + 10 * 60000, mdh.regularMeasureDAO.findBest(station, "1", new Date(T + 6 * 60000)).getTime());
		assertEquals(T, mdh.regularMeasureDAO.findBest(station, "1", new Date(T + 4 * 60000)).getTime());
		assertEquals(T + 10 * 60000, mdh.regularMeasureDAO.findLast(station, "1").getTime());
		// Channel "2" has no rows here, so findLast gives null.
		assertNull(mdh.regularMeasureDAO.findLast(station, "2"));
		// Both stored rows are far older than one minute, so findLastFresh finds nothing. A row
		// from a minute ago is found once the allowed age is 21 minutes.
		assertNull(mdh.regularMeasureDAO.findLastFresh(station, "1", 60000));
		RegularMeasure fresh = regular("1", System.currentTimeMillis() - 60000, 12f, 50f);
		mdh.regularMeasureDAO.insert(fresh);
		assertEquals(fresh.getTime(), mdh.regularMeasureDAO.findLastFresh(station, "1", 21 * 60000L).getTime());
	}

	@Test
	public void regularMinMaxTakesForecastsAndTheColdestDewPoint() {
		mdh.regularMeasureDAO.insert(regular("1", T, 10f, 50f));
		mdh.regularMeasureDAO.insert(regular("1", T + H, 20f, 60f));
		// The channel "2" reading of -30 lies outside the queried channel and must not pull the
		// minimum down.
		mdh.regularMeasureDAO.insert(regular("2", T + H, -30f, 60f));
		// The forecast two hours after T falls inside the range and supplies the maxima: 25
		// degrees and 90 percent.
		Forecast f = new Forecast(station, T + 2 * H, 90f, 1010f, 0f, 25f, 0f, 3f);
		mdh.forecastDAO.insert(f);
		Map<ChartType, Float[]> mm = mdh.regularMeasureDAO.findMinMax(station, "1", new Date(T), new Date(T + 3 * H));
		// The temperature minimum is the dew point of the 10 degree, 50 percent reading, which is
		// lower than any measured temperature.
		assertEquals(regular("1", T, 10f, 50f).getDewPoint(), mm.get(ChartType.TEMPERATURE)[0], 0.001f);
		assertEquals(25f, mm.get(ChartType.TEMPERATURE)[1], 0f);
		assertEquals(90f, mm.get(ChartType.HUMIDITY)[1], 0f);
	}

	@Test
	public void dayMinMaxCoversOnlyTheChannelsDaysInTheRange() {
		mdh.avgDayMeasureDAO.insert(day("1", T, 5f, 15f));
		mdh.avgDayMeasureDAO.insert(day("1", T + 24 * H, -2f, 9f));
		mdh.avgDayMeasureDAO.insert(day("1", T + 48 * H, -20f, 30f));
		mdh.avgDayMeasureDAO.insert(day("2", T + 24 * H, -40f, 40f));
		// The range T to T+24h takes channel "1"'s days at T and T+24h, giving temperature -2 to
		// 15 and humidity 38 to 55. The -20/30 day at T+48h and the channel "2" day fall outside.
		Map<ChartType, Float[]> mm = mdh.avgDayMeasureDAO.findMinMax(station, "1", new Date(T), new Date(T + 24 * H));
		assertEquals(-2f, mm.get(ChartType.AVG_TEMPERATURE)[0], 0f);
		assertEquals(15f, mm.get(ChartType.AVG_TEMPERATURE)[1], 0f);
		assertEquals(38f, mm.get(ChartType.AVG_HUMIDITY)[0], 0f);
		assertEquals(55f, mm.get(ChartType.AVG_HUMIDITY)[1], 0f);
		// The result holds five chart types in all.
		assertEquals(5, mm.size());
	}

	@Test
	public void minMaxColumnsRoundTripAndYearKeyIsShared() {
		mdh.avgDayMeasureDAO.insert(day("1", T, 5f, 15f));
		// The day aggregate's min and max columns read back as stored, and the unset maximum wind
		// speed comes back null.
		AvgDayMeasure d = (AvgDayMeasure) mdh.avgDayMeasureDAO.findByTime(station, "1", T);
		assertEquals(5f, d.getMinTemperature(), 0f);
		assertEquals(55f, d.getMaxHumidity(), 0f);
		assertNull(d.getMaxWindSpeed());
		// A year aggregate is keyed by station, channel and year. find with 2020 returns the row
		// create made, and 2021 finds nothing.
		AvgYearMeasure y = mdh.avgYearMeasureDAO.create(station, "1", 2020);
		assertEquals(y.getTime(), mdh.avgYearMeasureDAO.find(station, "1", 2020).getTime());
		assertNull(mdh.avgYearMeasureDAO.find(station, "1", 2021));
	}

	@Test
	public void storingChannelsKeepsTheChosenPrimary() {
		Channels c = new Channels();
		// Temperature and humidity list "2" before "1", yet the stored primary is "1" and getAll
		// returns the channels in ascending order.
		c.setHumidity(Arrays.asList("2", "1"));
		c.setPressure(Arrays.asList("1"));
		c.setRain(Arrays.asList("1"));
		c.setTemperature(Arrays.asList("2", "1"));
		c.setUv(Arrays.asList("1"));
		c.setWind(Arrays.asList("1"));
		// isSame compares the given list with what is stored, so it is false before storing and
		// true after.
		assertFalse(mdh.channelsDAO.isSame(station, new ChannelList(c)));
		mdh.channelsDAO.storeChannels(station, c);
		assertTrue(mdh.channelsDAO.isSame(station, new ChannelList(c)));
		Channels stored = mdh.channelsDAO.load(station);
		assertEquals("1", stored.getPrimary());
		assertEquals(Arrays.asList("1", "2"), stored.getAll());
		stored.setPrimary("2");
		mdh.channelsDAO.updatePrimary(stored);
		// Storing the same channels again keeps the primary chosen through updatePrimary.
		mdh.channelsDAO.storeChannels(station, c);
		assertEquals("2", mdh.channelsDAO.load(station).getPrimary());
	}

	@Test
	public void settingsAreSharedByHoldersUntilReloaded() {
		MetaDAOHolder other = new MetaDAOHolder(RuntimeEnvironment.getApplication());
		// A second holder gets the very same Settings object, so settings are cached across
		// holders.
		assertSame(mdh.getSettings(), other.getSettings());
		Settings s = mdh.settingsDAO.loadAll().get(0);
		s.setTemperatureUnit(Settings.TempUnit.FARENHAIT.getId());
		// Updating the row changes only the database. The cached object keeps Celsius until
		// reloadSettings replaces it for every holder.
		mdh.settingsDAO.update(s);
		assertEquals(Settings.TempUnit.CELSIUS.getId(), other.getSettings().getTemperatureUnit());
		mdh.reloadSettings();
		assertEquals(Settings.TempUnit.FARENHAIT.getId(), other.getSettings().getTemperatureUnit());
	}

	@Test
	public void transactionReturnsTheResultAndRollsBackOnError() {
		// runInMetaTransaction returns whatever the callback returns and commits the insert made
		// inside it.
		assertEquals("done", mdh.runInMetaTransaction(new TransactionCallbackMetadata<String>() {
			@Override
			public String doInTransaction(TransactionStatus status) {
				mdh.regularMeasureDAO.insert(regular("1", T, 1f, 1f));
				return "done";
			}
		}));
		try {
			// An exception from the callback propagates unchanged and undoes the insert made in
			// the same transaction, as the lookups below check.
			mdh.runInMetaTransaction(new TransactionCallbackMetadata<Object>() {
				@Override
				public Object doInTransaction(TransactionStatus status) {
					mdh.regularMeasureDAO.insert(regular("1", T + H, 1f, 1f));
					throw new IllegalStateException("fails");
				}
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		assertTrue(mdh.regularMeasureDAO.findByTime(station, "1", T) != null);
		assertNull(mdh.regularMeasureDAO.findByTime(station, "1", T + H));
	}

	@Test
	public void unitsConvertForDisplayAndAlarmsStoreTheirUnit() {
		Settings s = new Settings();
		s.setTemperatureUnit(Settings.TempUnit.FARENHAIT.getId());
		s.setPressureUnit(Settings.PressureUnit.MMHG.getId());
		s.setRainUnit(Settings.RainUnit.INCHH.getId());
		s.setWindUnit(Settings.WindUnit.KPH.getId());
		RegularMeasure m = regular("1", T, 20f, 50f);
		m.setPressure(1013.25f);
		m.setRainFall(25.4f);
		m.setWindSpeed(10f);
		// 20 °C gives 68 °F (20 × 9/5 + 32), 1013.25 hPa gives 760 mmHg, 25.4 mm gives 1 inch, and
		// a wind speed of 10 gives 36 kph, a factor of 3.6.
		assertEquals(68f, m.getTemperatureL(s), 0.01f);
		assertEquals(760f, m.getPressureL(s), 0.1f);
		assertEquals(1f, m.getRainFallL(s), 0.001f);
		assertEquals(36f, m.getWindSpeedL(s), 0.01f);

		Alarm a = new Alarm();
		// Alarm types are looked up by display name and periods by id, with id 2 being HOUR.
		a.setType(Alarm.Type.getType("Humidity").getId());
		assertEquals(Alarm.Type.HUMIDITY.getId(), a.getType());
		assertEquals(Alarm.Period.HOUR, Alarm.Period.getPeriod(2));
		a.setType(Alarm.Type.TEMPERATURE.getId());
		// The unit is set by its symbol. With °F, a value1 of 20 gives 68 from getValue1Unified,
		// the same conversion used for display.
		a.setUnit("°F");
		a.setValue1(20f);
		assertEquals(68f, a.getValue1Unified(), 0.01f);
		assertFalse(a.getUnitName().isEmpty());
	}
}
