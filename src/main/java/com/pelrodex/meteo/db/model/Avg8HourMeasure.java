/*
 * AvgMeasure whose getMaxAllowedPause is 8*60*60*1000 = 28,800,000 ms, which is eight hours.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class Avg8HourMeasure extends AvgMeasure {

	private static final long serialVersionUID = -4018472516497088610L;
 
	public Avg8HourMeasure(Station station) {
		super(station);
	}

	@Override
	public long getMaxAllowedPause() {		
		return 8*60*60*1000;
	}
}
