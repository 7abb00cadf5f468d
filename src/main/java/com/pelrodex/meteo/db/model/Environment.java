/*
 * Serializable record of an environment: its id, its type string and the time a map was last
 * loaded.
 */
package com.pelrodex.meteo.db.model;

import java.io.Serializable;

public final class Environment implements Serializable {
	
	/** Serial Version ID */
	private static final long serialVersionUID = -4957848752468310988L;


	public static final long ENV_BVU_ID = 1L;
	public static final String ENV_BVU = "Oregon";
	
	private long id;
	private Long lastMapLoaded;
	private String environmentType;
	
	public boolean isOregon() {
		// environmentType must be set first, since a null type throws a NullPointerException here.
		// The match is exact and case-sensitive.
		return this.environmentType.equals(Environment.ENV_BVU);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEnvironmentType() {
		return environmentType;
	}

	public Long getLastMapLoaded() {
		return lastMapLoaded;
	}

	public void setLastMapLoaded(Long lastMapLoaded) {
		this.lastMapLoaded = lastMapLoaded;
	}

	public void setEnvironmentType(String environmentType) {
		this.environmentType = environmentType;
	}
	
}
