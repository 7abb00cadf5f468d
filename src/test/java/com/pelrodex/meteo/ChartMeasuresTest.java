/*
 * Checks ChartMeasures against a fresh database filled by store, reading through the same public
 * getters that the chart uses. Each test builds its pages with page, a fixed 1000-pixel-wide chart
 * starting at T, so the expected x values are easy fractions of 1000. The tests cover the regular
 * branch with gaps and forecasts, the day-average branch, and which averages getPrecipitation sums
 * for a given axis step.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Avg2HourMeasure;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.AvgMinMaxMeasure;
import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.db.model.ValueType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartMeasuresTest {
	/**
	 * A fixed start in epoch milliseconds, so times and x values come out exact.
	 */
	private static final long T = 1_700_000_000_000L;
	/**
	 * One hour in milliseconds.
	 */
	private static final long H = 3_600_000L;
	private MetaDAOHolder mdh;
	private Station station;

	@Before
	public void setUp() throws Exception {
		mdh = TestSupport.freshDatabase();
		station = new Station();
		station.setId(4217L);
	}

	/**
	 * Picks the table by class. Anything that is neither regular nor 2-hour goes to the day table,
	 * so only AvgDayMeasure may reach the last branch.
	 */
	private <M extends Measure> M store(M m, long time, Float temperature, Float rain) {
		m.setChannel("1");
		m.setTime(time);
		m.setTemperature(temperature);
		m.setRainFall(rain);
		if (m instanceof RegularMeasure) {
			mdh.regularMeasureDAO.insert(m);
		} else if (m instanceof Avg2HourMeasure) {
			mdh.avg2HourMeasureDAO.insert(m);
		} else {
			mdh.avgDayMeasureDAO.insert(m);
		}
		return m;
	}

	/**
	 * A width of 1000 over hours × H, so on a ten-hour page one hour is exactly 100 pixels.
	 */
	private ChartMeasures page(long hours, int smallLineHours, boolean regular) {
		return new ChartMeasures(RuntimeEnvironment.getApplication(), station, "1", 2f, 1000, new Date(T),
				new Date(T + hours * H), smallLineHours, regular);
	}

	@Test
	public void regularListsKeepMeasuresWithTheValueOldestFirstWithTheirXAndGaps() {
		// Stored out of order and with one null temperature, to check sorting and filtering; the
		// measure at T+11 h lies outside the ten-hour page.
		store(new RegularMeasure(station), T + 5 * H, 15f, null);
		store(new RegularMeasure(station), T + H, 10f, null);
		store(new RegularMeasure(station), T + 2 * H, 12f, null);
		store(new RegularMeasure(station), T + 3 * H, null, null);
		store(new RegularMeasure(station), T + 11 * H, 1f, null);
		mdh.forecastDAO.insert(new Forecast(station, T + 8 * H, 50f, 1000f, 0f, 9f, 0f, 2f));

		ChartMeasures page = page(10, 1, true);
		List<RegularMeasure> temperatures = page.getRegularMeasures(ValueType.TEMPERATURE);
		assertEquals(3, temperatures.size());
		assertEquals(T + H, temperatures.get(0).getTime());
		// x = (T+1 h − T) / 10 h × 1000 = 100; the third kept measure, at T+5 h, gets 500.
		assertEquals(100f, temperatures.get(0).getX(), 0.01f);
		assertEquals(500f, temperatures.get(2).getX(), 0.01f);
		assertFalse(temperatures.get(0).getNextMissing(ValueType.TEMPERATURE));
		// The second kept measure, at T+2 h, is followed three hours later by T+5 h, which the
		// test expects to exceed the regular pause; the one-hour step from the first does not.
		assertTrue(temperatures.get(1).getNextMissing(ValueType.TEMPERATURE));
		// The last kept measure is never marked.
		assertFalse(temperatures.get(2).getNextMissing(ValueType.TEMPERATURE));
		assertTrue(page.getRegularMeasures(ValueType.UV).isEmpty());
		assertTrue(page.getAvgMinMaxMeasures(ValueType.TEMPERATURE).isEmpty());

		assertEquals(1, page.getForecasts(ValueType.TEMPERATURE).size());
		// 8 h of 10 h × 1000 = 800.
		assertEquals(800f, page.getForecasts(ValueType.TEMPERATURE).get(0).getX(), 0.01f);
		assertTrue(page.getForecasts(ValueType.UV).isEmpty());
		// UV and wind gust are outside the forecast types, so they come back empty whatever is
		// stored.
		assertTrue(page.getForecasts(ValueType.WIND_GUST).isEmpty());
	}

	@Test
	public void longPagesUseTheDayAveragesWithTheirGaps() {
		// A regular measure that a day page must ignore.
		store(new RegularMeasure(station), T + H, 10f, null);
		store(new AvgDayMeasure(station), T, 3f, null);
		store(new AvgDayMeasure(station), T + 24 * H, 4f, null);
		store(new AvgDayMeasure(station), T + 72 * H, 5f, null);

		// 96 hours with a 24-hour step and regular false loads the day averages.
		ChartMeasures page = page(96, 24, false);
		List<AvgMinMaxMeasure> days = page.getAvgMinMaxMeasures(ValueType.TEMPERATURE);
		assertEquals(3, days.size());
		assertTrue(page.getRegularMeasures(ValueType.TEMPERATURE).isEmpty());
		assertFalse(days.get(0).getNextMissing(ValueType.TEMPERATURE));
		// The 24 hours between the first two days stay within the day pause; the 48 hours to the
		// third count as a gap.
		assertTrue(days.get(1).getNextMissing(ValueType.TEMPERATURE));
	}

	@Test
	public void precipitationSumsTheAveragesOfTheAxisStepFromInclusiveToExclusive() {
		store(new Avg2HourMeasure(station), T, null, 1.5f);
		store(new Avg2HourMeasure(station), T + 2 * H, null, 2f);
		store(new Avg2HourMeasure(station), T + 4 * H, null, null);
		store(new AvgDayMeasure(station), T, null, 9f);

		// A 2-hour step reads the 2-hour averages: [T, T+2 h) takes only 1.5, [T, T+4 h) takes 1.5
		// + 2 = 3.5, and the null rain at T+4 h adds nothing.
		ChartMeasures hours = page(24, 2, true);
		assertEquals(1.5f, hours.getPrecipitation(T, T + 2 * H), 0f);
		assertEquals(3.5f, hours.getPrecipitation(T, T + 4 * H), 0f);
		assertEquals(0f, hours.getPrecipitation(T + 4 * H, T + 6 * H), 0f);
		// A 24-hour step on a day page reuses its day averages, so the 9 stored in the day table
		// is the whole sum.
		assertEquals(9f, page(24, 24, false).getPrecipitation(T, T + 24 * H), 0f);
	}
}
