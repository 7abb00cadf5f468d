/*
 * Serializable alarm record: station, channel and device fields, int codes for Type, Period,
 * ValueType and Functions, thresholds value1 and value2, the last measured value and time, and a
 * fired flag. The type code selects which unit enum from Settings the unit id belongs to. The unit
 * methods all branch the same way: pressure; temperature or dew point; rain; wind gust or wind
 * speed. Other types pass values through unchanged and have no unit name. Because Type.getType
 * throws for an unknown code, including the default 0, type must be set before the unit methods
 * run. The nested enums map between display names, numeric ids and short codes.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.model.Settings.PressureUnit;
import com.pelrodex.meteo.db.model.Settings.RainUnit;
import com.pelrodex.meteo.db.model.Settings.TempUnit;
import com.pelrodex.meteo.db.model.Settings.WindUnit;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class Alarm implements Serializable {

	private static final long serialVersionUID = -5747683960512638508L;
	@Getter @Setter
	private long id;

	@Getter @Setter
	private String name;
	@Getter @Setter
	private String deviceId;
	@Getter @Setter
	private int stationId;
	@Getter @Setter
	private String channel;
	/**
	 * Holds a Type id (1 to 9); any other value makes every unit method below throw
	 * RuntimeException.
	 */
	@Getter @Setter
	private int type;

	@Getter @Setter
	private int period;
	@Getter @Setter
	private int valueType;

	@Getter @Setter
	private int function;
	/**
	 * Kept in the alarm's own unit; getValue1Unified and getValue2Unified give the standard-unit
	 * form.
	 */
	@Getter @Setter
	private Float value1;
	@Getter @Setter
	private Float value2;
	
	@Getter @Setter
	private Float measureValue;
	@Getter @Setter
	private Date measuretime;
	
	@Getter @Setter
	private boolean fired;
	
	/**
	 * An id inside whichever unit enum type selects, so the same number means different units for
	 * pressure and for rain.
	 */
	@Getter
	private Integer unit;

	/**
	 * Stores the id as given, with no check against type.
	 */
	public void setUnit(Integer unit) {
		this.unit = unit;
	}
	
	/**
	 * Converts measureValue from the alarm's unit to the standard unit via
	 * Settings.translateToStandard*. It returns null for a null value and the raw value for wind
	 * angle, UV and humidity.
	 */
	public Float getDeunifiedMeasureValue() {
		if (measureValue == null) {
			return null;
		}

		Type type = Type.getType(this.type);

		if (type == Type.PRESSURE) {
			return Settings.translateToStandardPressure(measureValue, PressureUnit.getPressureUnit(unit));
		}

		if ((type == Type.DEWPOINT) || (type == Type.TEMPERATURE)) {
			return Settings.translateToStandardTemp(measureValue, TempUnit.getTempUnit(unit));
		}

		if (type == Type.RAIN) {
			return Settings.translateToStandardRain(measureValue, RainUnit.getRainUnit(unit));
		}
		
		if ((type == Type.WINDGUST) || (type == Type.WINDSPEED)) {
			return Settings.translateToStandardWind(measureValue, WindUnit.getWindUnit(unit));
		}
		
		return measureValue;			
	}
 
	/**
	 * Returns the numeric code plus a space, not the Type name: type 7 gives "7 ".
	 */
	public String getTypeDesc() {
		return this.type + " ";
	}

	public Float getValue1Unified() {
		return getValueUnified(value1);
	}

	/**
	 * The same branching as getDeunifiedMeasureValue, applied to the value passed in; the
	 * parameter shadows the value1 field.
	 */
	private Float getValueUnified(Float value1) {
		if (value1 == null) {
			return null;
		}

		Type type = Type.getType(this.type);

		if (type == Type.PRESSURE) {
			return Settings.translateToStandardPressure(value1, PressureUnit.getPressureUnit(unit));
		}

		if ((type == Type.DEWPOINT) || (type == Type.TEMPERATURE)) {
			return Settings.translateToStandardTemp(value1, TempUnit.getTempUnit(unit));
		}

		if (type == Type.RAIN) {
			return Settings.translateToStandardRain(value1, RainUnit.getRainUnit(unit));
		}

		if ((type == Type.WINDGUST) || (type == Type.WINDSPEED)) {
			return Settings.translateToStandardWind(value1, WindUnit.getWindUnit(unit));
		}

		return value1;
	}

	public Float getValue2Unified()
	{
		return getValueUnified(value2);
	}	
	
	/**
	 * Resolves a unit name to its id through the enum that type selects. For types without units,
	 * unit keeps its previous value.
	 */
	public void setUnit(String unitName) {
		Type type = Type.getType(this.type);

		if (type == Type.PRESSURE) {
			this.unit = PressureUnit.getPressureUnit(unitName).getId();
			return;
		}

		if ((type == Type.DEWPOINT) || (type == Type.TEMPERATURE)) {
			this.unit = TempUnit.getTempUnit(unitName).getId();
			return;
		}
		
		if (type == Type.RAIN) {
			this.unit = RainUnit.getRainUnit(unitName).getId();
			return;
		}
		
		if ((type == Type.WINDGUST) || (type == Type.WINDSPEED)) {
			this.unit = WindUnit.getWindUnit(unitName).getId();
			return;
		}				
	}
	
	/**
	 * Returns the empty string for wind angle, UV and humidity.
	 */
	public String getUnitName() {
		Type type = Type.getType(this.type);

		if (type == Type.PRESSURE) {
			return PressureUnit.getPressureUnit(unit).getName();
		}

		if ((type == Type.DEWPOINT) || (type == Type.TEMPERATURE)) {
			return TempUnit.getTempUnit(unit).getName();
		}
		
		if (type == Type.RAIN) {
			return RainUnit.getRainUnit(unit).getName();
		}
		
		if ((type == Type.WINDGUST) || (type == Type.WINDSPEED)) {
			return WindUnit.getWindUnit(unit).getName();
		}
		
		return "";			
	}
	
	/**
	 * Each constant pairs a display name, a numeric id and a short code.
	 */
	public enum Period {

		EVERY_MEASURE("Every Measure", 1, "E"), 
		HOUR("1 Hour", 2, "1"), 
		HOURS_2("2 Hours", 3, "2"), 
		HOURS_4("4 Hours", 4, "4"), 
		HOURS_8("8 hours", 5, "8"), 
		DAY("Day", 6, "D"), 
		WEEK("Week", 7, "W"), 
		MONTH("Month", 8, "M"), 
		YEAR("Year", 9, "Y");

		@Getter @Setter	 
		private String name;
		@Getter @Setter	 
		private int id;
		@Getter @Setter	 
		private String shortDesc;

		private Period(String name, int id, String shortDesc) {
			this.name = name;
			this.id = id;
			this.shortDesc = shortDesc;
		}

		/**
		 * Matches the display-name field, not the constant name: "1 Hour" gives HOUR, while "HOUR"
		 * throws.
		 */
		public static final Period getPeriod(String name) {
			for (Period type : Period.values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

		public static final Period getPeriod(int id) {
			for (Period type : Period.values()) {
				if (type.id == id) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

	}

	/**
	 * Same name, id and short-code scheme as Period; lookups throw when nothing matches.
	 */
	public enum ValueType {

		ACTUAL("Actual", 1, "Actual"),
		MIN("Min", 2, "MIN"), 
		MAX("Max", 3, "MAX"), 
		AVG("Avg", 4, "AVG"),
		SUM("Sum", 5, "SUM");

		@Getter @Setter	 		
		private String name;
		@Getter @Setter	 		
		private int id;
		@Getter @Setter	 		
		private String shortDesc;

		private ValueType(String name, int id, String shortDesc) {
			this.name = name;
			this.id = id;
			this.shortDesc = shortDesc;
		}

		public static final ValueType getValueType(String name) {
			for (ValueType type : ValueType.values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

		public static final ValueType getValueType(int id) {
			for (ValueType type : ValueType.values()) {
				if (type.id == id) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}
	}

	/**
	 * Same scheme; getFunctions by name matches the display text, so "From Interval" gives
	 * FROM_INTERVAL.
	 */
	public enum Functions {

		BELOW("Below", 1, "B"), 
		ABOVE("Above", 2, "A"),
		FROM_INTERVAL("From Interval", 3, "I");
 
		@Getter @Setter	 
		private String name;
		@Getter @Setter	 
		private int id;
		@Getter @Setter	 
		private String shortDesc;

		private Functions(String name, int id, String shortDesc) {
			this.name = name;
			this.id = id;
			this.shortDesc = shortDesc;
		}

		public static final Functions getFunctions(String name) {
			for (Functions type : Functions.values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

		public static final Functions getFunctions(int id) {
			for (Functions type : Functions.values()) {
				if (type.id == id) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

	}

	/**
	 * Short codes repeat: wind angle, gust and speed all use "W", and humidity and dew point both
	 * use "H". So shortDesc cannot identify a type; lookups go by name or id.
	 */
	public enum Type {

		TEMPERATURE("Temperature", 1, "T"), 
		RAIN("Rain", 2, "R"),
		WINDANGLE("Wind Angle", 3, "W"), 
		WINDGUST("Wind Gust", 4, "W"), 
		WINDSPEED("Wind Speed", 5, "W"), 
		UV("UV", 6, "U"), 
		PRESSURE("Pressure", 7, "P"), 
		HUMIDITY("Humidity", 8, "H"),
		DEWPOINT("Dew Point", 9, "H");

		@Getter @Setter	 
		private String name;
		@Getter @Setter
		private int id;
		@Getter @Setter
		private String shortDesc;

		private Type(String name, int id, String shortDesc) {
			this.name = name;
			this.id = id;
			this.shortDesc = shortDesc;
		}

		public static final Type getType(String name) {
			for (Type type : Type.values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

		/**
		 * Takes a long and compares it with each int id after widening; no match throws
		 * RuntimeException.
		 */
		public static final Type getType(long typeId) {
			for (Type type : Type.values()) {
				if (type.id == typeId) {
					return type;
				}
			}

			throw new RuntimeException("Invalid period");
		}

	}

}
