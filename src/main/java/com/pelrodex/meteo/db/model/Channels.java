/*
 * Holds one station's channel names grouped by measured quantity, along with a primary channel.
 * Each group setter also adds its names to a shared set, so getAll returns the sorted,
 * duplicate-free union of every group set so far. initPrimary then falls back to the first name of
 * that union when no primary was given.
 */
package com.pelrodex.meteo.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class Channels implements Serializable{

	/** Serial Version ID */
	private static final long serialVersionUID = -9149173552173399169L;

	private List<String> humidity;
	private List<String> pressure;
	private List<String> rain;
	private List<String> temperature;
	private List<String> uv;
	private List<String> wind;
	/**
	 * Union of all channel names. Setters only add to it, so names from a group that was later
	 * replaced stay in it.
	 */
	private Set<String> all = new HashSet<String>();
	private long id;
	
	private String primary;
	private long stationId;

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Builds a new sorted copy on each call, so callers may change the returned list.
	 */
	public List<String> getAll() {
		List<String> resultList = new ArrayList<String>(all);
		Collections.sort(resultList);
		return resultList;
	}

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public long getStationId() {
		return stationId;
	}

	public void setStationId(long stationId) {
		this.stationId = stationId;
	}

	public List<String> getHumidity() {
		return humidity;
	}
	public void setHumidity(List<String> humidity) {
		// A null list makes addAll throw a NullPointerException before the field changes; the same
		// holds for every group setter.
		this.all.addAll(humidity);
		this.humidity = humidity;
	}
	public List<String> getPressure() {
		return pressure;
	}
	public void setPressure(List<String> pressure) {
		this.all.addAll(pressure);
		this.pressure = pressure;
	}
	public List<String> getRain() {
		return rain;
	}
	public void setRain(List<String> rain) {
		this.all.addAll(rain);
		this.rain = rain;
	}
	public List<String> getTemperature() {
		return temperature;
	}
	public void setTemperature(List<String> temperature) {
		this.all.addAll(temperature);
		this.temperature = temperature;
	}
	public List<String> getUv() {
		return uv;
	}
	public void setUv(List<String> uv) {
		this.all.addAll(uv);
		this.uv = uv;
	}
	public List<String> getWind() {
		return wind;
	}
	public void setWind(List<String> wind) {
		this.all.addAll(wind);
		this.wind = wind;
	}

	public void initPrimary() {
		// A null or empty primary is replaced; for example, names {"b", "a"} with no primary give
		// "a". With no names at all, the primary stays as it was.
		if(StringUtils.isEmpty(this.primary)) {
			if(this.getAll().size() > 0) {
				this.primary = this.getAll().get(0);
			} 
		}
	}
	
}
