/*
 * Holds a user's preferences as plain numeric codes and supplies the enums and static converters
 * that turn those codes into units. Each unit field stores the id of a constant in the matching
 * enum, and callers such as RegularMeasure resolve it with the enum's int lookup before calling a
 * translateTo or translateFrom helper. Every enum finds its constants by name or by id with a
 * linear scan over values(), and throws RuntimeException when nothing matches. Each unit family
 * has one private worker that takes a direction flag. A To method and a From method wrap it, so
 * both directions use the same factor.
 */
package com.pelrodex.meteo.db.model;

import java.io.Serializable;

public final class Settings implements Serializable {
	private static final long serialVersionUID = -4506074910613654084L;

	private long id;
	
	/**
	 * Forecast ids run from 1 to 3, so the default 0 matches no Forecast constant.
	 */
	private long forecast;
	
	/**
	 * Boxed, so it starts as null rather than 0, and any caller that unboxes it must handle null.
	 */
	private Long interval;
	
	/**
	 * Unit ids start at 1 in every unit enum. Until a setter stores a valid id, the default 0
	 * makes the matching int lookup throw.
	 */
	private int temperatureUnit;
	
	private int rainUnit;
	
	private int windUnit;
	
	private int pressureUnit;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getForecast() {
		return forecast;
	}

	public void setForecast(long forecast) {
		this.forecast = forecast;
	}

	public Long getInterval() {
		return interval;
	}

	public void setInterval(Long interval) {
		this.interval = interval;
	}

	public int getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(int temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public int getRainUnit() {
		return rainUnit;
	}

	public void setRainUnit(int rainUnit) {
		this.rainUnit = rainUnit;
	}

	public int getWindUnit() {
		return windUnit;
	}

	public void setWindUnit(int windUnit) {
		this.windUnit = windUnit;
	}

	public int getPressureUnit() {
		return pressureUnit;
	}

	public void setPressureUnit(int pressureUnit) {
		this.pressureUnit = pressureUnit;
	}	
	
	public enum Forecast {
		NONE("None", 1), FUTURE("Only Future", 2), HISTORY("With History", 3);

		private String name;
		private long id;
		
		private Forecast(String name, long id) {
			this.name = name;
			this.id = id;
		}
		
		/**
		 * Compares the label case-sensitively. A null argument never matches, so it ends in the
		 * throw.
		 */
		public static final Forecast getForecast(String name) {
			for(final Forecast value: Forecast.values()) {
				if(value.name.equals(name)) return value;
			}
			throw new RuntimeException("Invalid forecast");
		}
		
		public static final Forecast getForecast(long id) {
			for(final Forecast value: Forecast.values()) {
				if(value.id == id) return value;
			}
			throw new RuntimeException("Invalid Forecast");
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}		
	}
	
	public enum TempUnit {
		/**
		 * Each constant pairs a display label with the numeric id that the temperatureUnit field
		 * stores.
		 */
		CELSIUS("\u00b0C", 1), FARENHAIT("\u00b0F", 2);

		private String name;
		private int id;
		
		private TempUnit(String name, int id) {
			this.name = name;
			this.id = id;
		}
		
		public static final TempUnit getTempUnit(String name) {
			for(final TempUnit value: TempUnit.values()) {
				if(value.name.equals(name)) return value;
			}
			throw new RuntimeException("Invalid temp unit");
		}
		
		public static final TempUnit getTempUnit(int id) {
			for(final TempUnit value: TempUnit.values()) {
				if(value.id == id) return value;
			}
			throw new RuntimeException("Invalid period");
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}		
	}	
	
	public enum PressureUnit {
		HECTOPASCALS("hPa", 1), INCHHG("inHg", 2), MMHG("mmHg", 3);

		private String name;
		private int id;
		
		private PressureUnit(String name, int id) {
			this.name = name;
			this.id = id;
		}
		
		public static final PressureUnit getPressureUnit(String name) {
			for(final PressureUnit value: PressureUnit.values()) {
				if(value.name.equals(name)) return value;
			}
			throw new RuntimeException("Invalid pressure unit");
		}
		
		public static final PressureUnit getPressureUnit(int id) {
			for(final PressureUnit value: PressureUnit.values()) {
				if(value.id == id) return value;
			}
			throw new RuntimeException("Invalid pressure unit");
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}		
	}
	
	public enum RainUnit {
		MMH("mm/h", 1), INCHH("in/h", 2);

		private String name;
		private int id;
		
		private RainUnit(String name, int id) {
			this.name = name;
			this.id = id;
		}
		
		public static final RainUnit getRainUnit(String name) {
			for(final RainUnit value: RainUnit.values()) {
				if(value.name.equals(name)) return value;
			}
			throw new RuntimeException("Invalid rain unit");
		}
		
		public static final RainUnit getRainUnit(int id) {
			for(final RainUnit value: RainUnit.values()) {
				if(value.id == id) return value;
			}
			throw new RuntimeException("Invalid rain unit");
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}		
	}
	
	public enum WindUnit {
		MS("m/s", 1), KPH("kph", 2), MPH("mph", 3), KNOT("knots", 4);

		private String name;
		private int id;
		
		private WindUnit(String name, int id) {
			this.name = name;
			this.id = id;
		}
		
		public static final WindUnit getWindUnit(String name) {
			for(final WindUnit value: WindUnit.values()) {
				if(value.name.equals(name)) return value;
			}
			throw new RuntimeException("Invalid wind unit");
		}
		
		public static final WindUnit getWindUnit(int id) {
			for(final WindUnit value: WindUnit.values()) {
				if(value.id == id) return value;
			}
			throw new RuntimeException("Invalid wind unit");
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}		
	}	
	
	/**
	 * Toward the selected unit the value is divided by the unit's factor, and on the way back it
	 * is multiplied. HECTOPASCALS and a null unit return the value unchanged. The null check sits
	 * inside each branch, so a null value yields null in every unit.
	 */
	private static final Float translateStandardPressure(Float value, Settings.PressureUnit unit, boolean toStandardUnit) {
		if(unit == Settings.PressureUnit.INCHHG) {
			return (value == null) ? null : (toStandardUnit ? value / 33.863888F : value * 33.863888F);
		} else if (unit == Settings.PressureUnit.MMHG) {
			return (value == null) ? null : (toStandardUnit ? value / 1.3332239F : value * 1.3332239F);
		} else {
			return value;
		}
	}
	
	/**
	 * RegularMeasure's L-suffixed readers use this direction; for INCHHG, 1013.25 gives about
	 * 29.92.
	 */
	public static final Float translateToStandardPressure(Float value, Settings.PressureUnit unit) {
		return Settings.translateStandardPressure(value, unit, true);
	}
	
	/**
	 * Reverses translateToStandardPressure with the same factor, up to float rounding.
	 */
	public static final Float translateFromStandardPressure(Float value, Settings.PressureUnit unit) {
		return Settings.translateStandardPressure(value, unit, false);
	}	
	
	private static final Float translateStandardTemp(Float value, Settings.TempUnit unit, boolean toStandardUnit) {
		// For FARENHAIT the true direction computes 1.8 * value + 32 (20 gives 68), and the false
		// direction inverts it (68 gives 20). Any other unit, including null, returns the value as
		// given.
		return unit == Settings.TempUnit.FARENHAIT ? ((value == null) ? null : toStandardUnit ? 1.8F * value + 32F : (value - 32F) / 1.8F) : value;
	}
	
	public static final Float translateToStandardTemp(Float value, Settings.TempUnit unit) {
		return Settings.translateStandardTemp(value, unit, true);
	}
	
	public static final Float translateFromStandardTemp(Float value, Settings.TempUnit unit) {
		return Settings.translateStandardTemp(value, unit, false);
	}
	
	private static final Float translateStandardRain(Float value, Settings.RainUnit unit, boolean toStandardUnit) {
		// INCHH divides by 25.4 toward the selected unit, so 25.4 becomes 1, and multiplies on the
		// way back. MMH and a null unit return the value unchanged.
		return unit == Settings.RainUnit.INCHH ? ((value == null) ? null : toStandardUnit ? value / 25.4F : value * 25.4F) : value;
	}
	
	public static final Float translateToStandardRain(Float value, Settings.RainUnit unit) {
		return Settings.translateStandardRain(value, unit, true);
	}
	
	public static final Float translateFromStandardRain(Float value, Settings.RainUnit unit) {
		return Settings.translateStandardRain(value, unit, false);
	}	
	
	/**
	 * Each unit other than MS has a factor that is divided out in the true direction: 10 becomes
	 * 36 for KPH, about 22.37 for MPH and about 19.44 for KNOT. MS and a null unit return the
	 * value unchanged.
	 */
	private static final Float translateStandardWind(Float value, Settings.WindUnit unit, boolean toStandardUnit) {
		if(unit == Settings.WindUnit.KNOT) {
			return (value == null) ? null : (toStandardUnit ? value / 0.5144445F : value * 0.5144445F);
		} else if (unit == Settings.WindUnit.KPH) {
			return (value == null) ? null : (toStandardUnit ? value / 0.2777778F : value * 0.2777778F);
		} else if (unit == Settings.WindUnit.MPH) {
			return (value == null) ? null : (toStandardUnit ? value / 0.44704F : value * 0.44704F);
		} else {
			return value;
		}	
	}
	
	/**
	 * RegularMeasure calls this for both average gust and average speed.
	 */
	public static final Float translateToStandardWind(Float value, Settings.WindUnit unit) {
		return Settings.translateStandardWind(value, unit, true);
	}
	
	public static final Float translateFromStandardWind(Float value, Settings.WindUnit unit) {
		return Settings.translateStandardWind(value, unit, false);
	}	
}
