/*
 * Callbacks that show details for a selected chart point, or hide them.
 */
package com.pelrodex.meteo;

import com.pelrodex.meteo.chart.SelectedCtx;

public interface TimeSelectedListener {
	
	public void showMeasureDetails(SelectedCtx selectedCtx, float x, long y);
	
	public void hideTimeDetails();
	
}
