/*
 * Holds the points on either side of a selected x position, as a measure pair and a forecast pair.
 * From them it derives the time and values at that x by straight-line interpolation.
 */
package com.pelrodex.meteo.chart;

import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.GetValue;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.Settings;
import com.pelrodex.meteo.db.model.ValueType;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class SelectedCtx {
	private Measure leftMeasure;
	private Measure rightMeasure;
	private Forecast leftForecast;
	private Forecast rightForecast;
	private float x;
	private DecimalFormat df = new DecimalFormat("0.0");
	
	{
		// One decimal without grouping, for the padded value text below.
		df.setMaximumFractionDigits(1);
		df.setGroupingUsed(false);
	}
	
	/**
	 * Drops the neighbour points but keeps x.
	 */
	public void clear() {
		leftMeasure = null;
		rightMeasure = null;
		leftForecast = null;
		rightForecast = null;
	}
	
	public Measure getLeftMeasure() {
		return leftMeasure;
	}
	public void setLeftMeasure(Measure leftMeasure) {
		this.leftMeasure = leftMeasure;
	}
	public Measure getRightMeasure() {
		return rightMeasure;
	}
	public void setRightMeasure(Measure rightMeasure) {
		this.rightMeasure = rightMeasure;
	}
	public Forecast getLeftForecast() {
		return leftForecast;
	}
	public void setLeftForecast(Forecast leftForecast) {
		this.leftForecast = leftForecast;
	}
	public Forecast getRightForecast() {
		return rightForecast;
	}
	public void setRightForecast(Forecast rightForecast) {
		this.rightForecast = rightForecast;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	
	public long getSelectedTime() {
		// Uses the measure pair when both are set, otherwise the forecast pair.
		return leftMeasure != null && rightMeasure != null? getSelectedTime(leftMeasure, rightMeasure) : getSelectedTime(leftForecast, rightForecast);
	}
	
	public String getSelectedMeasureValue(ValueType vlt, Settings settings) {
		return getSelectedValue(leftMeasure, rightMeasure, vlt, settings);
	}
	
	public String getSelectedForecastValue(ValueType vlt, Settings settings) {
		return getSelectedValue(leftForecast, rightForecast, vlt, settings);
	}
	
	private long getSelectedTime(GetValue left, GetValue right) {
		// Linear interpolation: left x=10 at 1000 ms, right x=30 at 3000 ms and x=15 give
		// 0.25*2000+1000 = 1500.
		return (long) (((x - left.getX()) / (right.getX() - left.getX())) * (right.getTime() - left.getTime()) + left.getTime());
	}
	
	private String getSelectedValue(GetValue left, GetValue right, ValueType vlt, Settings settings) {
		if (left != null && right != null) {
			Float leftValue = left.getValueL(vlt, true, settings);
			Float rightValue = right.getValueL(vlt, true, settings);
			if (leftValue != null && rightValue != null) {
				// Reached only when both points and both values exist, else null is returned;
				// values 2.0 and 6.0 a quarter of the way across give 3.0, padded to "  3.0".
				return StringUtils.leftPad(df.format(((x - left.getX()) / (right.getX() - left.getX())) * (rightValue - leftValue) + leftValue), 5, ' ');
			}
		}
		return null;
	}
	
}
