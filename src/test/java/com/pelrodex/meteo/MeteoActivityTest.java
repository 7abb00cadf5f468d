/*
 * Drives MeteoActivity and the screens it opens against a test server serving thirty hourly rows
 * on channel "1". The tests cover first start, which creates station 4217 and downloads its
 * history, and the refresh button with its connection failure. They also cover cycling channels,
 * the station menu that reloads a year or opens settings, unit conversion after saving settings,
 * the admin taps and the back button. Each test starts with a fresh database. stored() counts the
 * stored channel "1" measures, which shows whether a download happened or data was cleared.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelrodex.meteo.chart.ChartPager;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MeteoActivityTest {
	private static final long DAY = 86400000L;
	private Object server;
	private MetaDAOHolder mdh;
	/**
	 * The newest of these rows shows as 10 degrees and 60 percent on the main screen in the tests
	 * below.
	 */
	private String[] rows = TestSupport.hourlyRows(30);

	@Before
	public void setUp() throws Exception {
		mdh = TestSupport.freshDatabase();
		server = TestSupport.startServer(rows);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown(server);
	}

	/**
	 * Looks the station up again on every call, because several actions replace the stored
	 * station. The range runs from epoch to a day ahead so that every row is counted.
	 */
	private int stored() {
		return mdh.regularMeasureDAO.load(mdh.stationDAO.findById(4217L), "1", new Date(0),
				new Date(System.currentTimeMillis() + DAY), true).size();
	}

	@Test
	public void firstStartCreatesStationDownloadsAndShowsNewestValues() throws Exception {
		MeteoActivity activity = TestSupport.startMeteo();

		assertNotNull(RuntimeEnvironment.getApplication()
				.getSharedPreferences(MeteoActivity.MY_PREFERENCES, Context.MODE_PRIVATE).getString(MeteoActivity.TOKEN, null));
		Station station = mdh.stationDAO.findById(4217L);
		assertEquals(Arrays.asList("1"), mdh.channelsDAO.load(station).getAll());
		// A new station starts five days back, and all thirty rows are stored.
		assertTrue(Math.abs(System.currentTimeMillis() - 5 * DAY - station.getStartTime()) < 60000);
		assertEquals(30, stored());
		assertEquals("10", TestSupport.text(activity, R.id.tempNumber));
		assertEquals("60", TestSupport.text(activity, R.id.humidNumber));
		assertEquals("°C", TestSupport.text(activity, R.id.tempUnit));
		assertEquals("2.5", TestSupport.text(activity, R.id.rainNumber));
		assertEquals("4", TestSupport.text(activity, R.id.windNumber));
		assertEquals("6", TestSupport.text(activity, R.id.windBlowNumber));
		assertEquals("3", TestSupport.text(activity, R.id.cloudNumber));
		// The pressure field holds two values split by " / ": 960 as served, then a four-digit
		// figure with an optional decimal.
		assertTrue(TestSupport.text(activity, R.id.pressNumber).matches("960 / 10\\d\\d(\\.\\d)?"));
		assertTrue(TestSupport.text(activity, R.id.timeIntervalButton).contains(" - "));
		assertEquals("Outside", ((Button) activity.findViewById(R.id.buttonChannel)).getText().toString());
	}

	@Test
	public void refreshButtonDownloadsAgainWithinTwentyMinutesAndReportsAConnectionProblem() throws Exception {
		MeteoActivity activity = TestSupport.startMeteo();
		TestSupport.stopServer(server);
		// The replacement server adds a row from a minute ago with temperature 7.5, which tells a
		// new download apart from the old data.
		String[] newer = Arrays.copyOf(rows, 31);
		newer[30] = "1;-60000;61;960;0;7.5;1;90;6;4";
		server = TestSupport.startServer(newer);

		// Starting another activity right away does not download again, so the count stays at
		// thirty; only the refresh button fetches the new row.
		Robolectric.buildActivity(MeteoActivity.class).setup();
		TestSupport.tearDown(null);
		assertEquals(30, stored());

		activity.findViewById(R.id.refreshButton).performClick();
		TestSupport.waitFor(() -> stored() == 31 && "7.5".equals(TestSupport.text(activity, R.id.tempNumber)));

		TestSupport.stopServer(server);
		server = null;
		// With the server gone, a refresh shows the "Connection problem" toast and leaves the
		// shown 7.5 in place.
		activity.findViewById(R.id.refreshButton).performClick();
		TestSupport.waitFor(() -> "Connection problem".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7.5", TestSupport.text(activity, R.id.tempNumber));
	}

	@Test
	public void channelButtonCyclesTheStationsChannels() throws Exception {
		// A station created beforehand gives the channel button the four channels named in the
		// checks below.
		MeteoActivity.createStation(mdh, 0, true, false);
		MeteoActivity activity = TestSupport.startMeteo();
		Button channel = (Button) activity.findViewById(R.id.buttonChannel);
		Station station = mdh.stationDAO.findById(4217L);

		// Each click moves to the next channel, stores it as primary and makes it the chart
		// pager's active channel. Channel "2" has no data, so the temperature shows " - ".
		channel.performClick();
		TestSupport.waitForScreen(activity);
		assertEquals("Inside", channel.getText().toString());
		assertEquals("2", mdh.channelsDAO.load(station).getPrimary());
		assertEquals("2", ((ChartPager) activity.findViewById(R.id.chartPager)).getActiveChannel());
		assertEquals(" - ", TestSupport.text(activity, R.id.tempNumber));
		// After the fourth channel the cycle wraps back to "Outside", to primary "1" and its
		// reading of 10.
		for (String name : new String[] { "Attic", "Greenhouse", "Outside" }) {
			channel.performClick();
			TestSupport.waitForScreen(activity);
			assertEquals(name, channel.getText().toString());
		}
		assertEquals("1", mdh.channelsDAO.load(station).getPrimary());
		assertEquals("10", TestSupport.text(activity, R.id.tempNumber));
	}

	@Test
	public void stationScreenReloadsTheLastYearAndOpensSettings() throws Exception {
		MeteoActivity activity = TestSupport.startMeteo();
		activity.findViewById(R.id.buttonStation).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RemoveChooseStationActivity.class.getName(), intent.getComponent().getClassName());
		RemoveChooseStationActivity stations = Robolectric.buildActivity(RemoveChooseStationActivity.class, intent).setup().get();
		ListView list = stations.getListView();
		// The station menu has four entries. Item 1 reloads the last year, and item 3 opens
		// settings.
		assertEquals(4, list.getAdapter().getCount());

		// Item 1 sets the start a year back and deletes the stored measures, then starts
		// MeteoActivity again, which downloads the thirty rows anew.
		list.performItemClick(null, 1, 1);
		Station station = mdh.stationDAO.findById(4217L);
		assertTrue(Math.abs(System.currentTimeMillis() - 365 * DAY - station.getStartTime()) < 60000);
		assertEquals(0, stored());
		intent = shadowOf(stations).getNextStartedActivity();
		assertEquals(MeteoActivity.class.getName(), intent.getComponent().getClassName());
		MeteoActivity reloaded = Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
		TestSupport.waitForScreen(reloaded);
		assertEquals(30, stored());
		assertEquals("10", TestSupport.text(reloaded, R.id.tempNumber));

		list.performItemClick(null, 3, 3);
		assertEquals(SettingsActivity.class.getName(), shadowOf(stations).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedSettingsConvertTheMainScreenAndQuickTapsReloadAsAdmin() throws Exception {
		TestSupport.startMeteo();
		// Spinner positions 1, 2 and 1 pick Fahrenheit, mmHg and kph, as the checks below confirm,
		// and the forecast combo is set to its first entry.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((Spinner) settings.findViewById(R.id.tempUnitsCombo)).setSelection(1);
		((Spinner) settings.findViewById(R.id.pressureUnitsCombo)).setSelection(2);
		((Spinner) settings.findViewById(R.id.windUnitsCombo)).setSelection(1);
		((Spinner) settings.findViewById(R.id.forecastCombo)).setSelection(0);
		settings.findViewById(R.id.saveSettingsBtn).performClick();

		// Saving starts MeteoActivity again, and it shows the same newest row in the new units: 10
		// °C as 50, 960 hPa as about 720 mmHg, and a wind of 4 as 14.4 kph.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		MeteoActivity converted = Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
		TestSupport.waitForScreen(converted);
		assertEquals("°F", TestSupport.text(converted, R.id.tempUnit));
		assertEquals("50", TestSupport.text(converted, R.id.tempNumber));
		assertEquals("mmHg", TestSupport.text(converted, R.id.pressUnit));
		assertTrue(TestSupport.text(converted, R.id.pressNumber).matches("720(\\.\\d)? / .*"));
		assertEquals("kph", TestSupport.text(converted, R.id.windUnit));
		assertEquals("14.4", TestSupport.text(converted, R.id.windNumber));

		// Six taps on the temperature unit label switch to admin mode, shown by a toast. This
		// recreates the station with a fixed start time, temperature channels "1" to "4" and no
		// stored measures.
		for (int i = 0; i < 6; i++) {
			settings.findViewById(R.id.tempUnitsText).performClick();
		}
		assertEquals("ADMIN !!!", ShadowToast.getTextOfLatestToast());
		Station station = mdh.stationDAO.findById(4217L);
		assertEquals(1448727161690L, station.getStartTime());
		assertEquals(Arrays.asList("1", "2", "3", "4"), mdh.channelsDAO.load(station).getTemperature());
		assertEquals(0, stored());
	}

	@Test
	public void backMovesTheAppToTheBackground() throws Exception {
		MeteoActivity activity = TestSupport.startMeteo();
		// Back sends the task to the background instead of finishing the activity.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(!activity.isFinishing());
	}
}
