/*
 * Moves a Calendar by a number of wall-clock hours, not elapsed hours. Whole multiples of 24 are
 * applied as days so the clock time stays unchanged. Otherwise, after adding, the change in clock
 * hour is measured and any difference from hours mod 24 is corrected.
 */
package com.pelrodex.meteo.util;

import java.util.Calendar;

public final class DateTimeHelper {

	public final static void plusClockHours(Calendar cal, int hours){
		final int hh = hours % 24;
		if(hh == 0){
			int dd = hours / 24;
			cal.add(Calendar.DATE, dd);
		}else{
			final int h1 = cal.get(Calendar.HOUR_OF_DAY);
			cal.add(Calendar.HOUR_OF_DAY, hours);
			final int h2 = cal.get(Calendar.HOUR_OF_DAY);
			// Handles wrapping past midnight: h1 22 plus 5 gives h2 3, and 24 - 22 + 3 = 5. If h2
			// came out as 4, the result is 6, and one hour is taken back.
			final int calculatedHours = h2 < h1 ? 24 - h1 + h2 : (h2 - h1);
			if(calculatedHours != hh){
				cal.add(Calendar.HOUR_OF_DAY, -(calculatedHours-hh));
			}
		}
	}
	public final static void minusClockHours(Calendar cal, int hours){
		final int hh = hours % 24;
		if(hh == 0){
			int dd = hours / 24;
			cal.add(Calendar.DATE, -dd);
		}else{
			final int h1 = cal.get(Calendar.HOUR_OF_DAY);
			cal.add(Calendar.HOUR_OF_DAY, -hours);
			final int h2 = cal.get(Calendar.HOUR_OF_DAY);
			// Handles wrapping backwards: h1 2 minus 5 gives h2 21, and 24 - 21 + 2 = 5.
			final int reducedHours = h2 > h1 ? 24 - h2 + h1 : (h1 - h2);
			int delt = reducedHours-hh;
			if(delt != 0){
				// When the clock dropped one hour too many (6 instead of 5), the calendar moves
				// forward by that one-hour surplus.
				cal.add(Calendar.HOUR_OF_DAY, reducedHours-hh);
			}
		}
	}
}
