/*
 * AvgMinMaxMeasure whose getMaxAllowedPause is 24*60*60*1000 = 86,400,000 ms, which is one day.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class AvgDayMeasure extends AvgMinMaxMeasure {

	private static final long serialVersionUID = -3513672326389384649L;
 
	public AvgDayMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {		
		return 24*60*60*1000;
	}
}
