/*
 * A started service that takes one location fix better than 100 metres, sends it to the server and
 * then stops. onStartCommand takes a partial wake lock and connects a location API client;
 * onConnected asks for high-accuracy updates. onLocationChanged disconnects on the first accurate
 * fix and hands it to SendLocationTask, which posts latitude, longitude, accuracy and altitude
 * with the stored "token". The task's onPostExecute stops the service, and onDestroy then
 * disconnects and releases the wake lock if it is still held. A connection failure or missing
 * location permission stops the service early.
 */
package com.pelrodex.meteo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelrodex.meteo.connector.BVUConnector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "gpsTag";
    private GoogleApiClient googleApiClient;
    private SharedPreferences sharedpreferences;

    private LocationRequest locationRequest;
    /**
     * Set on the first start and never cleared in this class, so it lasts for the life of the
     * service instance.
     */
    private boolean currentlyProcessingLocation = false;
    private PowerManager.WakeLock partialWakeLock;

    public void onCreate() {
        super.onCreate();
        sharedpreferences = getSharedPreferences("BVUPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Requires createWakeLocks to have run, since partialWakeLock is null before that. The lock
     * has no timeout and stays held until it is released after the send or in onDestroy.
     */
    public void wakeDevice() {

        partialWakeLock.acquire();

    }

    protected void createWakeLocks() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gpsTag:PARTIAL_WAKE_LOCK");


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated start commands while a fix is pending take no second wake lock and build no
        // second client.
        if (!currentlyProcessingLocation) {
            // start processing already
            currentlyProcessingLocation = true;
            createWakeLocks();

            wakeDevice();

            startTracking();
        }

        // With START_NOT_STICKY the system does not restart the service on its own if its process
        // is killed.
        return START_NOT_STICKY;
    }

    private void startTracking() {
        Log.d(TAG, "startTracking");
        // The service itself receives connection results; the location listener is registered
        // later, in onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }

    }

    protected void sendLocationDataToWebsite(Location location) {
        // Latitude and longitude are boxed as Double, and accuracy and the float-cast altitude as
        // Float; doInBackground casts them by index in this order.
        new SendLocationTask().execute(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), (float) location.getAltitude());
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        stopLocationUpdates();
        // The null check covers a service destroyed before any start command created the lock.
        if (partialWakeLock != null && partialWakeLock.isHeld()) partialWakeLock.release();
    }

    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.e(TAG, "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());

            // we have our desired accuracy of 100 meters so lets quit this service,
            if (location.getAccuracy() < 100.0f) {
                stopLocationUpdates();
                sendLocationDataToWebsite(location);
            }
        }

    }

    private void stopLocationUpdates() {
        Log.d(TAG, "gps stopping");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Log.d(TAG, "gps disconnecting");
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(30 * 1000);// preferably every 30 second
        locationRequest.setFastestInterval(10 * 1000);// at most every 10 second
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Throws SecurityException when location permission is missing. The service then ends
            // as on a failed connection.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException securityException) {
            Log.e(TAG, "Go into settings and find Gps Tracker app and enable Location.");
            stopLocationUpdates();
            stopSelf();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed");
        stopLocationUpdates();
        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; nothing is stopped or released here.
        Log.e(TAG, "GoogleApiClient connection has been suspended.");
    }

    private class SendLocationTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // May be null when no token is stored, and is passed on as is.
                String user = sharedpreferences.getString("token", null);
                new BVUConnector(sharedpreferences).sendLoc(((Double) params[0]), ((Double) params[1]),
                        user, ((Float) params[2]), ((Float) params[3]));
                Log.i(TAG, "Sent");
                // The wake lock is released after a send that throws nothing. On an exception it
                // is released when the service stops.
                if (partialWakeLock.isHeld()) partialWakeLock.release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The fix has been handled: the service ends.
            stopSelf();
        }
    }

}
