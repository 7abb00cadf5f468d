/*
 * Host stand-in for Google Play services' GoogleApiClient (not the real library): connect
 * reports onConnected at once; the location updates that it carries come from Android's
 * LocationManager (see LocationServices) and stop on disconnect.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private boolean connected;
	private android.location.LocationListener updates;

	private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public Context getContext() {
		return context;
	}

	public void setUpdates(android.location.LocationListener updates) {
		this.updates = updates;
	}

	/**
	 * connect marks the client connected and calls onConnected at once with a null hint. In Play
	 * services, connect returns first and the callback comes later.
	 */
	public void connect() {
		connected = true;
		if (connectionCallbacks != null) {
			connectionCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
		if (updates != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
			updates = null;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return false;
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
			this.connectionCallbacks = connectionCallbacks;
			return this;
		}

		/**
		 * The listener is dropped, so no failure is ever reported, unlike Play services.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, connectionCallbacks);
		}
	}
}
