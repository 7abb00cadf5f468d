/*
 * Top-level chart groups, used as keys when grouping ChartType kinds.
 */
package com.pelrodex.meteo.db.model;

public enum MainChartType {

	
	TEMPERATURE,
	HUMIDITY,
	PRESSURE,
	UV,
	WIND,
	RAIN,
	;
	
}
