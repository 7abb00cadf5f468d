/*
 * Exercises the network side against a local test server from TestSupport: BVUConnector's
 * semicolon-separated export parsing, its alarm calls and their failure handling, and
 * DataLoader.refresh, which downloads a station's history in windows and stores it through the
 * MetaDAOHolder. Each test starts with a fresh database and a "BVUPrefs" preference file whose
 * token is "device-1". The connector reads this file, and the server address that the refusal test
 * rewrites is stored in it too. Every test keeps its running server in the field so tearDown can
 * stop it, and a test that stops the server itself clears the field.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.connector.ConnectionException;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Alarm;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.AvgYearMeasure;
import com.pelrodex.meteo.db.model.Channels;
import com.pelrodex.meteo.db.model.Avg2HourMeasure;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
	/**
	 * One hour in milliseconds, used to place export rows an hour or two around the current time.
	 */
	private static final long H = 3_600_000L;
	private Object server;
	private SharedPreferences prefs;
	private MetaDAOHolder mdh;

	@Before
	public void setUp() throws Exception {
		mdh = TestSupport.freshDatabase();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BVUPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("token", "device-1").commit();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer(server);
	}

	/**
	 * Inserts station 4217 with its loaded-to time equal to its start, so nothing counts as
	 * downloaded yet. It also gives the station channel "1" for every quantity.
	 */
	private Station station(long start) {
		Station station = new Station();
		station.setId(4217L);
		station.setStartTime(start);
		station.setLoadedTo(start);
		mdh.stationDAO.insert(station);
		Channels channels = new Channels();
		List<String> one = Arrays.asList("1");
		channels.setHumidity(one);
		channels.setPressure(one);
		channels.setRain(one);
		channels.setTemperature(one);
		channels.setUv(one);
		channels.setWind(one);
		mdh.channelsDAO.insert(station, channels);
		return station;
	}

	@Test
	public void exportGivesTheMeasureClassOfEachKindWithEmptyFieldsAsNull() throws Exception {
		long now = System.currentTimeMillis();
		// Each row is the channel, then a time in milliseconds, then the readings. An empty field,
		// such as the first row's pressure, must come back as null rather than zero. The row on
		// channel "X" is dated an hour ahead.
		server = TestSupport.startServer("1;" + (now - H) + ";55;;1.5;12.5;;180;7;4", "X;" + (now + H) + ";60;1010;;9;;;;3");
		Station station = new Station();
		station.setId(4217L);
		// The station is built but never inserted, so the export works from the object alone.
		// Every returned measure must point back to this same instance.
		List<Measure> measures = new BVUConnector(prefs).fillMeasurementsByExport(station, new Date(now - 2 * H), new Date(now + 2 * H));

		RegularMeasure regular = null;
		Measure forecast = null;
		int days = 0;
		// One export yields several measure classes at once: regular readings plus day, two-hour
		// and year aggregates. The loop picks out the ones checked below by class and channel.
		for (Measure m : measures) {
			assertSame(station, m.getStation());
			if (m instanceof RegularMeasure && "1".equals(m.getChannel())) regular = (RegularMeasure) m;
			if ("X".equals(m.getChannel())) forecast = m;
			if (m instanceof AvgDayMeasure) days++;
		}
		assertEquals(55f, regular.getHumidity(), 0f);
		assertNull(regular.getPressure());
		assertNull(regular.getUv());
		assertEquals(12.5f, regular.getTemperature(), 0f);
		assertTrue(forecast instanceof RegularMeasure);
		assertEquals(9f, forecast.getTemperature(), 0f);
		// The two rows together produce only one AvgDayMeasure.
		assertEquals(1, days);
		// The first row's 1.5 rain reaches a two-hour aggregate, and its 12.5 temperature becomes
		// the year maximum.
		assertTrue(measures.stream().anyMatch(m -> m instanceof Avg2HourMeasure && m.getRainFall() == 1.5f));
		AvgYearMeasure year = (AvgYearMeasure) measures.stream().filter(m -> m instanceof AvgYearMeasure).findFirst().get();
		assertEquals(12.5f, year.getMaxTemperature(), 0f);
	}

	@Test
	public void refusedConnectionsAndOtherStatusesFail() throws Exception {
		// Starting a server and stopping it at once leaves an address where connections are
		// refused.
		server = TestSupport.startServer();
		TestSupport.stopServer(server);
		BVUConnector connector = new BVUConnector(prefs);
		try {
			connector.getAlarms("device-1");
			fail();
		} catch (ConnectionException expected) {
		}
		// addAlarm reports the same failure by returning false instead of throwing.
		assertFalse(connector.addAlarm(new Alarm()));

		server = TestSupport.startServer();
		// Appending a path the server does not serve makes the export get a non-success status,
		// which must also end in ConnectionException.
		prefs.edit().putString(BVUConnector.SERVER, prefs.getString(BVUConnector.SERVER, null) + "missing/").commit();
		try {
			connector.fillMeasurementsByExport(station(0), new Date(0), new Date(1));
			fail();
		} catch (ConnectionException expected) {
		}
	}

	@Test
	public void alarmsRoundTripThroughAddListUpdateAndRemove() throws Exception {
		server = TestSupport.startServer();
		BVUConnector connector = new BVUConnector(prefs);
		// Alarms are filtered by device id, so the second alarm, on "device-2", must not appear in
		// the "device-1" list.
		assertTrue(connector.getAlarms("device-1").isEmpty());
		Alarm a = new Alarm();
		a.setDeviceId("device-1");
		a.setName("Frost");
		a.setStationId(4217);
		a.setChannel("1");
		a.setType(Alarm.Type.TEMPERATURE.getId());
		a.setPeriod(Alarm.Period.HOUR.getId());
		a.setValueType(Alarm.ValueType.MIN.getId());
		a.setFunction(Alarm.Functions.BELOW.getId());
		a.setValue1(-2f);
		a.setUnit(1);
		assertTrue(connector.addAlarm(a));
		Alarm other = new Alarm();
		other.setDeviceId("device-2");
		assertTrue(connector.addAlarm(other));

		List<Alarm> alarms = connector.getAlarms("device-1");
		assertEquals(1, alarms.size());
		Alarm stored = alarms.get(0);
		assertEquals("Frost", stored.getName());
		assertEquals(-2f, stored.getValue1(), 0f);
		assertEquals(Alarm.Period.HOUR.getId(), stored.getPeriod());

		stored.setName("Ice");
		assertTrue(connector.updateAlarm(stored));
		assertEquals("Ice", connector.getAlarms("device-1").get(0).getName());
		Alarm unknown = connector.getAlarms("device-1").get(0);
		// A copy carrying an id the server does not know makes updateAlarm return false, and no
		// new alarm appears; the list is empty after the removal below.
		unknown.setId(999);
		assertFalse(connector.updateAlarm(unknown));

		assertTrue(connector.removeAlarms(Arrays.asList(stored)));
		assertTrue(connector.getAlarms("device-1").isEmpty());
		// Removing device-1's alarm leaves the other device's alarm in place.
		assertEquals(1, connector.getAlarms("device-2").size());
	}

	@Test
	public void refreshStoresWindowsAndDayAveragesAndKeepsThemWhenTheServerGoesDown() throws Exception {
		long now = System.currentTimeMillis();
		String[] rows = TestSupport.hourlyRows(30);
		String[] all = Arrays.copyOf(rows, rows.length + 1);
		// The extra row's time is a negative 80-day offset. The loaded-to check below shows it is
		// read as now minus that span.
		all[rows.length] = "1;-" + 80 * 24 * H + ";40;1000;;5;;;;";
		server = TestSupport.startServer(all);
		// The station starts 90 days back, so the refresh takes more than one download window, and
		// the old row lands in the first one.
		station(now - 90 * 24 * H);
		final int[] downloads = { 0 };
		boolean ok = new DataLoader(prefs).refresh(new ProgressCallback() {
			@Override
			public void publishProgress(String msg, int progress) {
				// Stopping the server at the second "Downloading" message lets the first window
				// finish and makes the second fail, so refresh returns false.
				if (msg.contains("Downloading") && ++downloads[0] == 2) {
					try {
						TestSupport.stopServer(server);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}, 4217L, mdh);
		// The callback has already stopped this server, so it is not handed to tearDown again.
		server = null;
		assertFalse(ok);
		Station station = mdh.stationDAO.findById(4217L);
		// The first window's data survives the failure: loaded-to is within a minute of the old
		// row's time, and that single row is stored.
		assertTrue(Math.abs(station.getLoadedTo() - (now - 80 * 24 * H)) < 60000);
		assertEquals(1, mdh.regularMeasureDAO.load(station, "1", new Date(0), new Date(now + H), true).size());

		server = TestSupport.startServer(rows);
		assertTrue(new DataLoader(prefs).refresh(new ProgressCallback() {
			@Override
			public void publishProgress(String msg, int progress) {
			}
		}, 4217L, mdh));
		RegularMeasure newest = (RegularMeasure) mdh.regularMeasureDAO.findLast(station, "1");
		// The newest row carries averages filled in during the refresh. The row 29 hours older has
		// no average temperature.
		assertEquals(21.978f, newest.getAvgTemperature(), 0.01f);
		assertEquals(60f, newest.getAvgHumidity(), 0.01f);
		RegularMeasure oldest = (RegularMeasure) mdh.regularMeasureDAO.findByTime(station, "1",
				newest.getTime() - 29 * H);
		assertNull(oldest.getAvgTemperature());
		// Month aggregates are written as part of the same refresh.
		assertTrue(mdh.avgMonthMeasureDAO.findAll(station, "1").size() >= 1);

		// A station deleted while its window downloads ends the refresh quietly.
		assertTrue(new DataLoader(prefs).refresh(new ProgressCallback() {
			@Override
			public void publishProgress(String msg, int progress) {
				if (msg.contains("Downloading")) {
					mdh.stationDAO.delete(station);
				}
			}
		}, 4217L, mdh));
		assertFalse(mdh.stationDAO.exists(4217L));
	}
}
