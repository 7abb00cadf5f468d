/*
 * A min/max/average measure whose only change is a maximum allowed pause of 744 hours (31 days),
 * in milliseconds.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class AvgMonthMeasure extends AvgMinMaxMeasure {

	private static final long serialVersionUID = 1367173808071201892L;

	public AvgMonthMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {
		// The 60L literal makes the product long, because 2,678,400,000 exceeds the int range.
		return 60L * 60 * 1000 * 744;
	}

}
