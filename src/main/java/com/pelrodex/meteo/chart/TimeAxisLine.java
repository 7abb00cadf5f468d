/*
 * Immutable value for one axis line: every field is set in the constructors and is only read
 * afterwards through the getters.
 */
package com.pelrodex.meteo.chart;

/**
 * One line of a chart's time axis: its kind (1 a plain tick, 2 and 3 labelled lines), its time,
 * its x on the page and, for labelled lines, the text under it.
 */
public class TimeAxisLine {
	private byte type;
	private long time;
	private float x;
	private String description;

	public TimeAxisLine(byte type, long time, float x) {
		// Unlabelled lines pass no text, so their description is null.
		this(type, time, x, null);
	}

	public TimeAxisLine(byte type, long time, float x, String description) {
		this.type = type;
		this.time = time;
		this.x = x;
		this.description = description;
	}

	public byte getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public float getX() {
		return x;
	}

	public String getDescription() {
		return description;
	}
}
