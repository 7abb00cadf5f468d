/*
 * AvgMeasure for a Station whose getMaxAllowedPause is 7,200,000 ms, which is two hours.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class Avg2HourMeasure extends AvgMeasure {

	private static final long serialVersionUID = 6767427948112966296L;
 
	public Avg2HourMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {		
		return 7200000;
	}
}
