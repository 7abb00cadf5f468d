/*
 * Extends a station measure with six averaged quantities (temperature, humidity, pressure, UV,
 * wind gust, wind speed) and, for each of them, a flag marking the next value as missing. Each
 * generic accessor switches on ValueType, serves the six average kinds from this class's fields
 * and passes every other kind to Measure, so the two classes together answer every kind. The
 * L-suffixed readers first map the int unit codes held in a Settings object to enum constants,
 * then pass the value through the static converters in Settings. The relative pressure path first
 * reduces the stored pressure with getSeeAvgPressure. Alarm values read the inherited
 * instantaneous fields, not the averages.
 */
package com.pelrodex.meteo.db.model;

import com.pelrodex.meteo.db.Station;

public class RegularMeasure extends Measure {
	private static final long serialVersionUID = 7662752927515656626L;
	
	/**
	 * Average readings. A null means no value, and it stays null through the getters, the
	 * sea-level reduction and every unit converter.
	 */
	private Float avgTemperature;
	private Float avgHumidity;
	private Float avgPressure;
	private Float avgUv;
	private Float avgWindGust;
	private Float avgWindSpeed;	
	
	/**
	 * One flag per average kind, read and written only through getNextMissing and setNextMissing;
	 * each starts as false.
	 */
	private boolean nextMissingAvgHumidity;
	private boolean nextMissingAvgPressure;
	private boolean nextMissingAvgTemperature;
	private boolean nextMissingAvgUv;
	private boolean nextMissingAvgWindGust;
	private boolean nextMissingAvgWindSpeed;
	  
	public RegularMeasure(Station station) {
		super(station);
	}
	  
	@Override
    public Float getValueL(ValueType valueType, boolean relative, Settings settings) {
        switch(valueType) {
	        case AVG_HUMIDITY:
	        	return getAvgHumidityL(settings);
	        case AVG_PRESSURE:
	        	if(relative) {
	        		return getSeeAvgPressureL(settings);
	        	} else {
	        		return getAvgPressureL(settings);
	        	}
	        case AVG_TEMPERATURE:
	        	return getAvgTemperatureL(settings);
	        case AVG_UV:
	        	return getAvgUvL(settings);
	        case AVG_WIND_GUST:
	        	return getAvgWindGustL(settings);
	        case AVG_WIND_SPEED:
	        	return getAvgWindSpeedL(settings);	        	
	        default:
	        	return super.getValueL(valueType, relative, settings);
        }
    }
    
    @Override
    public Float getValue(Quantity q, MinMaxAvgSumType minMax, boolean relative) {
    	return super.getValue(q, minMax, relative);
    }
    
    @Override
    public Float getValue(ValueType valueType, boolean relative) {
        switch(valueType) {
	        case AVG_HUMIDITY:
	        	return avgHumidity;
	        case AVG_PRESSURE:
	        	if(relative) {
	        		return getSeeAvgPressure();
	        	} else {
	        		return avgPressure;
	        	}
	        case AVG_TEMPERATURE:
	        	return avgTemperature;
	        case AVG_UV:
	        	return avgUv;
	        case AVG_WIND_GUST:
	        	return avgWindGust;
	        case AVG_WIND_SPEED:
	        	return avgWindSpeed;	        	
	        default:
	        	return super.getValue(valueType, relative);
        }
    }
    
    @Override
    public void setValue(Float value, ValueType valueType) {
        switch(valueType) {
	        case AVG_HUMIDITY:
	        	this.avgHumidity = value;
	        	return;
	        case AVG_PRESSURE:
	        	avgPressure = value;
	        	return;
	        case AVG_TEMPERATURE:
	        	this.avgTemperature = value;
	        	return;
	        case AVG_UV:
	        	this.avgUv = value;
	        	return;
	        case AVG_WIND_GUST:
	        	this.avgWindGust = value;
	        	return;
	        case AVG_WIND_SPEED:
	        	this.avgWindSpeed = value;
	        	return;	        	
	        default:
	        	super.setValue(value, valueType);
        }
    }

    @Override
    public boolean getNextMissing(ValueType valueType) {
        switch(valueType) {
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
	        	return super.getNextMissing(valueType);
        }
    }

    @Override
    public void setNextMissing(ValueType valueType, boolean value) {
        switch(valueType) {
	        case AVG_HUMIDITY:
	        	this.nextMissingAvgHumidity = value;
	        	return;
	        case AVG_PRESSURE:
	        	this.nextMissingAvgPressure = value;
	        	return;
	        case AVG_TEMPERATURE:
	        	this.nextMissingAvgTemperature = value;
	        	return;
	        case AVG_UV:
	        	this.nextMissingAvgUv = value;
	        	return;
	        case AVG_WIND_GUST:
	        	this.nextMissingAvgWindGust = value;
	        	return;
	        case AVG_WIND_SPEED:
	        	this.nextMissingAvgWindSpeed = value;
	        	return;	        	
	        default:
	        	super.setNextMissing(valueType, value);
        }
    }

	public Float getAvgTemperature() {
		return avgTemperature;
	}

	public void setAvgTemperature(Float avgTemperature) {
		this.avgTemperature = avgTemperature;
	}

	public Float getAvgHumidity() {
		return avgHumidity;
	}

	public void setAvgHumidity(Float avgHumidity) {
		this.avgHumidity = avgHumidity;
	}

	public Float getAvgPressure() {
		return avgPressure;
	}

	public void setAvgPressure(Float avgPressure) {
		this.avgPressure = avgPressure;
	}

	public Float getAvgUv() {
		return avgUv;
	}

	public void setAvgUv(Float avgUv) {
		this.avgUv = avgUv;
	}

	public Float getAvgWindGust() {
		return avgWindGust;
	}

	public void setAvgWindGust(Float avgWindGust) {
		this.avgWindGust = avgWindGust;
	}	
	
	public Float getAvgWindSpeed() {
		return avgWindSpeed;
	}

	public void setAvgWindSpeed(Float avgWindSpeed) {
		this.avgWindSpeed = avgWindSpeed;
	}
	
	// Reduces the average pressure to sea level (barometric formula), assuming 14 degrees when no temperature is known
	public Float getSeeAvgPressure() {
		if(avgPressure == null) return null;
		
		// The arithmetic runs in double, and the result is rounded to float only at the final
		// cast.
		double pressure = avgPressure;
		double temperature = (avgTemperature == null) ? 14 : avgTemperature;
		// With the 14 degree default the factor is (1 - 2.7625 / 289.9125)^-5.257, about 1.0516,
		// so 950 becomes roughly 999.0. A higher average temperature enlarges the denominator and
		// so gives a smaller factor.
		pressure = pressure * Math.pow((1 - 0.0065 * 425 / (0.0065 * 425
				+ temperature + 273.15)), -5.257);
						
		return (float) pressure;
	}
	
	public Float getAvgTemperatureL(Settings settings) {
		// The int unit code is mapped to a TempUnit first, so a code with no matching constant
		// throws before any conversion. For FARENHAIT, 20 becomes 68.
		return Settings.translateToStandardTemp(avgTemperature, Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()));
	}

	public Float getAvgHumidityL(Settings settings) {
		return avgHumidity;
	}

	public Float getAvgPressureL(Settings settings) {
		// For INCHHG, 1013.25 becomes about 29.92, and for MMHG about 760.0. HECTOPASCALS returns
		// the value unchanged.
		return Settings.translateToStandardPressure(avgPressure, Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}
	
	public Float getAvgUvL(Settings settings) {
		return avgUv;
	}

	public Float getAvgWindGustL(Settings settings) {
		// Gust and speed share the same wind conversion; for KPH, 10 becomes 36.
		return Settings.translateToStandardWind(avgWindGust, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}
	
	public Float getAvgWindSpeedL(Settings settings) {
		return Settings.translateToStandardWind(avgWindSpeed, Settings.WindUnit.getWindUnit(settings.getWindUnit()));
	}
	
	public Float getSeeAvgPressureL(Settings settings) {
		// The reduction runs before the unit conversion, so the barometric factor is applied to
		// the stored value, not to the converted one.
		return Settings.translateToStandardPressure(getSeeAvgPressure(), Settings.PressureUnit.getPressureUnit(settings.getPressureUnit()));
	}
	
	@Override
	public Float getAlarmValue(Alarm alarm) {
		// Selects first by alarm category, then by value kind. Only ACTUAL is served, and it
		// returns the inherited instantaneous field, not this class's averages.
		final Alarm.Type type = Alarm.Type.getType(alarm.getType());
		switch(type) {
		case TEMPERATURE:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return temperature;
			default: throw new RuntimeException("Invalid value type");
			}
		case RAIN:
			// RAIN has no case for any value kind, so every rain alarm reaches the throw.
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			default: throw new RuntimeException("Invalid value type");
			}
		case WINDANGLE:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return windAngle;
			default: throw new RuntimeException("Invalid value type");
			}	
		case WINDGUST:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return windGust;
			default: throw new RuntimeException("Invalid value type");
			}	
		case WINDSPEED:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return windSpeed;
			default: throw new RuntimeException("Invalid value type");
			}	
		case UV:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return uv;
			default: throw new RuntimeException("Invalid value type");
			}	
		case PRESSURE:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			// Pressure alarms read the inherited sea-level reduced pressure rather than the raw
			// reading.
			case ACTUAL: return getSeePressure();
			default: throw new RuntimeException("Invalid value type");
			}	
		case HUMIDITY:
			switch(Alarm.ValueType.getValueType(alarm.getValueType())) {
			case ACTUAL: return humidity;
			default: throw new RuntimeException("Invalid value type");
			}				
		}					
		// Reached when the category matches none of the cases above.
		throw new RuntimeException("Invalid type");
	}
	
	@Override
	public long getMaxAllowedPause() {
		// 3600 * 1000 is 3,600,000, which is one hour when counted in milliseconds.
		return 3600 * 1000;
	}
}
