package com.pelrodex.meteo.db.model;

/**
 * In Forecast, getValueL converts with Settings and getValue returns the stored unit.
 */
public interface GetValue {
	
	public Float getValueL(ValueType type, boolean isRegular, Settings settings);
	
	public Float getValue(ValueType type, boolean isRegular);
	
	public void setValue(Float humidity, ValueType type);
	
	public long getTime();
	
	public float getX();
	
}
