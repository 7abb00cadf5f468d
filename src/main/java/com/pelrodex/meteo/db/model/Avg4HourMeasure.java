/*
 * AvgMeasure whose getMaxAllowedPause is 4*60*60*1000 = 14,400,000 ms, which is four hours.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class Avg4HourMeasure extends AvgMeasure {

	private static final long serialVersionUID = -1812766390822077691L;
 
	public Avg4HourMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {		
		return 4*60*60*1000;
	}
}
