/*
 * Host stand-in for Google Play services' LocationServices (not the real library): the fused
 * provider passes on the fixes of Android's LocationManager GPS provider. Without a location
 * permission it throws SecurityException, as the real provider does.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		/**
		 * Fixes come only from the GPS provider, at the request's interval, on the main looper,
		 * and the method returns nothing. Play services fuses several sources and returns a
		 * PendingResult.
		 */
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			if (client.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& client.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
			}
			android.location.LocationListener updates = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE))
					.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, updates,
							Looper.getMainLooper());
			client.setUpdates(updates);
		}
	}
}
