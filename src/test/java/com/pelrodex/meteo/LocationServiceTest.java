/*
 * Checks the location service from start to finish. The main activity starts it, and it holds a
 * wake lock while it waits for a fix. It sends one fix that is accurate enough to the test server
 * along with the device token, then releases the lock and stops itself. In the test, a 150 m fix
 * is refused, a 20 m fix is sent, and a later 10 m fix is ignored. Each test starts from a fresh
 * database and a server with two hourly rows whose record of received locations is emptied.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	private Object server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		server = TestSupport.startServer(TestSupport.hourlyRows(2));
		TestSupport.serverLocations().clear();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown(server);
	}

	/** A fix half a minute after the one before, as the service asks for one every 30 s. */
	private static Location fix(float accuracy) {
		// The timestamps read below come after this advance, so each fix is later than the one
		// before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(49.95);
		l.setLongitude(14.06);
		l.setAccuracy(accuracy);
		l.setAltitude(425);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void theAppStartsTheServiceWhichSendsOneFixBetterThan100m() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted first; without them the service stops at once, as
		// the second test shows.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TestSupport.startMeteo();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create()
				.startCommand(0, 1);
		final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is taken on start and must stay held until a fix has been sent.
		assertTrue(lock.isHeld());
		// A second start while the fix is pending takes no second wake lock.
		service.startCommand(0, 2);
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The 150 m fix is refused: after the service has had a chance to act, no location has
		// reached the server.
		shadowOf(lm).simulateLocation(fix(150));
		TestSupport.waitFor(() -> true);
		Thread.sleep(300);
		assertTrue(TestSupport.serverLocations().isEmpty());

		shadowOf(lm).simulateLocation(fix(20));
		TestSupport.waitFor(() -> !TestSupport.serverLocations().isEmpty());
		String token = app.getSharedPreferences(MeteoActivity.MY_PREFERENCES, Context.MODE_PRIVATE).getString(MeteoActivity.TOKEN, null);
		// The server records the token, latitude, longitude, accuracy and altitude, in that order.
		assertEquals("location " + token + " 49.95 14.06 20.0 425.0", TestSupport.serverLocations().get(0));
		// Once the fix is sent, the service releases its wake lock and stops itself.
		TestSupport.waitFor(() -> !lock.isHeld() && shadowOf(service.get()).isStoppedBySelf());

		// A later, even more accurate fix is not sent, so the count stays at one and the lock
		// stays released.
		shadowOf(lm).simulateLocation(fix(10));
		TestSupport.waitFor(() -> true);
		Thread.sleep(300);
		assertEquals(1, TestSupport.serverLocations().size());
		assertFalse(lock.isHeld());
	}

	@Test
	public void withoutThePermissionTheServiceStopsAndReleasesItsWakeLock() throws Exception {
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create()
				.startCommand(0, 1);
		// Without the location permission, the service stops itself on its first start, and after
		// destroy no wake lock remains held.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
