/*
 * Runs the whole meteo screen under Robolectric, on a test server whose hourly rows are edited so
 * that rain falls at known times. It exercises the chart pager, touch and pinch handling, the
 * value blocks, the statistics table and the date controls. setUp builds the server rows, starts
 * the activity and keeps the pager. current finds the page on screen, and event builds touch
 * events with any number of pointers. The assertions read drawing records from TestSupport.draw
 * and views by id, so they check what the screen shows rather than internal state.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelrodex.meteo.chart.ChartPager;
import com.pelrodex.meteo.chart.ChartView;
import com.pelrodex.meteo.chart.StatisticsPager;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.MainChartType;
import com.pelrodex.meteo.db.model.MinMaxAvgSumType;
import com.pelrodex.meteo.db.model.ValueType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartUiTest {
	/**
	 * Handed back to TestSupport.tearDown.
	 */
	private Object server;
	private MetaDAOHolder mdh;
	private MeteoActivity activity;
	private ChartPager pager;
	/**
	 * The rainy midnight chosen in setUp, reused by the touch test to place its finger.
	 */
	private long midnight;

	@Before
	public void setUp() throws Exception {
		mdh = TestSupport.freshDatabase();
		// Thirty hourly rows plus two empty slots for the rows added after the loop.
		String[] rows = Arrays.copyOf(TestSupport.hourlyRows(30), 32);
		// Rain falls in the two hours after a midnight at least three hours old, and a little in
		// the newest hour.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -3);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis();
		// Only the hourly rows; slots 30 and 31 are still null at this point.
		for (int k = 0; k < 30; k++) {
			String[] f = rows[k].split(";");
			// Field 1 is the row's time in milliseconds, and field 4 is overwritten with its rain.
			long t = Long.parseLong(f[1]);
			// Rows in [midnight, midnight + 2 h) get 2.5 each, so that window holds 5. Row 0 gets
			// 0.5, the value the touch test first expects as the current rain.
			f[4] = t >= midnight && t < midnight + 7200000L ? "2.5" : k == 0 ? "0.5" : "0.0";
			rows[k] = String.join(";", f);
		}
		rows[30] = "X;+3600000;70;965;0;8;;90;;2";
		rows[31] = "X;+7200000;75;966;0;7;;90;;3";
		server = TestSupport.startServer(rows);
		activity = TestSupport.startMeteo();
		pager = (ChartPager) activity.findViewById(R.id.chartPager);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown(server);
	}

	/**
	 * The pager keeps neighbouring pages as children too, so the page on screen is the child whose
	 * adapter position equals the current item.
	 */
	private ChartView current() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ChartView v = (ChartView) pager.getChildAt(i);
			if (pager.getAdapter().getItemPosition(v) == pager.getCurrentItem()) {
				return v;
			}
		}
		throw new AssertionError("no current page");
	}

	/**
	 * Pointer i gets id i and the coordinates points[i]; with one point this makes a single-finger
	 * event.
	 */
	private static MotionEvent event(int action, float[][] points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Meta and button state are 0, precision is 1 on both axes, and device, edge flags, source
		// and flags are 0.
		return MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private boolean dropIs(int drawable) {
		// Checks which drawable resource the drop image was last created from.
		return shadowOf(((ImageView) activity.findViewById(R.id.drop1Image)).getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void pagesRunFromTheStationsStartToItsNewestDataAndEveryChartDraws() throws Exception {
		Station station = mdh.stationDAO.findById(4217L);
		// The pages span from the station's start to its forecast end, which lies beyond the
		// loaded data.
		assertEquals(Long.valueOf(station.getStartTime()), pager.getFrom());
		assertTrue(station.getForecastTo() > station.getLoadedTo());
		assertEquals(Long.valueOf(station.getForecastTo()), pager.getTo());
		assertEquals(Long.valueOf(302400000L), pager.getInterval());
		// Two pages, with the newest, index 1, shown first.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		ChartView chart = current();
		assertTrue(chart.isRegular());
		assertEquals(30, chart.getChartMeasures().getRegularMeasures(ValueType.TEMPERATURE).size());
		assertEquals(2, chart.getChartMeasures().getForecasts(ValueType.TEMPERATURE).size());
		for (MainChartType type : new MainChartType[] { MainChartType.TEMPERATURE, MainChartType.HUMIDITY,
				MainChartType.PRESSURE, MainChartType.UV, MainChartType.WIND }) {
			chart.setChartType(type);
			List<String> drawn = TestSupport.draw(chart);
			// draw records what the view drew; a chart counts as drawn if the record has a path or
			// a bitmap.
			assertTrue(type + " draws", drawn.contains("path") || drawn.contains("bitmap"));
			// The forecast line: thick and red on every chart that has one.
			assertTrue(type + " forecast", type == MainChartType.UV || drawn.contains("line ffff0000 5.0"));
		}
		// The wind blows from the east (90°): the rose plots it right of its centre, level with it.
		List<float[]> circles = new ArrayList<>();
		for (String d : TestSupport.draw(chart)) {
			if (d.startsWith("circle ")) {
				String[] xy = d.split(" ");
				circles.add(new float[] { Float.parseFloat(xy[1]), Float.parseFloat(xy[2]) });
			}
		}
		// The first circle drawn is taken as the rose's centre.
		float[] centre = circles.get(0);
		assertTrue(circles.stream().allMatch(c -> c[1] == centre[1]));
		assertTrue(circles.stream().anyMatch(c -> c[0] > centre[0]));
	}

	@Test
	@Config(qualifiers = "cs")
	public void touchingTheTimeAxisShowsThatMomentAndLiftingRestoresTheCurrentValues() throws Exception {
		assertEquals("0,5", TestSupport.text(activity, R.id.rainNumber));
		ChartView chart = current();
		TestSupport.draw(chart);
		// Two pixels above the bottom edge, where the time axis is.
		float y = chart.getHeight() - 2;
		// Half an hour after the midnight line, which is labelled.
		float x = chart.getWidth() - (chart.getTo().getTimeInMillis() - midnight - 1800000L) * chart.getWidth()
				/ (float) pager.getInterval();
		chart.onTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] { { x, y } }));
		assertEquals(View.GONE, activity.findViewById(R.id.tempNumber).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tempNumberSelected).getVisibility());
		assertNotEquals(" - ", TestSupport.text(activity, R.id.tempNumberSelected));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rainNumberSelected).getVisibility());
		// The drop turns red while a past moment is shown.
		assertTrue(dropIs(R.drawable.drop_filled_red));
		// The two 2.5 hours after midnight, taken together.
		assertEquals("5", TestSupport.text(activity, R.id.rainNumberSelected));

		chart.onTouchEvent(event(MotionEvent.ACTION_UP, new float[][] { { x, y } }));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tempNumber).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tempNumberSelected).getVisibility());
		assertTrue(dropIs(R.drawable.drop_filled));
	}

	@Test
	public void pinchingChangesTheRangeAndRebuildsThePages() throws Exception {
		ChartView chart = current();
		TestSupport.draw(chart);
		float y = chart.getHeight() / 3f;
		// The first finger goes down, then the second at pointer index 1, shifted into the action
		// as the platform requires.
		chart.onTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] { { 50, y } }));
		chart.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { 50, y }, { 250, y } }));
		// The fingers move from 200 pixels apart to 100, pinching together, which should widen the
		// range.
		chart.onTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][] { { 100, y }, { 200, y } }));
		chart.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { 100, y }, { 200, y } }));
		TestSupport.waitForScreen(activity);
		long interval = pager.getInterval();
		// The new interval is wider than the starting one, yet under twelve weeks.
		assertTrue(interval > 302400000L && interval < 12 * 7 * 24 * 3600000L);
		// The pages are rebuilt: the count is the range divided by the new interval, rounded up,
		// and the current page ends at the end of the range.
		assertEquals((int) Math.ceil((pager.getTo() - pager.getFrom()) / (double) interval), pager.getAdapter().getCount());
		assertEquals((long) pager.getTo(), current().getTo().getTimeInMillis());
		// Ranges too long for regular measures draw the day averages' min, avg and max lines.
		assertFalse(current().isRegular());
		assertTrue(current().getChartMeasures().getRegularMeasures(ValueType.TEMPERATURE).isEmpty());
		assertFalse(current().getChartMeasures().getAvgMinMaxMeasures(ValueType.TEMPERATURE).isEmpty());
		assertTrue(TestSupport.draw(current()).contains("path"));
	}

	@Test
	public void tappingValueBlocksSwitchesChartsAndStatistics() throws Exception {
		View statistics = activity.findViewById(R.id.statistics);
		// One tap on a block shows its chart, a second tap on the same block shows its statistics,
		// and a third goes back to the chart.
		activity.findViewById(R.id.humidLayout).performClick();
		assertEquals(MainChartType.HUMIDITY, pager.getType());
		assertEquals(View.VISIBLE, pager.getVisibility());
		activity.findViewById(R.id.humidLayout).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.VISIBLE, statistics.getVisibility());
		activity.findViewById(R.id.humidLayout).performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());

		StatisticsPager statisticsPager = (StatisticsPager) activity.findViewById(R.id.statisticsPager);
		// Rain opens statistics straight away, with sums and the min button hidden; another tap
		// goes back to the temperature chart.
		activity.findViewById(R.id.rainLayout).performClick();
		assertEquals(View.VISIBLE, statistics.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonMin).getVisibility());
		assertEquals(MinMaxAvgSumType.SUM, statisticsPager.getMinMaxAvgType());
		activity.findViewById(R.id.rainLayout).performClick();
		assertEquals(MainChartType.TEMPERATURE, pager.getType());
		assertEquals(View.GONE, statistics.getVisibility());
	}

	@Test
	public void statisticsTableShowsTheMonthsMinAvgAndMax() throws Exception {
		activity.findViewById(R.id.tempLayout).performClick();
		TestSupport.waitForScreen(activity);
		StatisticsPager statisticsPager = (StatisticsPager) activity.findViewById(R.id.statisticsPager);
		Station station = mdh.stationDAO.findById(4217L);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(station.getLoadedTo());
		// The stored month average is looked up at midnight on the 15th of the newest data's
		// month.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		com.pelrodex.meteo.db.model.AvgMonthMeasure month = (com.pelrodex.meteo.db.model.AvgMonthMeasure) mdh.avgMonthMeasureDAO
				.find(station, "1", c.getTime());
		// Formatted the way the table numbers are expected to look: at most one decimal and no
		// grouping.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(1);
		df.setGroupingUsed(false);

		View table = statisticsPager.getChildAt(0);
		List<String> drawn = TestSupport.draw(table);
		// The month names come from Constants.Months, and the year is shown as well.
		assertTrue(drawn.contains("Jan"));
		assertTrue(drawn.contains(Integer.toString(c.get(Calendar.YEAR))));
		assertTrue(drawn.toString(), drawn.contains(df.format(month.getTemperature())));

		// The min and max buttons switch the table to the month's minimum and maximum.
		activity.findViewById(R.id.buttonMin).performClick();
		TestSupport.waitForScreen(activity);
		assertEquals(MinMaxAvgSumType.MIN, statisticsPager.getMinMaxAvgType());
		assertTrue(TestSupport.draw(statisticsPager.getChildAt(0)).contains(df.format(month.getMinTemperature())));
		activity.findViewById(R.id.buttonMax).performClick();
		TestSupport.waitForScreen(activity);
		assertTrue(TestSupport.draw(statisticsPager.getChildAt(0)).contains(df.format(month.getMaxTemperature())));
	}

	@Test
	public void todayJumpsToTheNewestPageAndTheDatePickerToItsDay() throws Exception {
		pager.setCurrentItem(0);
		// Today goes back to the newest page.
		activity.findViewById(R.id.timeTodayButton).performClick();
		assertEquals(1, pager.getCurrentItem());

		activity.findViewById(R.id.timeIntervalButton).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The day on which the first page ends, one interval before to.
		Calendar day = Calendar.getInstance();
		// Checked to be more than a day after from, so its day falls within the first page's
		// reach.
		day.setTimeInMillis(pager.getTo() - pager.getInterval());
		assertTrue(day.getTimeInMillis() - 86400000L > pager.getFrom());
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Choosing that day moves to the first page without any toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(0, pager.getCurrentItem());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Called directly with no picker view. A day outside the pages' range is refused with a
		// toast, and months count from 0.
		activity.onDateSet(null, 2001, 0, 1);
		assertEquals("Invalid date", ShadowToast.getTextOfLatestToast());
	}
}
