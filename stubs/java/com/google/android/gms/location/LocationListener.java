/*
 * Host stand-in for Google Play services' location listener (not the real library).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
