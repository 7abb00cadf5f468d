/*
 * Yearly average measure for a station, allowing up to 366 days between readings.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class AvgYearMeasure extends AvgMinMaxMeasure {

    public AvgYearMeasure(Station station) {
        super(station);
    }

    /** Serial version ID */
    private static final long serialVersionUID = -3842663857706058377L;

    @Override
    public long getMaxAllowedPause() {
        // Cast first so that 31,622,400,000 ms does not overflow int.
        return (long)366 * 24 * 3600 * 1000;
    }

}
