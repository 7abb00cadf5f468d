/*
 * Serializable record pairing a row id with a map station id and a primary flag. All fields are
 * primitives, so a new instance reads as 0, 0 and false until its setters run.
 */
package com.pelrodex.meteo.db;

import java.io.Serializable;

public class InterestedStations implements Serializable {
	private static final long serialVersionUID = 2872436044098604003L;
	private long id;
	private long mapStationId;
	private boolean primary;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getMapStationId() {
		return mapStationId;
	}
	public void setMapStationId(long mapStationId) {
		this.mapStationId = mapStationId;
	}
	public boolean getPrimary() {
		return primary;
	}
	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
	
	
}
