/*
 * Replacement for the BVU server, which can't be had (not the real server): a small HTTP server,
 * JDK only, that serves a station's export from its data file (regular rows, forecasts and the
 * averages it computes from the rows), keeps each device's alarms and keeps and prints each
 * location it gets. ../shared/PROTOCOL.md is the contract with the app's BVUConnector.
 *
 * Start: java stubs/server/BvuServer.java PORT FILE...
 * A data line is CHANNEL;TIME;HUMIDITY;PRESSURE;RAINFALL;TEMPERATURE;UV;WIND_ANGLE;WIND_GUST;WIND_SPEED
 * with TIME in epoch milliseconds, or -N (+N) for N ms before (after) the server started; '#' starts
 * a comment.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class BvuServer {
	/** HUMIDITY, PRESSURE, RAINFALL, TEMPERATURE, UV, WIND_ANGLE, WIND_GUST, WIND_SPEED */
	private static final int VALUES = 8;
	private static final int RAINFALL = 2;
	/** The quantities with a min and a max, in the export's order. */
	private static final int[] MIN_MAX = { 0, 1, 3, 4, 6, 7 };
	private static final String[] KINDS = { "2H", "4H", "8H", "D", "W", "M", "Y" };

	/** Every location received, as printed. */
	public static final List<String> locations = new ArrayList<>();

	private final List<String[]> rows = new ArrayList<>();
	/** kind;channel;period start -> {period end, time key, rows of the period} */
	private final Map<String, Object[]> periods = new TreeMap<>();
	private final Map<Long, Object[]> alarms = new LinkedHashMap<>();
	private long lastAlarmId;
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		List<String> files = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			files.add(args[i]);
		}
		start(Integer.parseInt(args[0]), files);
		System.out.println("BVU server on http://127.0.0.1:" + args[0] + "/");
	}

	public static BvuServer start(int port, List<String> files) throws IOException {
		BvuServer bvu = new BvuServer();
		long now = System.currentTimeMillis();
		for (String file : files) {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					String[] f = line.trim().split(";", -1);
					long time = Long.parseLong(f[1]);
					f[1] = Long.toString(f[1].startsWith("+") || time < 0 ? now + time : time);
					bvu.rows.add(f);
				}
			}
		}
		bvu.computeAverages();
		bvu.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		bvu.server.createContext("/", bvu::handle);
		bvu.server.start();
		return bvu;
	}

	public void stop() {
		server.stop(0);
	}

	private void computeAverages() {
		for (String[] row : rows) {
			if ("X".equals(row[0])) {
				continue;
			}
			for (String kind : KINDS) {
				long[] period = period(kind, Long.parseLong(row[1]));
				String key = kind + ";" + row[0] + ";" + period[0];
				Object[] p = periods.get(key);
				if (p == null) {
					p = new Object[] { period[1], period[2], new ArrayList<String[]>() };
					periods.put(key, p);
				}
				((List<String[]>) p[2]).add(row);
			}
		}
	}

	/** {start, end, time key} of the period of the kind that holds the time. */
	private static long[] period(String kind, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (kind.endsWith("H")) {
			int hours = Integer.parseInt(kind.substring(0, 1));
			c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / hours * hours);
			long start = c.getTimeInMillis();
			c.add(Calendar.HOUR_OF_DAY, hours);
			return new long[] { start, c.getTimeInMillis(), start };
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		int field;
		long key;
		if ("D".equals(kind)) {
			field = Calendar.DATE;
			key = c.getTimeInMillis();
		} else if ("W".equals(kind)) {
			while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				c.add(Calendar.DATE, -1);
			}
			field = Calendar.WEEK_OF_YEAR;
			key = c.getTimeInMillis();
		} else if ("M".equals(kind)) {
			c.set(Calendar.DAY_OF_MONTH, 15);
			key = c.getTimeInMillis();
			c.set(Calendar.DAY_OF_MONTH, 1);
			field = Calendar.MONTH;
		} else {
			c.set(Calendar.MONTH, Calendar.MAY);
			c.set(Calendar.DAY_OF_MONTH, 31);
			key = c.getTimeInMillis();
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			field = Calendar.YEAR;
		}
		long start = c.getTimeInMillis();
		c.add(field, 1);
		return new long[] { start, c.getTimeInMillis(), key };
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] in = exchange.getRequestBody().readAllBytes();
		String body = new String(in, StandardCharsets.UTF_8);
		int status = 200;
		String answer = "";
		try {
			synchronized (this) {
				if (path.equals("/export")) {
					answer = export(query(exchange.getRequestURI().getRawQuery()));
				} else if (path.equals("/alarms")) {
					answer = listAlarms(query(exchange.getRequestURI().getRawQuery()).get("user"));
				} else if (path.equals("/alarms/add")) {
					Object[] alarm = (Object[]) read(body);
					alarm[0] = ++lastAlarmId;
					alarms.put(lastAlarmId, alarm);
				} else if (path.equals("/alarms/update")) {
					Object[] alarm = (Object[]) read(body);
					if (alarms.containsKey(alarm[0])) {
						alarms.put((Long) alarm[0], alarm);
					} else {
						status = 404;
					}
				} else if (path.equals("/alarms/remove")) {
					for (Object[] alarm : (List<Object[]>) read(body)) {
						alarms.remove(alarm[0]);
					}
				} else if (path.equals("/location")) {
					Map<String, String> f = query(body);
					String location = "location " + f.get("user") + " " + f.get("latitude") + " " + f.get("longitude")
							+ " " + f.get("accuracy") + " " + f.get("altitude");
					locations.add(location);
					System.out.println(location);
				} else {
					status = 404;
				}
			}
		} catch (RuntimeException | ClassNotFoundException e) {
			status = 400;
			answer = e.toString();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private String export(Map<String, String> q) {
		long from = Long.parseLong(q.get("from"));
		long to = Long.parseLong(q.get("to"));
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) {
			long time = Long.parseLong(row[1]);
			if (from <= time && time <= to) {
				sb.append("R;").append(String.join(";", row)).append('\n');
			}
		}
		for (Map.Entry<String, Object[]> e : periods.entrySet()) {
			String[] key = e.getKey().split(";");
			Object[] p = e.getValue();
			if (Long.parseLong(key[2]) <= to && (Long) p[0] > from) {
				sb.append(key[0]).append(';').append(key[1]).append(';').append(p[1]);
				average(sb, (List<String[]>) p[2], key[0].endsWith("H"));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** The mean of each quantity (the sum of the rain), then the mins and maxes unless short. */
	private static void average(StringBuilder sb, List<String[]> rows, boolean hours) {
		double[] sum = new double[VALUES];
		double[] min = new double[VALUES];
		double[] max = new double[VALUES];
		int[] count = new int[VALUES];
		for (String[] row : rows) {
			for (int i = 0; i < VALUES; i++) {
				if (!row[i + 2].isEmpty()) {
					double v = Double.parseDouble(row[i + 2]);
					min[i] = count[i] == 0 ? v : Math.min(min[i], v);
					max[i] = count[i] == 0 ? v : Math.max(max[i], v);
					sum[i] += v;
					count[i]++;
				}
			}
		}
		for (int i = 0; i < VALUES; i++) {
			sb.append(';').append(count[i] == 0 ? "" : Float.toString((float) (i == RAINFALL ? sum[i] : sum[i] / count[i])));
		}
		if (!hours) {
			for (int i : MIN_MAX) {
				sb.append(';').append(count[i] == 0 ? "" : Float.toString((float) min[i]));
				sb.append(';').append(count[i] == 0 ? "" : Float.toString((float) max[i]));
			}
		}
	}

	private String listAlarms(String user) throws IOException {
		List<Object[]> own = new ArrayList<>();
		for (Object[] alarm : alarms.values()) {
			if (user != null && user.equals(alarm[2])) {
				own.add(alarm);
			}
		}
		if (own.isEmpty()) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(own);
		oos.close();
		return Base64.getEncoder().encodeToString(bos.toByteArray());
	}

	private static Object read(String base64) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64.trim())));
		return ois.readObject();
	}

	private static Map<String, String> query(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
