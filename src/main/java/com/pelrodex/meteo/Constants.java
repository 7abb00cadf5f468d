/*
 * Twelve month labels, indexed from 0 as Calendar.MONTH counts months.
 */
package com.pelrodex.meteo;

/**
 * Short month names that head the statistics table's columns.
 */
public class Constants {
	public static final String[] Months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };
}
