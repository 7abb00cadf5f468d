/*
 * Chart kinds, each flagged as regular or averaged: the five plain kinds are regular and the five
 * AVG_ kinds are not.
 */
package com.pelrodex.meteo.db.model;

import java.util.ArrayList;
import java.util.List;

public enum ChartType {

	TEMPERATURE(true),
	HUMIDITY(true),
	PRESSURE(true),
	UV(true),
	WIND(true),
	AVG_TEMPERATURE(false),
	AVG_HUMIDITY(false),
	AVG_PRESSURE(false),
	AVG_UV(false),
	AVG_WIND(false);
	
	
	private boolean regular;
	
	private ChartType(boolean regular) {
		this.regular = regular;
	}
	
	public boolean isRegular() {
		return regular;
	}

	/**
	 * Returns a new list on each call, in declaration order, holding exactly the entries flagged
	 * true.
	 */
	public static final List<ChartType> regularTypes() {
		List<ChartType> all = new ArrayList<ChartType>();
		all.add(TEMPERATURE);
		all.add(HUMIDITY);
		all.add(PRESSURE);
		all.add(UV);
		all.add(WIND);
		return all;
	}
	
	/**
	 * A new list on each call, holding exactly the five entries flagged false.
	 */
	public static final List<ChartType> avgTypes() {
		List<ChartType> all = new ArrayList<ChartType>();
		all.add(AVG_TEMPERATURE);
		all.add(AVG_HUMIDITY);
		all.add(AVG_PRESSURE);
		all.add(AVG_UV);
		all.add(AVG_WIND);
		return all;
	}
}
