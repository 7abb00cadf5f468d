/*
 * Loads a chart page's measures, forecasts and rain averages once, in the constructor, and gives
 * the chart per-type views of them. The constructor loads regular measures or day averages
 * according to the regular flag. It gives every loaded measure and forecast its x through getX,
 * and it picks the rain table from the axis step. The getters filter these shared objects again on
 * each call, and withValue sets each kept measure's next-missing flag for the asked type on the
 * measure itself. Lists for different types therefore share objects but not flags. Nothing is
 * reloaded, so a new range needs a new instance.
 */
package com.pelrodex.meteo;

import android.content.Context;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.AvgMinMaxMeasure;
import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.db.model.ValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The data of one chart page, loaded once: the channel's regular measures (or day averages when
 * the page is too long for them), the forecasts and the rain averages, oldest first, each with its
 * x on the page.
 */
public class ChartMeasures {

	/**
	 * Only these types get forecasts from getForecasts; UV and wind gust, for instance, come back
	 * empty even when a stored forecast holds them.
	 */
	private static final List<ValueType> FORECAST_TYPES = Arrays.asList(ValueType.HUMIDITY, ValueType.PRESSURE,
			ValueType.RAIN, ValueType.TEMPERATURE, ValueType.WIND_SPEED);

	/**
	 * Both lists start empty, so the getter for the kind that was not loaded returns an empty
	 * list.
	 */
	private List<RegularMeasure> regularMeasures = new ArrayList<RegularMeasure>();
	private List<AvgMinMaxMeasure> avgMinMaxMeasures = new ArrayList<AvgMinMaxMeasure>();
	private List<Forecast> forecasts;
	private List<? extends Measure> rainMeasures;

	@SuppressWarnings("unchecked")
	public ChartMeasures(Context context, Station station, String channel, float displayWidthInInches,
			int chartWidth, Date start, Date end, int smallLineHours, boolean regular) {
		MetaDAOHolder mdh = new MetaDAOHolder(context);
		long from = start.getTime();
		long to = end.getTime();
		if (regular) {
			regularMeasures = (List<RegularMeasure>) mdh.regularMeasureDAO.load(station, channel, start, end, true);
			setX(regularMeasures, from, to, chartWidth);
		} else {
			avgMinMaxMeasures = (List<AvgMinMaxMeasure>) mdh.avgDayMeasureDAO.load(station, channel, start, end, true);
			setX(avgMinMaxMeasures, from, to, chartWidth);
		}
		forecasts = mdh.forecastDAO.load(station, start, end, true);
		for (Forecast f : forecasts) {
			f.setX(getX(f.getTime(), from, to, chartWidth));
		}
		// Rain columns use the averages of the axis step.
		if (smallLineHours <= 2) {
			rainMeasures = mdh.avg2HourMeasureDAO.load(station, channel, start, end, true);
		} else if (smallLineHours <= 8) {
			rainMeasures = mdh.avg8HourMeasureDAO.load(station, channel, start, end, true);
		} else if (regular) {
			rainMeasures = mdh.avgDayMeasureDAO.load(station, channel, start, end, true);
		} else {
			rainMeasures = avgMinMaxMeasures;
		}
	}

	private static float getX(long time, long from, long to, int chartWidth) {
		// Maps [from, to] linearly onto [0, chartWidth]: with from T, to T+10 h and width 1000, a
		// measure at T+1 h gets 100. Times outside the range give x below 0 or above the width,
		// and from equal to to divides by zero in float arithmetic, giving infinity or NaN.
		return (float) (time - from) / (to - from) * chartWidth;
	}

	private static void setX(List<? extends Measure> measures, long from, long to, int chartWidth) {
		for (Measure m : measures) {
			m.setX(getX(m.getTime(), from, to, chartWidth));
		}
	}

	/**
	 * Keeps the measures that have a value of the type, and marks the ones after which the next
	 * one is further away than the measure's allowed pause.
	 */
	private static <T extends Measure> List<T> withValue(List<T> measures, ValueType valueType) {
		List<T> result = new ArrayList<T>();
		for (T m : measures) {
			if (m.getValue(valueType, false) != null) {
				result.add(m);
			}
		}
		for (int i = 0; i < result.size(); i++) {
			T m = result.get(i);
			// The last kept measure is never marked, and gaps are measured only between measures
			// that both have the value, so a measure without it does not bridge a gap.
			m.setNextMissing(valueType, i + 1 < result.size()
					&& result.get(i + 1).getTime() - m.getTime() > m.getMaxAllowedPause());
		}
		return result;
	}

	public List<RegularMeasure> getRegularMeasures(ValueType valueType) {
		return withValue(regularMeasures, valueType);
	}

	public List<AvgMinMaxMeasure> getAvgMinMaxMeasures(ValueType valueType) {
		return withValue(avgMinMaxMeasures, valueType);
	}

	public List<Forecast> getForecasts(ValueType valueType) {
		List<Forecast> result = new ArrayList<Forecast>();
		if (FORECAST_TYPES.contains(valueType)) {
			for (Forecast f : forecasts) {
				if (f.getValue(valueType, false) != null) {
					result.add(f);
				}
			}
		}
		return result;
	}

	/**
	 * The rain from from (inclusive) to to (exclusive).
	 */
	public Float getPrecipitation(long from, long to) {
		float sum = 0;
		// An empty list, or one without rain, sums to 0, so the result is never null.
		for (Measure m : rainMeasures) {
			if (m.getTime() >= from && m.getTime() < to && m.getRainFall() != null) {
				sum += m.getRainFall();
			}
		}
		return sum;
	}
}
