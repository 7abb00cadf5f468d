/*
 * Holds one weather reading as plain getters and setters: a status string and a Live block whose
 * values are all kept as text, plus a nested LowBattery block of per-sensor lists. Nothing here
 * parses, validates or converts values. Callers must turn the strings into numbers themselves and
 * must handle null for any field that was never set.
 */
package com.pelrodex.meteo.connector;

import java.util.List;

public class WeatherData {
	/**
	 * Null until setLive is called, so getLive can return null and callers must check it before
	 * reading any value.
	 */
	private Live live;
	private String status;
	
	/**
	 * Non-static inner class, so an instance needs an enclosing WeatherData, for example
	 * weatherData.new LowBattery().
	 */
	public class LowBattery {
		/**
		 * Raw List types, so nothing checks what the elements are; each list stays null until its
		 * setter runs.
		 */
		private List HumidityData;
		private List PressureData;
		private List RainData;
		private List TemperatureData;
		private List UVData;
		private List WindData;
		/**
		 * Each getter returns the stored list itself, so a caller's changes to that list change
		 * this object's data.
		 */
		public List getLowBatteryHumidity() {
			return HumidityData;
		}
		public List getLowBatteryPressure() {
			return PressureData;
		}
		public List getLowBatteryRain() {
			return RainData;
		}
		public List getLowBatteryTemperature() {
			return TemperatureData;
		}
		public List getLowBatteryUV() {
			return UVData;
		}
		public List getLowBatteryWind() {
			return WindData;
		}
		public void setLowBatteryHumidity(List humidityData) {
			this.HumidityData = humidityData;
		}
		public void setLowBatteryPressure(List pressureData) {
			this.PressureData = pressureData;
		}
		public void setLowBatteryRain(List rainData) {
			this.RainData = rainData;
		}
		public void setLowBatteryTemperature(List temperatureData) {
			this.TemperatureData = temperatureData;
		}
		public void setLowBatteryUV(List uvData) {
			this.UVData = uvData;
		}
		public void setLowBatteryWind(List windData) {
			this.WindData = windData;
		}

	}

	/**
	 * Also a non-static inner class, so it is built through an enclosing WeatherData instance.
	 */
	public class Live {
		/**
		 * Every value is held as text exactly as it was set; nothing here converts it to a number
		 * or checks its unit.
		 */
		private String forecast;
		private String humidity;
		/**
		 * Fields use underscore names while the accessors use camel case, so code that fills
		 * fields by name must use forms such as local_time and wind_speed.
		 */
		private String local_time;
		/**
		 * Null until setLowBattery runs, so getLowBattery may return null.
		 */
		private LowBattery low_battery;
		private String pressure;
		private String rainfall;
		private String sealevel_pressure;
		private String temperature;
		private String uv;
		private String wind_angle;
		private String wind_direction;
		private String wind_gust;
		private String wind_speed;
		public String getForecast() {
			return forecast;
		}
		public String getHumidity() {
			return humidity;
		}
		public String getLocalTime() {
			return local_time;
		}
		public LowBattery getLowBattery() {
			return low_battery;
		}
		public String getPressure() {
			return pressure;
		}
		public String getRainfall() {
			return rainfall;
		}
		public String getSeaLevelPressure() {
			return sealevel_pressure;
		}
		public String getTemperature() {
			return temperature;
		}
		public String getUv() {
			return uv;
		}
		public String getWindAngle() {
			return wind_angle;
		}
		public String getWindDirection() {
			return wind_direction;
		}
		public String getWindGust() {
			return wind_gust;
		}
		public String getWindSpeed() {
			return wind_speed;
		}
		public void setForecast(String forecast) {
			this.forecast = forecast;
		}
		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}
		public void setLocalTime(String localTime) {
			local_time = localTime;
		}
		public void setLowBattery(LowBattery lowBattery) {
			low_battery = lowBattery;
		}
		public void setPressure(String pressure) {
			this.pressure = pressure;
		}
		public void setRainfall(String rainfall) {
			this.rainfall = rainfall;
		}
		public void setSeaLevelPressure(String sealevelPressure) {
			sealevel_pressure = sealevelPressure;
		}
		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}
		public void setUv(String uv) {
			this.uv = uv;
		}
		public void setWindAngle(String windAngle) {
			wind_angle = windAngle;
		}
		public void setWindDirection(String windDirection) {
			wind_direction = windDirection;
		}
		public void setWindGust(String windGust) {
			wind_gust = windGust;
		}
		public void setWindSpeed(String windSpeed) {
			wind_speed = windSpeed;
		}

	}

	public Live getLive() {
		return live;
	}

	public String getStatus() {
		return status;
	}

	public void setLive(Live live) {
		this.live = live;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
