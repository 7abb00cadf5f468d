/*
 * Holds one station's forecast for a point in time, with nullable humidity, pressure, rain,
 * temperature and wind readings. Readings are kept in the base units named by the translate
 * parameters (Celsius, hPa, mm, m/s), and the L getters convert them to the units chosen in
 * Settings through the static translate helpers. The GetValue methods dispatch by ValueType to the
 * fields or to the L getters. Static tables link top-level chart groups to chart kinds and chart
 * kinds to the ValueTypes they draw, and getChartType and identifyMainChartType search across
 * them. Equality and hashing use only the time.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.model.Settings.PressureUnit;
import com.pelrodex.meteo.db.model.Settings.RainUnit;
import com.pelrodex.meteo.db.model.Settings.TempUnit;
import com.pelrodex.meteo.db.model.Settings.WindUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Forecast implements Serializable, GetValue {

	/** Serial version ID */
	private static final long serialVersionUID = 1108291919958823241L;

	/**
	 * Quantity does not override equals, so the lists below match these exact instances, not equal
	 * codes.
	 */
	public static final Quantity TEMPERATURE = new Quantity(1);
	public static final Quantity DEW_TEMPERATURE = new Quantity(2);
	public static final Quantity HUMIDITY = new Quantity(3);
	public static final Quantity PRESSURE = new Quantity(4);
	public static final Quantity WIND_SPEED = new Quantity(6);
	public static final Quantity WIND_DIRECTION = new Quantity(8);
	public static final Quantity RAIN = new Quantity(9);
	
	/**
	 * Same order as allMeasurementTypes, but without DEW_TEMPERATURE.
	 */
	public static final List<Quantity> phisicalMeasurementTypes = new ArrayList<Quantity>();
	static {
		phisicalMeasurementTypes.add(TEMPERATURE);
		phisicalMeasurementTypes.add(HUMIDITY);
		phisicalMeasurementTypes.add(PRESSURE);
		phisicalMeasurementTypes.add(WIND_SPEED);
		phisicalMeasurementTypes.add(WIND_DIRECTION);
		phisicalMeasurementTypes.add(RAIN);
	}
	public static final List<Quantity> allMeasurementTypes = new ArrayList<Quantity>();
	static {
		allMeasurementTypes.add(TEMPERATURE);
		allMeasurementTypes.add(DEW_TEMPERATURE);
		allMeasurementTypes.add(HUMIDITY);
		allMeasurementTypes.add(PRESSURE);
		allMeasurementTypes.add(WIND_SPEED);
		allMeasurementTypes.add(WIND_DIRECTION);
		allMeasurementTypes.add(RAIN);
	}
	
	/**
	 * Keys are the nested ChartType declared below, which shadows the package-level one here. Each
	 * chart draws a single ValueType.
	 */
	public static final Map<ChartType, List<ValueType>> CHARTS = new HashMap<>();
	static {
		CHARTS.put(ChartType.TEMPERATURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.TEMPERATURE).add(ValueType.TEMPERATURE);
		
		CHARTS.put(ChartType.HUMIDITY, new ArrayList<ValueType>());
		CHARTS.get(ChartType.HUMIDITY).add(ValueType.HUMIDITY);

		CHARTS.put(ChartType.PRESSURE, new ArrayList<ValueType>());
		CHARTS.get(ChartType.PRESSURE).add(ValueType.PRESSURE);
		
		CHARTS.put(ChartType.WIND, new ArrayList<ValueType>());
		CHARTS.get(ChartType.WIND).add(ValueType.WIND_SPEED);
	}

	
	/**
	 * UV maps to an empty list, so getChartType returns null for it, and RAIN has no entry at all.
	 */
	public static final Map<MainChartType, List<ChartType>> MAIN_CHARTS = new HashMap<>();
	static {
		MAIN_CHARTS.put(MainChartType.TEMPERATURE, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.TEMPERATURE).add(ChartType.TEMPERATURE);
		
		MAIN_CHARTS.put(MainChartType.HUMIDITY, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.HUMIDITY).add(ChartType.HUMIDITY);

		MAIN_CHARTS.put(MainChartType.PRESSURE, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.PRESSURE).add(ChartType.PRESSURE);
		
		MAIN_CHARTS.put(MainChartType.WIND, new ArrayList<ChartType>());
		MAIN_CHARTS.get(MainChartType.WIND).add(ChartType.WIND);
		
		MAIN_CHARTS.put(MainChartType.UV, new ArrayList<ChartType>());
	}
	
	private Station station;
	private long id;
	
	/**
	 * No constructor sets this, so it stays 0 until setX is called.
	 */
	private float x;
	
	private Long time;
	protected Float humidity;
	protected Float pressure;
	protected Float rainFall;
	protected Float temperature;
	protected Float windAngle;
	protected Float windSpeed;
	
	
	
	/**
	 * Leaves time and every reading null, so time must be set before getTime, hashCode or equals
	 * is called.
	 */
	public Forecast(Station station) {
		this.station = station;
	}
	
	public Forecast(Station station, Long time, Float humidity, Float pressure, Float rainFall, Float temperature,
			Float windAngle, Float windSpeed) {
		this.station = station;
		this.time = time;
		this.humidity = humidity;
		this.pressure = pressure;
		this.rainFall = rainFall;
		this.temperature = temperature;
		this.windAngle = windAngle;
		this.windSpeed = windSpeed;
	}
	
	/**
	 * Copies the station, the time and the six readings from the measure; id and x keep their
	 * defaults.
	 */
	public Forecast(Measure measure) {
		this(measure.getStation(), measure.getTime(), measure.getHumidity(), measure.getPressure(), measure.getRainFall(),
				measure.getTemperature(), measure.getWindAngle(), measure.getWindSpeed());
	}

	/**
	 * Forecasts keep no sea-level pressure, so seePressure is not used. Types other than the five
	 * listed throw.
	 */
	@Override
	public Float getValueL(ValueType type, boolean seePressure, Settings settings) {
		switch (type) {
		case HUMIDITY:
			return getHumidityL(settings);
		case PRESSURE:
			return getPressureL(settings);
		case RAIN:
			return getRainFallL(settings);
		case TEMPERATURE:
			return getTemperatureL(settings);
		case WIND_SPEED:
			return getWindSpeedL(settings);
		default:
			throw new RuntimeException("Invalid type");
		}
	}

	@Override
	public Float getValue(ValueType type, boolean seePressure) {
		// Returns the stored base-unit value without conversion and accepts the same five types as
		// getValueL.
		switch (type) {
		case HUMIDITY:
			return this.humidity;
		case PRESSURE:
			return this.pressure;
		case RAIN:
			return this.rainFall;
		case TEMPERATURE:
			return this.temperature;
		case WIND_SPEED:
			return this.windSpeed;
		default:
			throw new RuntimeException("Invalid type");
		}
	}

	@Override
	public void setValue(Float value, ValueType type) {
		// Only four types are handled: RAIN, which the getters accept, throws here, so rain must
		// be set through setRainFall.
		switch (type) {
		case HUMIDITY:
			this.humidity = value;
			break;
		case PRESSURE:
			this.pressure = value;
			break;
		case TEMPERATURE:
			this.temperature = value;
			break;
		case WIND_SPEED:
			this.windSpeed = value;
			break;
		default:
			throw new RuntimeException("Invalid type");
		}
		
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Unboxes time, so calling this while time is null throws a NullPointerException.
	 */
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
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
	public Float getWindAngle() {
		return windAngle;
	}
	public void setWindAngle(Float windAngle) {
		this.windAngle = windAngle;
	}
	public Float getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(Float windSpeed) {
		this.windSpeed = windSpeed;
	}
	/**
	 * Boxed overload: passing null clears the time.
	 */
	public void setTime(Long time) {
		this.time = time;
	}
	/**
	 * Settings offers no humidity unit, so the value is returned unchanged; getWindAngleL does the
	 * same for the angle.
	 */
	public Float getHumidityL(Settings settings) {
		return this.humidity;
	}
	
	public Float getPressureL(Settings settings) {
		// The unit comes from Settings as a code and is resolved by PressureUnit.getPressureUnit
		// before conversion.
		return translatePressure(this.pressure, PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}
	public Float getRainFallL(Settings settings) {
		return translateRain(this.rainFall, RainUnit.getRainUnit(settings.getRainUnit()));
	}
	public Float getTemperatureL(Settings settings) {
		return translateTemp(this.temperature, TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}
	public Float getWindAngleL(Settings settings) {
		return this.windAngle;
	}
	public Float getWindSpeedL(Settings settings) {
		return translateWind(this.windSpeed, WindUnit.getWindUnit(settings.getWindUnit()));
	}

	@Override
	public int hashCode() {
		// Minute bucket of the time: for example, 125,000 ms gives 125 s and then 2. Equal times
		// always land in the same bucket, which keeps this consistent with equals.
		return (int) ((time / 1000) / 60);
	}

	@Override
	public boolean equals(Object other) {
		// Compares times only and ignores the readings (isSameAs compares those). other must be a
		// non-null Forecast for the cast to succeed.
		return this.time.equals(((Forecast)other).getTime());
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}
	
	/**
	 * Converts to Fahrenheit only for FARENHAIT: for example, 20 gives 32 + 36 = 68. Any other
	 * unit returns the input unchanged, and null stays null.
	 */
	public static final Float translateTemp(Float tempC, TempUnit unit) {
		Float result = tempC;
		if(unit == TempUnit.FARENHAIT) {
			result = tempC == null ? null : 32 + tempC * 1.8f;
		}
		return result;
	}

	/**
	 * Dividing by 33.863888 gives inHg and by 1.333223874 gives mmHg: 1013.25 hPa gives about
	 * 29.92 and about 760. Any other unit passes the value through.
	 */
	public static final Float translatePressure(Float pressureHPa, PressureUnit unit) {
		Float result = pressureHPa;
		if(unit == PressureUnit.INCHHG) {
			result = pressureHPa == null ? null : pressureHPa / 33.863888f;
		} else if(unit == PressureUnit.MMHG) {
			result = pressureHPa == null ? null : pressureHPa / 1.333223874f;
		}
		return result;
	}

	/**
	 * Millimetres to inches for INCHH: for example, 25.4 gives 1.0. Any other unit passes through.
	 */
	public static final Float translateRain(Float rainInMm, RainUnit unit) {
		Float result = rainInMm;
		if(unit == RainUnit.INCHH) {
			result = rainInMm == null ? null : rainInMm / 25.4f;
		}
		return result;
	}

	/**
	 * Divides by the size of one target unit in m/s. For example, 10 m/s gives about 36 km/h,
	 * 19.44 knots or 22.37 mph; any other unit leaves it as m/s.
	 */
	public static final Float translateWind(Float windInMs, WindUnit unit) {
		Float result = windInMs;
		if(unit == WindUnit.KNOT) {
			result = windInMs == null ? null : windInMs / 0.514444444f;
		} else if(unit == WindUnit.KPH) {
			result = windInMs == null ? null : windInMs / 0.2777778f;
		} else if(unit == WindUnit.MPH) {
			result = windInMs == null ? null : windInMs / 0.44704f;
		}
		return result;
	}
	
	/**
	 * Compares all six readings in order and stops at the first difference. Time and station are
	 * not compared. Float.equals is used, so 0.0 and -0.0 differ while NaN matches NaN.
	 */
	public boolean isSameAs(Forecast forecast) {
		boolean isSame = true;

		// A value only differs when at least one side is set and they are not equal
		if((this.humidity != null || forecast.getHumidity() != null) && !(this.humidity != null && this.humidity.equals(forecast.getHumidity()))) {
			isSame = false; 
		} else if((this.pressure != null || forecast.getPressure() != null) && !(this.pressure != null && this.pressure.equals(forecast.getPressure()))) {
			isSame = false;
		} else if((this.rainFall != null || forecast.getRainFall() != null) && !(this.rainFall != null && this.rainFall.equals(forecast.getRainFall()))) {
			isSame = false;
		} else if((this.temperature != null || forecast.getTemperature() != null) && !(this.temperature != null && this.temperature.equals(forecast.getTemperature()))) {
			isSame = false;
		} else if((this.windAngle != null || forecast.getWindAngle() != null) && !(this.windAngle != null && this.windAngle.equals(forecast.getWindAngle()))) {
			isSame = false;
		} else if((this.windSpeed != null || forecast.getWindSpeed() != null) && !(this.windSpeed != null && this.windSpeed.equals(forecast.getWindSpeed()))) {
			isSame = false;
		}
	
		return isSame;
	}

	/**
	 * Inside Forecast this four-entry version shadows the package-level ChartType. It has no UV or
	 * average kinds, and every entry is regular.
	 */
	public enum ChartType {

		TEMPERATURE(true),
		HUMIDITY(true),
		PRESSURE(true),
		WIND(true),
		;
		
		
		private boolean regular;
		
		private ChartType(boolean regular) {
			this.regular = regular;
		}
		
		public boolean isRegular() {
			return regular;
		}

		public static final List<ChartType> regularTypes() {
			List<ChartType> all = new ArrayList<ChartType>();
			all.add(TEMPERATURE);
			all.add(HUMIDITY);
			all.add(PRESSURE);
			all.add(WIND);
			return all;
		}
		
	}
	
	/**
	 * Wraps an int code and has no equals or hashCode, so instances compare by identity.
	 */
	public static class Quantity {
		private int type;

		public Quantity(int type) {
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
	 * Returns the first chart in mainType's list whose regular flag matches, or null when none
	 * does. Every nested kind is regular, so regular=false always yields null. mainType must be a
	 * key of MAIN_CHARTS.
	 */
	public static final ChartType getChartType(MainChartType mainType, boolean regular) {
		ChartType result = null;
		for(ChartType type : MAIN_CHARTS.get(mainType)) {
			if(type.isRegular() == regular) {
				result = type;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Each chart kind sits in exactly one list, so the HashMap's iteration order cannot change the
	 * result. A kind found in no list throws.
	 */
	public static final MainChartType identifyMainChartType(ChartType type) {
		MainChartType result = null;
		for(Entry<MainChartType, List<ChartType>> entry : MAIN_CHARTS.entrySet()) {
			if(entry.getValue().contains(type)) {
				result = entry.getKey();
				break;
			}
		}
		if(result == null) {
			throw new RuntimeException("Invalid chart type " + type);
		}
		return result;
	}
}
