/*
 * Builds request paths against the base URL from the preferences and sends every call through
 * request, which GETs or POSTs. Any I/O failure or non-200 answer becomes ConnectionException. The
 * export is text with one semicolon-separated measure per line, and parse turns each line into the
 * measure class named by its first field. Alarms go through AlarmSerializer in both directions.
 * The alarm write methods report failure as false, while the reads and sendLoc let
 * ConnectionException through.
 */
package com.pelrodex.meteo.connector;

import android.content.SharedPreferences;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.model.Alarm;
import com.pelrodex.meteo.db.model.Avg2HourMeasure;
import com.pelrodex.meteo.db.model.Avg4HourMeasure;
import com.pelrodex.meteo.db.model.Avg8HourMeasure;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.AvgMinMaxMeasure;
import com.pelrodex.meteo.db.model.AvgMonthMeasure;
import com.pelrodex.meteo.db.model.AvgWeekMeasure;
import com.pelrodex.meteo.db.model.AvgYearMeasure;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.util.AlarmSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Talks to the BVU server over HTTP: the station's export, the device's alarms and its location.
 * The base URL is the "server" preference.
 */
public class BVUConnector {
	public static final String SERVER = "server";
	/**
	 * Used whenever the server preference is unset.
	 */
	public static final String DEFAULT_SERVER = "http://localhost:8080/";

	private SharedPreferences sharedpreferences;
	private AlarmSerializer alarmSerializer = new AlarmSerializer();

	public BVUConnector(SharedPreferences sharedpreferences) {
		this.sharedpreferences = sharedpreferences;
	}

	/**
	 * One measure per line of the export, of the class that its kind names, with the station
	 * asked for.
	 */
	public List<Measure> fillMeasurementsByExport(Station station, Date from, Date to) {
		// The token preference may be missing; encode then sends an empty user. A failed request
		// throws ConnectionException here, before the try below.
		String body = request("export?station=" + station.getId() + "&from=" + from.getTime() + "&to=" + to.getTime()
				+ "&user=" + encode(sharedpreferences.getString("token", null)), null, null);
		List<Measure> measures = new ArrayList<Measure>();
		try {
			// Blank lines are skipped and each line is trimmed; split with limit -1 keeps trailing
			// empty fields, so a line ending in empty values still has every index that parse
			// reads.
			for (String line : body.split("\n")) {
				if (!line.trim().isEmpty()) {
					measures.add(parse(station, line.trim().split(";", -1)));
				}
			}
		} catch (RuntimeException e) {
			throw new ConnectionException("Unreadable export line", e);
		}
		return measures;
	}

	/**
	 * Field 0 is the kind, 1 the channel, 2 the time in milliseconds and 3 to 10 the values. Kinds
	 * whose class is an AvgMinMaxMeasure need twelve more fields, 23 in all, and fewer throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private Measure parse(Station station, String[] f) {
		Measure m;
		switch (f[0]) {
		case "R": m = new RegularMeasure(station); break;
		case "2H": m = new Avg2HourMeasure(station); break;
		case "4H": m = new Avg4HourMeasure(station); break;
		case "8H": m = new Avg8HourMeasure(station); break;
		case "D": m = new AvgDayMeasure(station); break;
		case "W": m = new AvgWeekMeasure(station); break;
		case "M": m = new AvgMonthMeasure(station); break;
		case "Y": m = new AvgYearMeasure(station); break;
		default: throw new IllegalArgumentException("Unknown kind " + f[0]);
		}
		m.setChannel(f[1]);
		m.setTime(Long.parseLong(f[2]));
		m.setHumidity(toFloat(f[3]));
		m.setPressure(toFloat(f[4]));
		m.setRainFall(toFloat(f[5]));
		m.setTemperature(toFloat(f[6]));
		m.setUv(toFloat(f[7]));
		m.setWindAngle(toFloat(f[8]));
		m.setWindGust(toFloat(f[9]));
		m.setWindSpeed(toFloat(f[10]));
		if (m instanceof AvgMinMaxMeasure) {
			AvgMinMaxMeasure a = (AvgMinMaxMeasure) m;
			a.setMinHumidity(toFloat(f[11]));
			a.setMaxHumidity(toFloat(f[12]));
			a.setMinPressure(toFloat(f[13]));
			a.setMaxPressure(toFloat(f[14]));
			a.setMinTemperature(toFloat(f[15]));
			a.setMaxTemperature(toFloat(f[16]));
			a.setMinUv(toFloat(f[17]));
			a.setMaxUv(toFloat(f[18]));
			a.setMinWindGust(toFloat(f[19]));
			a.setMaxWindGust(toFloat(f[20]));
			a.setMinWindSpeed(toFloat(f[21]));
			a.setMaxWindSpeed(toFloat(f[22]));
		}
		return m;
	}

	private static Float toFloat(String s) {
		// An empty field means no value: "" gives null and "2.5" gives 2.5f, while other text
		// throws NumberFormatException.
		return s.isEmpty() ? null : Float.valueOf(s);
	}

	public List<Alarm> getAlarms(String user) {
		return alarmSerializer.deserializeAll(request("alarms?user=" + encode(user), null, null));
	}

	public boolean addAlarm(Alarm alarm) {
		return post("alarms/add", alarmSerializer.serialize(alarm));
	}

	public boolean updateAlarm(Alarm alarm) {
		return post("alarms/update", alarmSerializer.serialize(alarm));
	}

	public boolean removeAlarms(List<Alarm> alarms) {
		return post("alarms/remove", alarmSerializer.serializeAll(alarms));
	}

	public void sendLoc(Double latitude, Double longitude, String user, Float accuracy, Float altitude) {
		// Sent as a form body; string concatenation writes a null number as the text null.
		request("location", "latitude=" + latitude + "&longitude=" + longitude + "&user=" + encode(user)
				+ "&accuracy=" + accuracy + "&altitude=" + altitude, "application/x-www-form-urlencoded");
	}

	private boolean post(String path, String body) {
		// Only ConnectionException becomes false; other runtime exceptions still propagate.
		try {
			request(path, body, "text/plain");
			return true;
		} catch (ConnectionException e) {
			return false;
		}
	}

	private static String encode(String value) {
		// A null value becomes an empty parameter instead of failing.
		return value == null ? "" : URLEncoder.encode(value);
	}

	/**
	 * GETs the path, or POSTs the body when there is one, and gives the answer's text.
	 */
	private String request(String path, String body, String contentType) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(sharedpreferences.getString(SERVER, DEFAULT_SERVER) + path)
					.openConnection();
			// Connecting waits up to 10 s and each read up to 60 s; both values are in
			// milliseconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			// Without a body the connection keeps its default method, GET.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream os = connection.getOutputStream();
				os.write(body.getBytes(StandardCharsets.UTF_8));
				os.close();
			}
			// Any status other than 200 counts as a failure, including other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end, which stops the loop. The bytes are collected whole
			// before decoding, so a UTF-8 character split across two reads stays intact.
			for (int n; (n = is.read(buffer)) > 0;) {
				bos.write(buffer, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The message carries the path of the failing call.
			throw new ConnectionException("BVU server: " + path, e);
		} finally {
			// Runs on success and on failure, so no connection is left open.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
