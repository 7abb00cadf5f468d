/*
 * Adds per-period minimum and maximum readings for temperature, wind speed, wind gust, pressure,
 * humidity and UV to the averaged measure, plus flags that mark a missing next value. Generic
 * accessors dispatch onto these fields: some are keyed by a Quantity plus MIN, MAX, AVG or SUM,
 * others by a single ValueType. AVG requests and unlisted keys go to the superclass, and SUM is
 * answered only for rain, from the inherited rainFall. Pressure can be read raw or through
 * getMinSeePressure and getMaxSeePressure, which rescale the stored value using the matching
 * extreme temperature. The L getters pass values through Settings unit conversions, and
 * getAlarmValue maps alarms onto the same data.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public abstract class AvgMinMaxMeasure extends AvgMeasure {

	private static final long serialVersionUID = -3239823138889159231L;

	/**
	 * Every extreme is a boxed Float and stays null until set, so each reader below checks for
	 * null or passes it through.
	 */
	private Float minTemperature;

	private Float maxTemperature;

	private Float maxWindSpeed;

	private Float minWindSpeed;

	private Float maxWindGust;

	private Float minWindGust;

	private Float minPressure;

	private Float maxPressure;

	private Float minHumidity;

	private Float maxHumidity;

	private Float minUv;

	private Float maxUv;

	/**
	 * One flag per quantity serves both its MIN and MAX value types, so writing MIN_TEMPERATURE
	 * also changes what MAX_TEMPERATURE reads back.
	 */
	private boolean nextMissingTemperature;

	private boolean nextMissingWindSpeed;

	private boolean nextMissingWindGust;

	private boolean nextMissingPressure;

	private boolean nextMissingHumidity;

	private boolean nextMissingUv;

	/**
	 * The AVG_* value types get their own flags, independent of the shared min/max flags above.
	 */
	private boolean nextMissingAvgTemperature;

	private boolean nextMissingAvgWindSpeed;

	private boolean nextMissingAvgWindGust;

	private boolean nextMissingAvgPressure;

	private boolean nextMissingAvgHumidity;

	private boolean nextMissingAvgUv;

	/**
	 * Looks up the flag for a value type. For example, after setNextMissing(MIN_UV, true),
	 * getNextMissing(MAX_UV) also returns true, while AVG_UV is unaffected. Value types not listed
	 * here are answered by the superclass.
	 */
	@Override
	public boolean getNextMissing(ValueType type) {
		switch (type) {
		case MIN_HUMIDITY:
			return nextMissingHumidity;
		case MIN_PRESSURE:
			return nextMissingPressure;
		case MIN_TEMPERATURE:
			return nextMissingTemperature;
		case MIN_UV:
			return nextMissingUv;
		case MIN_WIND_GUST:
			return nextMissingWindGust;
		case MIN_WIND_SPEED:
			return nextMissingWindSpeed;

		case MAX_HUMIDITY:
			return nextMissingHumidity;
		case MAX_PRESSURE:
			return nextMissingPressure;
		case MAX_TEMPERATURE:
			return nextMissingTemperature;
		case MAX_UV:
			return nextMissingUv;
		case MAX_WIND_GUST:
			return nextMissingWindGust;
		case MAX_WIND_SPEED:
			return nextMissingWindSpeed;

		case AVG_HUMIDITY:
			return nextMissingAvgHumidity;
		case AVG_PRESSURE:
			return nextMissingAvgPressure;
		case AVG_TEMPERATURE:
			return nextMissingAvgTemperature;
		case AVG_UV:
			return nextMissingAvgUv;
		case AVG_WIND_GUST:
			return nextMissingAvgWindGust;
		case AVG_WIND_SPEED:
			return nextMissingAvgWindSpeed;
		default:
			return super.getNextMissing(type);
		}
	}

	/**
	 * The write side of getNextMissing, with the same mapping. Both switches must be changed
	 * together, or a flag written under one type is read back under another.
	 */
	@Override
	public void setNextMissing(ValueType type, boolean nextMissing) {
		switch (type) {
		case MIN_HUMIDITY:
			this.nextMissingHumidity = nextMissing;
			break;
		case MIN_PRESSURE:
			this.nextMissingPressure = nextMissing;
			break;
		case MIN_TEMPERATURE:
			this.nextMissingTemperature = nextMissing;
			break;
		case MIN_UV:
			this.nextMissingUv = nextMissing;
			break;
		case MIN_WIND_GUST:
			this.nextMissingWindGust = nextMissing;
			break;
		case MIN_WIND_SPEED:
			this.nextMissingWindSpeed = nextMissing;
			break;

		case MAX_HUMIDITY:
			this.nextMissingHumidity = nextMissing;
			break;
		case MAX_PRESSURE:
			this.nextMissingPressure = nextMissing;
			break;
		case MAX_TEMPERATURE:
			this.nextMissingTemperature = nextMissing;
			break;
		case MAX_UV:
			this.nextMissingUv = nextMissing;
			break;
		case MAX_WIND_GUST:
			this.nextMissingWindGust = nextMissing;
			break;
		case MAX_WIND_SPEED:
			this.nextMissingWindSpeed = nextMissing;
			break;

		case AVG_HUMIDITY:
			this.nextMissingAvgHumidity = nextMissing;
			break;
		case AVG_PRESSURE:
			this.nextMissingAvgPressure = nextMissing;
			break;
		case AVG_TEMPERATURE:
			this.nextMissingAvgTemperature = nextMissing;
			break;
		case AVG_UV:
			this.nextMissingAvgUv = nextMissing;
			break;
		case AVG_WIND_GUST:
			this.nextMissingAvgWindGust = nextMissing;
			break;
		case AVG_WIND_SPEED:
			this.nextMissingAvgWindSpeed = nextMissing;
			break;
		default:
			super.setNextMissing(type, nextMissing);
			break;
		}
	}

	public AvgMinMaxMeasure(Station station) {
		super(station);
	}

	/**
	 * Both dew point getters return the same number. countDewPoint derives it from the inherited
	 * temperature and humidity, not from the stored extremes.
	 */
	@Override
	public Float getMaxDewPoint() {
		return countDewPoint(temperature, humidity);
	}

	/**
	 * Kept identical to getMaxDewPoint so that MIN and MAX dew point requests agree.
	 */
	@Override
	public Float getMinDewPoint() {
		return countDewPoint(temperature, humidity);
	}

	/**
	 * Dispatches on the operation first, then matches the quantity by comparing Quantity.getType()
	 * codes. AVG is left entirely to the superclass. A MIN or MAX quantity that matches no check
	 * breaks out of the switch and reaches the final throw.
	 */
	@Override
	public Float getValue(Quantity type, MinMaxAvgSumType operType,
			boolean preferSeePressure) {
		switch (operType) {
		case AVG:
			return super.getValue(type, operType, preferSeePressure);
		case SUM:
			// Only rain has a sum here; SUM for any other quantity throws.
			if (RAIN.getType() != type.getType())
				throw new RuntimeException("Invalid type");
			return this.rainFall;
		case MIN:
			if (HUMIDITY.getType() == type.getType())
				return this.minHumidity;

			// With preferSeePressure, the derived getMinSeePressure value is returned; otherwise
			// the stored minPressure is. A null in either path returns null instead of failing on
			// floatValue.
			if (PRESSURE.getType() == type.getType()) {
				Float tmp;

				if (preferSeePressure) {
					if (getMinSeePressure() == null)
						return null;
					tmp = getMinSeePressure();
				} else {
					if (minPressure == null)
						return null;
					tmp = minPressure;
				}

				return tmp.floatValue();
			}

			if (TEMPERATURE.getType() == type.getType())
				return this.minTemperature;

			if (UV.getType() == type.getType())
				return this.minUv;

			if (WIND_GUST.getType() == type.getType())
				return this.minWindGust;

			if (WIND_SPEED.getType() == type.getType())
				return this.minWindSpeed;

			// not compute dew point from min temp and min humidity
			if (DEW_TEMPERATURE.getType() == type.getType())
				return getMinDewPoint();
			// Reached when no MIN quantity matched, for example RAIN, so the call ends in the
			// throw after the switch.
			break;
		case MAX:
			if (HUMIDITY.getType() == type.getType())
				return this.maxHumidity;

			// Same raw-or-derived choice as for MIN, using maxPressure and getMaxSeePressure.
			if (PRESSURE.getType() == type.getType()) {
				Float tmp;

				if (preferSeePressure) {
					if (getMaxSeePressure() == null)
						return null;
					tmp = getMaxSeePressure();
				} else {
					if (maxPressure == null)
						return null;
					tmp = maxPressure;
				}

				return tmp.floatValue();
			}

			if (TEMPERATURE.getType() == type.getType())
				return this.maxTemperature;

			if (UV.getType() == type.getType())
				return this.maxUv;

			if (WIND_GUST.getType() == type.getType())
				return this.maxWindGust;

			if (WIND_SPEED.getType() == type.getType())
				return this.maxWindSpeed;

			if (DEW_TEMPERATURE.getType() == type.getType())
				return getMaxDewPoint();
			break;
		default:
			throw new RuntimeException("Invalid type");
		}

		// Reached only from MIN or MAX with a quantity that none of the checks matched.
		throw new RuntimeException("Invalid type");
	}

	/**
	 * Writes the field chosen by operation and quantity. The float argument is autoboxed, so
	 * values stored through this method are never null. Dew point is only derived, so setting its
	 * MIN or MAX throws instead of being silently ignored. AVG goes to the superclass, and SUM
	 * stores into rainFall only for RAIN.
	 */
	@Override
	public void setValue(Quantity type, MinMaxAvgSumType operType,
			float setValue) {
		switch (operType) {
		case MIN:
			if (HUMIDITY.getType() == type.getType())
				this.minHumidity = setValue;
			else if (PRESSURE.getType() == type.getType())
				this.minPressure = setValue;
			else if (TEMPERATURE.getType() == type.getType())
				this.minTemperature = setValue;
			else if (UV.getType() == type.getType())
				this.minUv = setValue;
			else if (WIND_GUST.getType() == type.getType())
				this.minWindGust = setValue;
			else if (WIND_SPEED.getType() == type.getType())
				this.minWindSpeed = setValue;
			else if (DEW_TEMPERATURE.getType() == type.getType())
				throw new RuntimeException("set on dew point");
			else
				throw new RuntimeException("Invalid type");
			break;
		case MAX:
			if (HUMIDITY.getType() == type.getType())
				this.maxHumidity = setValue;
			else if (PRESSURE.getType() == type.getType())
				this.maxPressure = setValue;
			else if (TEMPERATURE.getType() == type.getType())
				this.maxTemperature = setValue;
			else if (UV.getType() == type.getType())
				this.maxUv = setValue;
			else if (WIND_GUST.getType() == type.getType())
				this.maxWindGust = setValue;
			else if (WIND_SPEED.getType() == type.getType())
				this.maxWindSpeed = setValue;
			else if (DEW_TEMPERATURE.getType() == type.getType())
				throw new RuntimeException("set dew point");
			else
				throw new RuntimeException("Invalid type");
			break;
		case AVG:
			super.setValue(type, operType, setValue);
			break;
		case SUM:
			if (RAIN.getType() != type.getType())
				throw new RuntimeException("Invalid type");
			this.rainFall = setValue;
			break;
		default:
			throw new RuntimeException("Invalid type");
		}
	}

	/**
	 * Reads the same data as the Quantity form, keyed by a single ValueType. Averages come from
	 * the inherited getters rather than from fields of this class, and unlisted types go to the
	 * superclass.
	 */
	@Override
	public Float getValue(ValueType type, boolean preferSeesPressure) {
		switch (type) {
		case MIN_HUMIDITY:
			return minHumidity;
		// A null minPressure, or a null derived value, yields null; otherwise the chosen value is
		// returned.
		case MIN_PRESSURE: {
			Float tmp;

			if (preferSeesPressure) {
				if (getMinSeePressure() == null)
					return null;
				tmp = getMinSeePressure();
			} else {
				if (minPressure == null)
					return null;
				tmp = minPressure;
			}

			return tmp.floatValue();
		}
		case MIN_TEMPERATURE:
			return minTemperature;
		case MIN_UV:
			// The ternary boxes the result as Float, so a null minUv returns null instead of
			// throwing on unboxing.
			return minUv != null ? minUv.floatValue() : null;
		case MIN_WIND_GUST:
			return minWindGust;
		case MIN_WIND_SPEED:
			return minWindSpeed;

		case MAX_HUMIDITY:
			return maxHumidity;
		case MAX_PRESSURE: {
			Float tmp;

			if (preferSeesPressure) {
				if (getMaxSeePressure() == null)
					return null;
				tmp = getMaxSeePressure();
			} else {
				if (maxPressure == null)
					return null;
				tmp = maxPressure;
			}

			return tmp.floatValue();
		}
		case MAX_TEMPERATURE:
			return maxTemperature;
		case MAX_UV:
			return maxUv != null ? maxUv.floatValue() : null;
		case MAX_WIND_GUST:
			return maxWindGust;
		case MAX_WIND_SPEED:
			return maxWindSpeed;

		case AVG_HUMIDITY:
			return getHumidity();
		case AVG_PRESSURE:
			// The flag picks the derived getSeePressure or the plain getPressure, mirroring the
			// choice made for the extremes.
			return preferSeesPressure ? getSeePressure() : getPressure();
		case AVG_TEMPERATURE:
			return getTemperature();
		case AVG_UV:
			return getUv();
		case AVG_WIND_GUST:
			return getWindGust();
		case AVG_WIND_SPEED:
			return getWindSpeed();
		default:
			return super.getValue(type, preferSeesPressure);
		}
	}

	/**
	 * The unit-converted counterpart of getValue(ValueType): each case calls the matching L
	 * getter, which converts using the unit codes held in settings. In the pressure and UV cases,
	 * the L getter is called once for the null check and again for the value, so those conversions
	 * run twice per read.
	 */
	@Override
	public Float getValueL(ValueType type, boolean preferSeePressure, Settings settings) {
		switch (type) {
		case MIN_HUMIDITY:
			return getMinHumidityL(settings);
		case MIN_PRESSURE: {
			Float tmp;

			// The derived and raw pressures are converted separately, so the unit setting applies
			// whichever one preferSeePressure selects.
			if (preferSeePressure) {
				if (getMinSeePressureL(settings) == null)
					return null;
				tmp = getMinSeePressureL(settings);
			} else {
				if (getMinPressureL(settings) == null)
					return null;
				tmp = getMinPressureL(settings);
			}

			return tmp.floatValue();
		}
		case MIN_TEMPERATURE:
			return getMinTemperatureL(settings);
		case MIN_UV:
			return getMinUvL(settings) != null ? getMinUvL(settings).floatValue() : null;
		case MIN_WIND_GUST:
			return getMinWindGustL(settings);
		case MIN_WIND_SPEED:
			return getMinWindSpeedL(settings);

		case MAX_HUMIDITY:
			return getMaxHumidityL(settings);
		case MAX_PRESSURE: {
			Float tmp;

			if (preferSeePressure) {
				if (getMaxSeePressureL(settings) == null)
					return null;
				tmp = getMaxSeePressureL(settings);
			} else {
				if (getMaxPressureL(settings) == null)
					return null;
				tmp = getMaxPressureL(settings);
			}

			return tmp.floatValue();
		}
		case MAX_TEMPERATURE:
			return getMaxTemperatureL(settings);
		case MAX_UV:
			return getMaxUvL(settings) != null ? getMaxUvL(settings).floatValue() : null;
		case MAX_WIND_GUST:
			return getMaxWindGustL(settings);
		case MAX_WIND_SPEED:
			return getMaxWindSpeedL(settings);

		case AVG_HUMIDITY:
			return getHumidityL(settings);
		case AVG_PRESSURE:
			return preferSeePressure ? getSeePressureL(settings) : getPressureL(settings);
		case AVG_TEMPERATURE:
			return getTemperatureL(settings);
		case AVG_UV:
			return getUvL(settings);
		case AVG_WIND_GUST:
			return getWindGustL(settings);
		case AVG_WIND_SPEED:
			return getWindSpeedL(settings);
		default:
			return super.getValueL(type, preferSeePressure, settings);
		}
	}

	public Float getMaxHumidity() {
		return maxHumidity;
	}

	/**
	 * The plain setters bypass setValue's type dispatch and accept null, which the generic getters
	 * then return as null.
	 */
	public void setMaxHumidity(Float maxHumidity) {
		this.maxHumidity = maxHumidity;
	}

	/**
	 * Returns null when maxPressure is unset. Otherwise it multiplies maxPressure by (1 - 2.7625 /
	 * (T + 2.7625 + 273.15)) to the power -5.257, where 2.7625 is 0.0065 * 425. Example:
	 * maxPressure 1000 with no max temperature (T = 14) gives a factor of about 1.0516, so about
	 * 1051.6.
	 */
	public Float getMaxSeePressure() {
		if (maxPressure == null)
			return null;

		// T comes from maxTemperature, pairing the maximum pressure with the maximum temperature
		// rather than with the average.
		Float temperature;

		// without a temperature, 14 degrees is assumed
		if (this.maxTemperature == null)
			temperature = 14f;
		else
			temperature = this.maxTemperature;

		// reduce the station pressure to sea level
		return (float) (maxPressure * (Math.pow(
				1 - ((0.0065 * 425) / (temperature + 0.0065 * 425 + 273.15)), -5.257)));
	}

	public Float getMaxPressure() {
		return maxPressure;
	}

	public void setMaxPressure(Float maxPressure) {
		this.maxPressure = maxPressure;
	}

	public Float getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(Float maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public Float getMaxUv() {
		return maxUv;
	}

	public void setMaxUv(Float maxUv) {
		this.maxUv = maxUv;
	}

	public Float getMaxWindGust() {
		return maxWindGust;
	}

	public void setMaxWindGust(Float maxWindGust) {
		this.maxWindGust = maxWindGust;
	}

	public Float getMaxWindSpeed() {
		return maxWindSpeed;
	}

	public void setMaxWindSpeed(Float maxWindSpeed) {
		this.maxWindSpeed = maxWindSpeed;
	}

	public Float getMinHumidity() {
		return minHumidity;
	}

	public void setMinHumidity(Float minHumidity) {
		this.minHumidity = minHumidity;
	}

	/**
	 * Same formula as getMaxSeePressure, but using minPressure and minTemperature. Example:
	 * minPressure 990 at minTemperature 0 gives a factor of about 1.0543, so about 1043.8; a
	 * colder T gives a larger factor.
	 */
	public Float getMinSeePressure() {
		if (minPressure == null)
			return null;

		Float temperature;

		// without a temperature, 14 degrees is assumed
		if (this.minTemperature == null)
			temperature = 14f;
		else
			temperature = this.minTemperature;

		// reduce the station pressure to sea level
		return (float) (minPressure * (Math.pow(1 - ((0.0065 * 425) / (temperature + 0.0065 * 425 + 273.15)),
				-5.257)));
	}

	public Float getMinPressure() {
		return minPressure;
	}

	public void setMinPressure(Float minPressure) {
		this.minPressure = minPressure;
	}

	public Float getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(Float minTemperature) {
		this.minTemperature = minTemperature;
	}

	public Float getMinUv() {
		return minUv;
	}

	public void setMinUv(Float minUv) {
		this.minUv = minUv;
	}

	public Float getMinWindGust() {
		return minWindGust;
	}

	public void setMinWindGust(Float minWindGust) {
		this.minWindGust = minWindGust;
	}

	public Float getMinWindSpeed() {
		return minWindSpeed;
	}

	public void setMinWindSpeed(Float minWindSpeed) {
		this.minWindSpeed = minWindSpeed;
	}

	/**
	 * Humidity and UV have no unit setting, so their L getters ignore settings and return the
	 * stored value.
	 */
	public Float getMaxHumidityL(Settings settings) {
		return maxHumidity;
	}

	/**
	 * Converts the derived value, not the raw maxPressure, using the pressure unit code read from
	 * settings.
	 */
	public Float getMaxSeePressureL(Settings settings) {
		return Settings.translateToStandardPressure(getMaxSeePressure(),
				Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}

	public Float getMaxPressureL(Settings settings) {
		return Settings.translateToStandardPressure(maxPressure, Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}

	/**
	 * Temperature converts by the temperature unit code in settings; the wind getters below
	 * convert by the wind unit code.
	 */
	public Float getMaxTemperatureL(Settings settings) {
		return Settings.translateToStandardTemp(maxTemperature, Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	public Float getMaxUvL(Settings settings) {
		return maxUv;
	}

	public Float getMaxWindGustL(Settings settings) {
		return Settings.translateToStandardWind(maxWindGust, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

	public Float getMaxWindSpeedL(Settings settings) {
		return Settings.translateToStandardWind(maxWindSpeed, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

	public Float getMinHumidityL(Settings settings) {
		return minHumidity;
	}

	/**
	 * Like the max variant, this converts the value already rescaled by getMinSeePressure.
	 */
	public Float getMinSeePressureL(Settings settings) {
		return Settings.translateToStandardPressure(getMinSeePressure(),
				Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}

	public Float getMinPressureL(Settings settings) {
		return Settings.translateToStandardPressure(minPressure, Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}

	public Float getMinTemperatureL(Settings settings) {
		return Settings.translateToStandardTemp(minTemperature, Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	public Float getMinUvL(Settings settings) {
		return minUv;
	}

	public Float getMinWindGustL(Settings settings) {
		return Settings.translateToStandardWind(minWindGust, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

	public Float getMinWindSpeedL(Settings settings) {
		return Settings.translateToStandardWind(minWindSpeed, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}

    /**
     * Widens the parent mapping: temperature, wind gust, wind speed, UV, pressure and humidity
     * alarms also accept MIN and MAX, read from this class's extremes. Rain still accepts only SUM
     * and wind angle only AVG, and any other pairing throws.
     */
    @Override
    public Float getAlarmValue(Alarm alarm) {
        switch (Alarm.Type.getType(alarm.getType())){
            case TEMPERATURE:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.temperature;
                    case MIN:
                        return this.getMinTemperature();
                    case MAX:
                        return this.getMaxTemperature();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case RAIN:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case SUM:
                        return this.rainFall;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case WINDANGLE:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.windAngle;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case WINDGUST:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.windGust;
                    case MIN:
                        return this.getMinWindGust();
                    case MAX:
                        return this.getMaxWindGust();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case WINDSPEED:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.windSpeed;
                    case MIN:
                        return this.getMinWindSpeed();
                    case MAX:
                        return this.getMaxWindSpeed();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case UV:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.uv;
                    case MIN:
                        return this.getMinUv();
                    case MAX:
                        return this.getMaxUv();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            // Within this method, all three pressure variants use the See getters, so pressure
            // alarms compare against derived values, never against the raw stored pressure.
            case PRESSURE:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.getSeePressure();
                    case MIN:
                        return this.getMinSeePressure();
                    case MAX:
                        return this.getMaxSeePressure();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case HUMIDITY:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.humidity;
                    case MIN:
                        return this.getMinHumidity();
                    case MAX:
                        return this.getMaxHumidity();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            default:
                throw new RuntimeException("Invalid type");
        }
    }

}
