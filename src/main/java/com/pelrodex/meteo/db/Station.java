/*
 * Serializable holder for one row of the station table created in DbMetadata, with one long for
 * each of its columns. Every field defaults to 0 until it is set, so an unset instance cannot be
 * told apart from one whose values were set to zero. Nothing here validates values or their units.
 */
package com.pelrodex.meteo.db;

import java.io.Serializable;

public class Station implements Serializable {
	private static final long serialVersionUID = 7471921156641258161L;
	private long id;
	private long startTime;
	private long lastRefresh;
	private long loadedTo;
	private long forecastTo;
	/**
	 * Kept as a long, matching the INTEGER gps column.
	 */
	private long gps;
	private long counter;
	
	public long getCounter() {
		return counter;
	}
	public void setCounter(long counter) {
		this.counter = counter;
	}
	public long getGps() {
		return gps;
	}
	public void setGps(long gps) {
		this.gps = gps;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getLastRefresh() {
		return lastRefresh;
	}
	public void setLastRefresh(long lastRefresh) {
		this.lastRefresh = lastRefresh;
	}
	public long getLoadedTo() {
		return loadedTo;
	}
	public void setLoadedTo(long loadedTo) {
		this.loadedTo = loadedTo;
	}
	public long getForecastTo() {
		return forecastTo;
	}
	public void setForecastTo(long forecastTo) {
		this.forecastTo = forecastTo;
	}
	
}
