/*
 * An abstract averaged measure that adds a calculated flag and maps alarm definitions onto the
 * readings it inherits from Measure. getAlarmValue turns the alarm's stored type code and
 * value-type code into enums through Alarm.Type.getType and Alarm.ValueType.getValueType, then
 * returns one inherited reading. At this level only AVG is accepted, except for rain, which
 * accepts only SUM. AvgMinMaxMeasure builds on this class and widens the alarm mapping with
 * minimum and maximum values.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public abstract class AvgMeasure extends Measure {

	private static final long serialVersionUID = -8166024808724383996L;

	/**
	 * Starts false and is only read and written through the two accessors below.
	 */
	private boolean calculated;

	public AvgMeasure(Station station) {
		super(station);
	}

	public boolean getCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	/**
	 * Two nested switches pick the field: the outer one on the alarm type, the inner one on the
	 * value type. Any pairing not listed throws a RuntimeException rather than returning null. For
	 * example, a TEMPERATURE alarm with MIN fails here, while AvgMinMaxMeasure answers it.
	 */
	@Override
    public Float getAlarmValue(Alarm alarm) {
        switch (Alarm.Type.getType(alarm.getType())){
            case TEMPERATURE:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.temperature;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            // Rain is the only type whose alarm reads a sum. Asking for AVG on rain throws.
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
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case WINDSPEED:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.windSpeed;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case UV:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.uv;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            // Pressure alarms compare against the derived getSeePressure value, not getPressure.
            case PRESSURE:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.getSeePressure();
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            case HUMIDITY:
                switch (Alarm.ValueType.getValueType(alarm.getValueType())){
                    case AVG:
                        return this.humidity;
                    default:
                        throw new RuntimeException("Invalid value type");
                }
            default:
                throw new RuntimeException("Invalid type");
        }
    }

}
