/*
 * Holds one weather reading for a station: a timestamp plus nullable raw values for each quantity,
 * from which dew point, feel temperature and sea-level pressure are derived on demand. A static
 * block, run once at class load, fills shared lookup tables that link quantities, chart kinds and
 * value types. The two static helpers at the bottom read these tables. Values are read and written
 * either through plain accessors or through dispatchers keyed by ValueType or Quantity. The
 * methods ending in L pass a value through Settings for unit conversion. Equality and hashing go
 * only by time, and subclasses supply the pause limit and alarm value.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Measure implements Serializable, GetValue {
	private static final long serialVersionUID = 1108291919958823241L;
	/**
	 * Quantity constants are matched by the number passed here, not by object identity, so each
	 * constant needs a distinct number.
	 */
	public static final Quantity TEMPERATURE = new Quantity(1);
	public static final Quantity DEW_TEMPERATURE = new Quantity(2);
	public static final Quantity HUMIDITY = new Quantity(3);
	public static final Quantity PRESSURE = new Quantity(4);
	public static final Quantity UV = new Quantity(5);
	public static final Quantity WIND_SPEED = new Quantity(6);
	public static final Quantity WIND_GUST = new Quantity(7);
	public static final Quantity WIND_DIRECTION = new Quantity(8);
	public static final Quantity RAIN = new Quantity(9);
	
	/**
	 * Lists the measured quantities only; DEW_TEMPERATURE is left out because it is computed from
	 * temperature and humidity rather than stored.
	 */
	public static final List<Quantity> phisicalMeasurementTypes = new ArrayList<Quantity>();
	/**
	 * Same as the physical list with DEW_TEMPERATURE added after TEMPERATURE; list order is
	 * insertion order.
	 */
	public static final List<Quantity> allMeasurementTypes = new ArrayList<Quantity>();
	/**
	 * Maps each chart kind to the value types drawn on it. Like the maps below, it is static,
	 * mutable and shared by every instance.
	 */
	public static final Map<ChartType, List<ValueType>> CHARTS = new HashMap<ChartType, List<ValueType>>();
	/**
	 * Maps a quantity and an aggregate kind to the ValueType holding that aggregate. Entries are
	 * partial: RAIN has only SUM, UV has no AVG, and DEW_TEMPERATURE and WIND_DIRECTION have no
	 * entry, so get returns null for them.
	 */
	public static final Map<Quantity, Map<MinMaxAvgSumType, ValueType>> VALUE_TYPE_MAP = new HashMap<Measure.Quantity, Map<MinMaxAvgSumType, ValueType>>();
	/**
	 * Groups two chart kinds under each main chart. List order matters because getChartType
	 * returns the first match.
	 */
	public static final Map<MainChartType, List<ChartType>> MAIN_CHARTS = new HashMap<MainChartType, List<ChartType>>();
	
	private String channel;
	private Date date;
	private long id;
	private float x;
	private String lowBattery;
	/**
	 * Measured values are boxed Floats, so null means no reading; every derived value below
	 * returns null when an input it needs is null.
	 */
	protected Float humidity;
	protected Float pressure;
	protected Float rainFall;
	protected Float temperature;
	protected Float uv;
	protected Float windAngle;
	protected Float windGust;
	protected Float windSpeed;
	private Long time;
	private Station station;

	/**
	 * Per-quantity flags read and written only through getNextMissing and setNextMissing
	 * (temperature also through its own accessors). RAIN and WIND_DIRECTION have no flag.
	 */
	private boolean nextMissingTemp;
	private boolean nextMissingPressure;
	private boolean nextMissingHumidity;
	private boolean nextMissingUv;
	private boolean nextMissingWindGust;
	private boolean nextMissingWindSpeed;
	private boolean nextMissingDewTemp;
	
	
	static {
		phisicalMeasurementTypes.add(TEMPERATURE);
		phisicalMeasurementTypes.add(HUMIDITY);
		phisicalMeasurementTypes.add(PRESSURE);
		phisicalMeasurementTypes.add(UV);
		phisicalMeasurementTypes.add(WIND_SPEED);
		phisicalMeasurementTypes.add(WIND_GUST);
		phisicalMeasurementTypes.add(WIND_DIRECTION);
		phisicalMeasurementTypes.add(RAIN);

		allMeasurementTypes.add(TEMPERATURE);
		allMeasurementTypes.add(DEW_TEMPERATURE);
		allMeasurementTypes.add(HUMIDITY);
		allMeasurementTypes.add(PRESSURE);
		allMeasurementTypes.add(UV);
		allMeasurementTypes.add(WIND_SPEED);
		allMeasurementTypes.add(WIND_GUST);
		allMeasurementTypes.add(WIND_DIRECTION);
		allMeasurementTypes.add(RAIN);
				
		CHARTS.put(ChartType.TEMPERATURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.TEMPERATURE).add(ValueType.TEMPERATURE);
		CHARTS.get(ChartType.TEMPERATURE).add(ValueType.AVG_TEMPERATURE);
		CHARTS.get(ChartType.TEMPERATURE).add(ValueType.DEW_TEMPERATURE);
		CHARTS.put(ChartType.AVG_TEMPERATURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.AVG_TEMPERATURE).add(ValueType.MAX_TEMPERATURE);
		CHARTS.get(ChartType.AVG_TEMPERATURE).add(ValueType.MIN_TEMPERATURE);
		CHARTS.get(ChartType.AVG_TEMPERATURE).add(ValueType.AVG_TEMPERATURE);

		CHARTS.put(ChartType.HUMIDITY, new ArrayList<ValueType>());
		CHARTS.get(ChartType.HUMIDITY).add(ValueType.HUMIDITY);
		CHARTS.get(ChartType.HUMIDITY).add(ValueType.AVG_HUMIDITY);
		CHARTS.put(ChartType.AVG_HUMIDITY, new ArrayList<ValueType>());
		CHARTS.get(ChartType.AVG_HUMIDITY).add(ValueType.MAX_HUMIDITY);
		CHARTS.get(ChartType.AVG_HUMIDITY).add(ValueType.MIN_HUMIDITY);
		CHARTS.get(ChartType.AVG_HUMIDITY).add(ValueType.AVG_HUMIDITY);

		CHARTS.put(ChartType.PRESSURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.PRESSURE).add(ValueType.PRESSURE);
		CHARTS.put(ChartType.AVG_PRESSURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.AVG_PRESSURE).add(ValueType.MAX_PRESSURE);
		CHARTS.get(ChartType.AVG_PRESSURE).add(ValueType.MIN_PRESSURE);
		CHARTS.get(ChartType.AVG_PRESSURE).add(ValueType.AVG_PRESSURE);
		
		CHARTS.put(ChartType.UV, new ArrayList<ValueType>());
		CHARTS.get(ChartType.UV).add(ValueType.UV);
		CHARTS.put(ChartType.AVG_UV, new ArrayList<ValueType>());
		CHARTS.get(ChartType.AVG_UV).add(ValueType.MAX_UV);
		CHARTS.get(ChartType.AVG_UV).add(ValueType.MIN_UV);
		
		CHARTS.put(ChartType.WIND, new ArrayList<ValueType>());
		CHARTS.get(ChartType.WIND).add(ValueType.WIND_SPEED);
		CHARTS.get(ChartType.WIND).add(ValueType.WIND_GUST);
		CHARTS.put(ChartType.AVG_WIND, new ArrayList<ValueType>());
		CHARTS.get(ChartType.AVG_WIND).add(ValueType.MAX_WIND_SPEED);
		CHARTS.get(ChartType.AVG_WIND).add(ValueType.MIN_WIND_SPEED);
		CHARTS.get(ChartType.AVG_WIND).add(ValueType.AVG_WIND_SPEED);


		VALUE_TYPE_MAP.put(TEMPERATURE, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(TEMPERATURE).put(MinMaxAvgSumType.MAX, ValueType.MAX_TEMPERATURE);
		VALUE_TYPE_MAP.get(TEMPERATURE).put(MinMaxAvgSumType.MIN, ValueType.MIN_TEMPERATURE);
		VALUE_TYPE_MAP.get(TEMPERATURE).put(MinMaxAvgSumType.AVG, ValueType.AVG_TEMPERATURE);
		VALUE_TYPE_MAP.put(HUMIDITY, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(HUMIDITY).put(MinMaxAvgSumType.MAX, ValueType.MAX_HUMIDITY);
		VALUE_TYPE_MAP.get(HUMIDITY).put(MinMaxAvgSumType.MIN, ValueType.MIN_HUMIDITY);
		VALUE_TYPE_MAP.get(HUMIDITY).put(MinMaxAvgSumType.AVG, ValueType.AVG_HUMIDITY);
		VALUE_TYPE_MAP.put(PRESSURE, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(PRESSURE).put(MinMaxAvgSumType.MAX, ValueType.MAX_PRESSURE);
		VALUE_TYPE_MAP.get(PRESSURE).put(MinMaxAvgSumType.MIN, ValueType.MIN_PRESSURE);
		VALUE_TYPE_MAP.get(PRESSURE).put(MinMaxAvgSumType.AVG, ValueType.AVG_PRESSURE);
		VALUE_TYPE_MAP.put(UV, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(UV).put(MinMaxAvgSumType.MAX, ValueType.MAX_UV);
		VALUE_TYPE_MAP.get(UV).put(MinMaxAvgSumType.MIN, ValueType.MIN_UV);
		VALUE_TYPE_MAP.put(WIND_SPEED, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(WIND_SPEED).put(MinMaxAvgSumType.MAX, ValueType.MAX_WIND_SPEED);
		VALUE_TYPE_MAP.get(WIND_SPEED).put(MinMaxAvgSumType.MIN, ValueType.MIN_WIND_SPEED);
		VALUE_TYPE_MAP.get(WIND_SPEED).put(MinMaxAvgSumType.AVG, ValueType.AVG_WIND_SPEED);
		VALUE_TYPE_MAP.put(RAIN, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(RAIN).put(MinMaxAvgSumType.SUM, ValueType.RAIN);
		VALUE_TYPE_MAP.put(WIND_GUST, new HashMap<MinMaxAvgSumType, ValueType>());
		VALUE_TYPE_MAP.get(WIND_GUST).put(MinMaxAvgSumType.MAX, ValueType.MAX_WIND_SPEED);
				
		MAIN_CHARTS.put(MainChartType.TEMPERATURE, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.TEMPERATURE).add(ChartType.TEMPERATURE);
		MAIN_CHARTS.get(MainChartType.TEMPERATURE).add(ChartType.AVG_TEMPERATURE);
		MAIN_CHARTS.put(MainChartType.HUMIDITY, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.HUMIDITY).add(ChartType.HUMIDITY);
		MAIN_CHARTS.get(MainChartType.HUMIDITY).add(ChartType.AVG_HUMIDITY);
		MAIN_CHARTS.put(MainChartType.PRESSURE, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.PRESSURE).add(ChartType.PRESSURE);
		MAIN_CHARTS.get(MainChartType.PRESSURE).add(ChartType.AVG_PRESSURE);
		MAIN_CHARTS.put(MainChartType.UV, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.UV).add(ChartType.UV);
		MAIN_CHARTS.get(MainChartType.UV).add(ChartType.AVG_UV);
		MAIN_CHARTS.put(MainChartType.WIND, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.WIND).add(ChartType.WIND);
		MAIN_CHARTS.get(MainChartType.WIND).add(ChartType.AVG_WIND);
	}
	
	/**
	 * Wraps an int code; every comparison in this class uses getType(), so two instances with the
	 * same code are treated as the same quantity.
	 */
	public static class Quantity {
		private int type;

		public Quantity(int type) {
			super();
			this.type = type;
		}
				
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
	}

	/**
	 * The station is stored as given; all other fields keep their defaults (null Floats, false
	 * flags, null time) until set.
	 */
	public Measure(Station station) {
		super();
		this.station = station;
	}

	@Override
	public Float getValueL(ValueType type, boolean seePressure, Settings settings) {
		switch (type) {
		case RAIN:
			return getRainFallL(settings);
		case HUMIDITY:
			return getHumidityL(settings);
		case PRESSURE:
			if (seePressure) {
				return getSeePressureL(settings);
			}
			return getPressureL(settings);
		case TEMPERATURE:
			return getTemperatureL(settings);
		case UV:
			return getUvL(settings);
		case WIND_GUST:
			return getWindGustL(settings);
		case WIND_SPEED:
			return getWindSpeedL(settings);
		case DEW_TEMPERATURE:
			return getDewPointL(settings);
		}
		throw new RuntimeException("Invalid type");
	}

	/**
	 * Compares codes in turn and returns the raw stored value. RAIN and WIND_DIRECTION match no
	 * branch and throw. DEW_TEMPERATURE is computed, not stored.
	 */
	public Float getValue(Quantity type, MinMaxAvgSumType minMaxAvgSumType, boolean seePressure) {
		if(HUMIDITY.getType()==type.getType()) {
			return humidity;
		}
		if(PRESSURE.getType()==type.getType()) {
			if (seePressure) {
				return getSeePressure();
			}
			return pressure;
		}
		if(TEMPERATURE.getType()==type.getType()) {
			return temperature;
		}
		if(UV.getType()==type.getType()) {
			return uv;
		}
		if(WIND_GUST.getType()==type.getType()) {
			return windGust;
		}
		if(WIND_SPEED.getType()==type.getType()) {
			return windSpeed;
		}
		if(DEW_TEMPERATURE.getType()==type.getType()) {
			return getDewPoint();
		}
		throw new RuntimeException("Invalid type");
	}

	/**
	 * Writes the raw field for the matched code. DEW_TEMPERATURE throws because it has no backing
	 * field. RAIN and WIND_DIRECTION also throw.
	 */
	public void setValue(Quantity type, MinMaxAvgSumType valueType, float value) {
		if(HUMIDITY.getType()==type.getType()) {
			this.humidity = value;
			return;
		}
		if(PRESSURE.getType()==type.getType()) {
			pressure = value;
			return;
		}
		if(TEMPERATURE.getType()==type.getType()) {
			temperature = value;
			return;
		}
		if(UV.getType()==type.getType()) {
			uv = value;
			return;
		}
		if(WIND_GUST.getType()==type.getType()) {
			windGust = value;
			return;
		}
		if(WIND_SPEED.getType()==type.getType()) {
			windSpeed = value;
			return;
		}
		if(DEW_TEMPERATURE.getType()==type.getType()) {
			throw new RuntimeException("set dew 2");
		}
		throw new RuntimeException("Invalid type");
	}
	
	@Override
	public Float getValue(ValueType type, boolean seePressure) {
		switch (type) {
		case RAIN:
			return rainFall;
		case HUMIDITY:
			return humidity;
		case PRESSURE:
			if (seePressure) {
				return getSeePressure();
			}
			return pressure;
		case TEMPERATURE:
			return temperature;
		case UV:
			return uv;
		case WIND_GUST:
			return windGust;
		case WIND_SPEED:
			return windSpeed;
		case DEW_TEMPERATURE:
			return getDewPoint();
		}
		throw new RuntimeException("Invalid type");
	}

	@Override
	public void setValue(Float value, ValueType type) {
		switch (type) {
		case HUMIDITY:
			this.humidity = value;
			return;
		case PRESSURE:
			this.pressure = value;
			return;
		case TEMPERATURE:
			this.temperature = value;
			return;
		case UV:
			this.uv = value;
			return;
		case WIND_GUST:
			this.windGust = value;
			return;
		case WIND_SPEED:
			this.windSpeed = value;
			return;
		}
		throw new RuntimeException("Invalid type");	
	}

	/**
	 * Reports the flag for type. The same seven quantities are accepted here and in
	 * setNextMissing; anything else throws.
	 */
	public boolean getNextMissing(ValueType type) {
		switch (type) {
		case HUMIDITY:
			return nextMissingHumidity;
		case PRESSURE:
			return nextMissingPressure;
		case TEMPERATURE:
			return nextMissingTemp;
		case UV:
			return nextMissingUv;
		case WIND_GUST:
			return nextMissingWindGust;
		case WIND_SPEED:
			return nextMissingWindSpeed;
		case DEW_TEMPERATURE:
			return nextMissingDewTemp;
		}
		throw new RuntimeException("Invalid type");
	}
	
	public void setNextMissing(ValueType type, boolean value) {
		switch (type) {
		case HUMIDITY:
			this.nextMissingHumidity = value;
			return;
		case PRESSURE:
			this.nextMissingPressure = value;
			return;
		case TEMPERATURE:
			this.nextMissingTemp = value;
			return;
		case UV:
			this.nextMissingUv = value;
			return;
		case WIND_GUST:
			this.nextMissingWindGust = value;
			return;
		case WIND_SPEED:
			this.nextMissingWindSpeed = value;
			return;
		case DEW_TEMPERATURE:
			this.nextMissingDewTemp = value;
			return;
		}
		throw new RuntimeException("Invalid type "+type);	
	}

	public boolean isNextMissingTemp() {
		return nextMissingTemp;
	}

	public void setNextMissingTemp(boolean nextMissingTemp) {
		this.nextMissingTemp = nextMissingTemp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public long getTime() {
		return time;
	}

	/**
	 * Keeps date in step with time. The Long overload below sets only time and leaves date
	 * unchanged.
	 */
	public void setTime(long time) {
		this.time = time;
		this.date = new Date(time);
	}

	public String getLowBattery() {
		return lowBattery;
	}

	public void setLowBattery(String lowBattery) {
		this.lowBattery = lowBattery;
	}

	public Float getHumidity() {
		return humidity;
	}

	public void setHumidity(Float humidity) {
		this.humidity = humidity;
	}

	public Float getPressure() {
		return pressure;
	}

	public void setPressure(Float pressure) {
		this.pressure = pressure;
	}

	public Float getRainFall() {
		return rainFall;
	}

	public void setRainFall(Float rainFall) {
		this.rainFall = rainFall;
	}

	public Float getTemperature() {
		return temperature;
	}

	public void setTemperature(Float temperature) {
		this.temperature = temperature;
	}

	public Float getUv() {
		return uv;
	}

	public void setUv(Float uv) {
		this.uv = uv;
	}

	public Float getWindAngle() {
		return windAngle;
	}

	public void setWindAngle(Float windAngle) {
		this.windAngle = windAngle;
	}

	public Float getWindGust() {
		return windGust;
	}

	public void setWindGust(Float windGust) {
		this.windGust = windGust;
	}

	public Float getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(Float windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * Supplied by each subclass; nothing in this class calls it.
	 */
	public abstract long getMaxAllowedPause();
	
	public abstract Float getAlarmValue(Alarm alarm);

	/**
	 * Needs temperature, humidity and wind speed. The exp term is humidity/100 times 6.105 times
	 * e^(17.27T/(T+237.7)). For example, T=20, H=50, wind 2: exp term ≈ 11.66, giving 20 + 3.85 −
	 * 1.4 − 4 ≈ 18.45.
	 */
	public Float getFeelTemperature() {
		if (temperature != null && humidity != null && windSpeed != null) {
			double exp = (humidity / 100f)*6.105*Math.exp((temperature * 17.27) / (temperature + 237.7));
			return (float) (temperature + exp * 0.33 - windSpeed * 0.7 - 4.0);
		}
		return null;
	}
	
	/**
	 * Reduces station pressure to sea level using a fixed height of 425, a lapse rate of 0.0065
	 * and the exponent −5.257. A missing temperature is taken as 14.
	 */
	public Float getSeePressure() {
		if (pressure == null) {
			return null;
		}
		double exp = -5.257;
		double T0 = 273.15;
		double i = 0.0065;
		double h = 425;
		// With T=14: a = 1 − 2.7625/289.9125 ≈ 0.99047. a^−5.257 ≈ 1.0516, so a station pressure
		// of 970 becomes about 1020.1.
		double a = 1-((i*h)/((temperature == null ? 14.0 : temperature) + i*h + T0));
		return (float) (((double) pressure)*Math.pow(a, exp));
	}
	
	/**
	 * Magnus-style dew point: alfa = ln(H/100) + 17.67T/(T+243.5), result =
	 * 243.5·alfa/(17.67−alfa). For example, T=20, H=50: alfa ≈ 0.648, giving ≈ 9.27. A humidity of
	 * 0 makes the log −Infinity and the result NaN.
	 */
	protected Float countDewPoint(Float temperature, Float humidity) {
		if (temperature != null && humidity != null) {
			double alfa = Math.log(humidity/100d) + (temperature * 17.67d)/(temperature + 243.5d);
			return (float) ((243.5d * alfa)/(17.67d - alfa));
		}
		return null;
	}

	public Float getDewPoint() {
		return countDewPoint(temperature, humidity);
	}

	/**
	 * Both the max and min variants compute from the same current temperature and humidity as
	 * getDewPoint, so all three return the same number.
	 */
	public Float getMaxDewPoint() {
		return countDewPoint(temperature, humidity);
	}

	public Float getMinDewPoint() {
		return countDewPoint(temperature, humidity);
	}

	/**
	 * Humidity, UV and wind angle are returned without any Settings conversion. Settings is not
	 * dereferenced, so a null settings argument is accepted here.
	 */
	public Float getHumidityL(Settings settings) {
		return humidity;
	}

	/**
	 * Passes the stored value and the unit resolved from the settings code to the matching
	 * Settings translator. The same pattern is used by the other converted getters below, and each
	 * one dereferences settings.
	 */
	public Float getPressureL(Settings settings) {
		return Settings.translateToStandardPressure(pressure, Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}

	public Float getRainFallL(Settings settings) {
		return Settings.translateToStandardRain(rainFall, Settings.RainUnit.getRainUnit(settings.getRainUnit()));
	}

	public Float getTemperatureL(Settings settings) {
		return Settings.translateToStandardTemp(temperature, Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	public Float getUvL(Settings settings) {
		return uv;
	}

	public Float getWindAngleL(Settings settings) {
		return windAngle;
	}

	public Float getWindGustL(Settings settings) {
		return Settings.translateToStandardWind(windGust, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

	public Float getWindSpeedL(Settings settings) {
		return Settings.translateToStandardWind(windSpeed, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

	/**
	 * Converts the derived feel temperature, which is null unless temperature, humidity and wind
	 * speed are all set.
	 */
	public Float getFeelTemperatureL(Settings settings) {
		return Settings.translateToStandardTemp(getFeelTemperature(), Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	public Float getSeePressureL(Settings settings) {
		return Settings.translateToStandardPressure(getSeePressure(), Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}
	
	public Float getDewPointL(Settings settings) {
		return Settings.translateToStandardTemp(getDewPoint(), Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	@Override
	public int hashCode() {
		// Hashes by whole minutes of time, e.g. 125000 ms → 2. Readings within the same minute
		// share a bucket, while equals still compares exact milliseconds. Throws if time is unset.
		return (int)(time/1000/60);
	}

	@Override
	public boolean equals(Object obj) {
		// Casts without a type check and compares only time. Readings from different stations with
		// equal timestamps are therefore equal, and isSameAs must be used to compare values.
		Measure other = (Measure)obj;
		return this.time.equals(other.getTime());
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	/**
	 * Returns the first chart of the group whose isRegular() equals regular. It throws if
	 * MAIN_CHARTS has no such entry, or if it has no entry for the group.
	 */
	public static final ChartType getChartType(MainChartType mainChartType, boolean regular) {
		// Walks the group's list in insertion order. In the static data each group holds one chart
		// of each kind, provided the two differ in isRegular().
		for (ChartType chartType : MAIN_CHARTS.get(mainChartType)) {
			if (chartType.isRegular() == regular) {
				return chartType;
			}
		}
		throw new RuntimeException("invalid master data");
	}

	public static final MainChartType identifyMainChartType(ChartType chartType) {
		// HashMap key order is unspecified. It does not affect the result because each ChartType
		// appears in exactly one group's list in the static block.
		for (MainChartType mct : Measure.MAIN_CHARTS.keySet()) {
			if (MAIN_CHARTS.get(mct).contains(chartType)) {
				return mct;
			}
		}
		throw new RuntimeException("Invalid chart type "+chartType);
	}

	/**
	 * Compares the eight stored measurement fields, treating two nulls as equal and one null as a
	 * difference. Time, id, channel, station, flags and battery state are ignored. Float.equals
	 * compares bit patterns, so NaN matches NaN while 0.0 and −0.0 differ.
	 */
	public boolean isSameAs(Measure measure) {
		if (this.humidity == null && measure.getHumidity() == null) {
			
		} else if (this.humidity == null || !humidity.equals(measure.getHumidity())) {
			return false;
		}
		if (this.pressure == null && measure.getPressure() == null) {
			
		} else if (this.pressure == null || !pressure.equals(measure.getPressure())) {
			return false;
		}
		if (this.rainFall == null && measure.getRainFall() == null) {
			
		} else if (this.rainFall == null || !rainFall.equals(measure.getRainFall())) {
			return false;
		}
		if (this.temperature == null && measure.getTemperature() == null) {
			
		} else if (this.temperature == null || !temperature.equals(measure.getTemperature())) {
			return false;
		}
		if (this.uv == null && measure.getUv() == null) {
			
		} else if (this.uv == null || !uv.equals(measure.getUv())) {
			return false;
		}
		if (this.windAngle == null && measure.getWindAngle() == null) {
			
		} else if (this.windAngle == null || !windAngle.equals(measure.getWindAngle())) {
			return false;
		}
		if (this.windGust == null && measure.getWindGust() == null) {
			
		} else if (this.windGust == null || !windGust.equals(measure.getWindGust())) {
			return false;
		}
		if (this.windSpeed == null && measure.getWindSpeed() == null) {
			
		} else if (this.windSpeed == null || !windSpeed.equals(measure.getWindSpeed())) {
			return false;
		}
		return true;
	}

}
