/*
 * Callback that receives the start and end dates of a changed scale.
 */
package com.pelrodex.meteo;

import java.util.Date;

public interface ScaleChangedListener {
	
	public void scaleChangedTo(Date from, Date to);
	
}
