/*
 * Sets up the shared test fixtures. freshDatabase clears the app's static database singletons by
 * reflection. startServer writes data lines (such as those from hourlyRows) to a temporary file,
 * runs BvuServer on them and points the app's preferences at it. startMeteo builds the activity
 * and waits for its screen. waitFor is the only waiting loop: it pumps the main looper while
 * background threads finish, and tearDown uses it before stopping the server. draw records what a
 * view paints, so tests can check charts.
 */
package com.pelrodex.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrodex.meteo.db.core.DbMetadata;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.dao.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: a fresh database for every test (the app keeps its helper and DAOs in
 * static fields), the BVU server replacement of stubs/server on a free port, and waiting for
 * background work while the main looper runs.
 */
public final class TestSupport {

	/**
	 * These are the classes whose static fields freshDatabase clears; a class added here with a
	 * static instance is reset, and one left out carries its instance into the next test.
	 */
	private static final Class<?>[] SINGLETONS = { DbMetadata.class, MetaDAOHolder.class, StationDAO.class,
			ChannelsDAO.class, SettingsDAO.class, EnvironmentDAO.class, ForecastDAO.class, RegularMeasureDAO.class,
			Avg2HourMeasureDAO.class, Avg4HourMeasureDAO.class, Avg8HourMeasureDAO.class, AvgDayMeasureDAO.class,
			AvgWeekMeasureDAO.class, AvgMonthMeasureDAO.class, AvgYearMeasureDAO.class, MeasureDAO.class };

	private TestSupport() {
	}

	/** Forgets the database helper, the DAOs and the shared settings of an earlier test. */
	public static MetaDAOHolder freshDatabase() throws Exception {
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final object fields are cleared; constants, primitives and
				// arrays keep their values.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive() && !f.getType().isArray()) {
					f.setAccessible(true);
					// A DbMetadata is closed before its field is set to null, whichever listed
					// class holds it.
					if (f.get(null) instanceof DbMetadata) {
						((DbMetadata) f.get(null)).close();
					}
					f.set(null, null);
				}
			}
		}
		// The holder is built only after every listed field is null.
		return new MetaDAOHolder(RuntimeEnvironment.getApplication());
	}

	/** BvuServer (stubs/server, default package) on a free port, serving the given data lines. */
	public static Object startServer(String... lines) throws Exception {
		File data = File.createTempFile("bvu", ".csv");
		Files.write(data.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed before BvuServer
		// binds the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// BvuServer is in the default package, which a named package cannot import, so it is
		// reached by reflection; a failure inside start comes out as InvocationTargetException.
		Object server = Class.forName("BvuServer").getMethod("start", int.class, List.class).invoke(null, port,
				Arrays.asList(data.getPath()));
		RuntimeEnvironment.getApplication().getSharedPreferences("BVUPrefs",
				Context.MODE_PRIVATE).edit().putString("server", "http://127.0.0.1:" + port + "/").commit();
		return server;
	}

	/**
	 * Lets the charts' drawing threads end (they would post into the next test) and stops the
	 * server.
	 */
	public static void tearDown(Object server) throws Exception {
		waitFor(TestSupport::noProgressDialog);
		stopServer(server);
	}

	public static void stopServer(Object server) throws Exception {
		if (server != null) {
			// A null server is allowed and does nothing.
			server.getClass().getMethod("stop").invoke(server);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<String> serverLocations() throws Exception {
		// This returns the server's static list itself, so entries from earlier tests stay in it.
		return (List<String>) Class.forName("BvuServer").getField("locations").get(null);
	}

	/** Hourly rows of channel 1, the newest 5 minutes old, as data file lines. */
	public static String[] hourlyRows(int hours) {
		String[] lines = new String[hours];
		long now = System.currentTimeMillis();
		for (int k = 0; k < hours; k++) {
			// Fields follow BvuServer's line order. For example, hourlyRows(3) at time T gives
			// times T-300000, T-3900000 and T-7500000, temperatures 10.0, 11.0 and 12.0, and rain
			// 2.5 on all three, since only index 4 and above have 0.0.
			lines[k] = "1;" + (now - k * 3600000L - 300000L) + ";60;960.0;" + (k < 4 ? "2.5" : "0.0") + ";"
					+ (10 + k % 24) + ".0;3.0;90;6.0;4.0";
		}
		return lines;
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked once more after the deadline before the loop gives up, 60
		// seconds after the call.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// idle runs the tasks that background threads posted to the main looper; the 20 ms
			// sleep lets those threads advance between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** MeteoActivity as Android starts it, once its first download and its charts are done. */
	public static MeteoActivity startMeteo() throws Exception {
		// setup takes the activity through create, start, resume and visible, as a launch does.
		final MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		waitForScreen(activity);
		return activity;
	}

	/** Waits until the values are filled and no progress dialog shows. */
	public static void waitForScreen(final MeteoActivity activity) throws Exception {
		waitFor(() -> ((TextView) activity.findViewById(R.id.tempNumber)).getText().length() > 0
				&& noProgressDialog());
	}

	private static boolean noProgressDialog() {
		// getShownDialogs also lists dialogs that were shown earlier and then dismissed, so
		// isShowing filters those out.
		return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	public static String text(MeteoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Draws the view and gives the texts that it drew; paths count as "path" (a stroked one also as
	 * "line COLOUR WIDTH"), circles as "circle X Y", bitmaps as "bitmap".
	 */
	public static List<String> draw(View view) {
		final List<String> drawn = new ArrayList<>();
		// The size is at least 1 by 1, because createBitmap rejects a view that has not been laid
		// out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				drawn.add("path");
				if (paint.getStyle() == Paint.Style.STROKE) {
					// For example, an opaque red stroke 2 wide gives "line ffff0000 2.0"; an alpha
					// of 0 drops the leading zeros.
					drawn.add("line " + Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth());
				}
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add("circle " + cx + " " + cy);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add("bitmap");
			}
		};
		view.draw(canvas);
		return drawn;
	}
}
