/*
 * Stores the chosen server address in the app's preferences and starts MeteoActivity through
 * TestSupport. Once its values are on screen, it prints each one, read back from its view by id.
 * It then draws the whole window into a bitmap and writes it as a PNG, so one run leaves both a
 * text and a picture of the screen.
 */
package com.pelrodex.meteo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, against the BVU server at -Dbvu.server
 * (http://localhost:8080/ by default): MeteoActivity as Android starts it, its first download
 * and charts, then the values it shows and a PNG of the screen in target/meteo-screen.png. Not
 * part of the test run: mvn -q test -Dtest=MeteoLauncher -Dbvu.server=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteoLauncher {

	@Test
	public void launch() throws Exception {
		// The address is committed before the activity is built, and commit writes at once, so it
		// is stored before the activity starts and makes its first download.
		RuntimeEnvironment.getApplication().getSharedPreferences(MeteoActivity.MY_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("server", System.getProperty("bvu.server", "http://localhost:8080/")).commit();
		MeteoActivity activity = TestSupport.startMeteo();

		System.out.println("BVU Meteo - Broumy, " + TestSupport.text(activity, R.id.buttonChannel));
		System.out.println("Temperature " + TestSupport.text(activity, R.id.tempNumber) + " " + TestSupport.text(activity, R.id.tempUnit)
				+ ", feels like " + TestSupport.text(activity, R.id.personTempNumber) + " " + TestSupport.text(activity, R.id.tempPersonUnit));
		System.out.println("Humidity " + TestSupport.text(activity, R.id.humidNumber) + " %");
		System.out.println("Pressure / sea level " + TestSupport.text(activity, R.id.pressNumber) + " " + TestSupport.text(activity, R.id.pressUnit));
		System.out.println("UV " + TestSupport.text(activity, R.id.cloudNumber));
		System.out.println("Wind " + TestSupport.text(activity, R.id.windNumber) + " " + TestSupport.text(activity, R.id.windUnit)
				+ ", gust " + TestSupport.text(activity, R.id.windBlowNumber) + " " + TestSupport.text(activity, R.id.windBlowUnit));
		System.out.println("Rain " + TestSupport.text(activity, R.id.rainNumber) + " " + TestSupport.text(activity, R.id.rainUnit));
		System.out.println("Data " + TestSupport.text(activity, R.id.timeIntervalButton));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The drawing gives real pixels only because the class runs in native graphics mode. The
		// size is the one that setup laid out, and createBitmap rejects a width or height of zero.
		screen.draw(new Canvas(bitmap));
		// The path is relative, so it resolves against the working directory; if the target folder
		// is missing, the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/meteo-screen.png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/meteo-screen.png");
	}
}
