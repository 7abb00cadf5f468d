/*
 * Shared access to a timestamped reading's values by ValueType, either raw or converted through
 * Settings, plus an x coordinate.
 */
package com.pelrodex.meteo.db.model;

public interface GetValue {
	
	public Float getValueL(ValueType type, boolean seePressure, Settings settings);
	
	public Float getValue(ValueType type, boolean seePressure);
	
	public void setValue(Float value, ValueType type);
	
	public long getTime();
	
	public float getX();
	
}
