/*
 * Host stand-in for Google Play services' LocationRequest (not the real library).
 */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public long getInterval() {
		return interval;
	}

	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/**
	 * The value is ignored here, as setPriority's is; Play services keeps both.
	 */
	public LocationRequest setFastestInterval(long fastestInterval) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
