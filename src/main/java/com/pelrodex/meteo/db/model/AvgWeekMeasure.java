/*
 * A min/max/average measure whose only change is a maximum allowed pause of 168 hours (7 days), in
 * milliseconds.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class AvgWeekMeasure extends AvgMinMaxMeasure {

	private static final long serialVersionUID = 3646968092902831815L;

	public AvgWeekMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {
		// The product, 604,800,000, fits in an int, so plain int literals work here.
		return 60 * 60 * 1000 * 168;
	}

}
