/*
 * Formats dates for display, in some cases replacing a date with the localized word for today or
 * yesterday from Android string resources. The static methods share static SimpleDateFormat
 * instances, which are not thread-safe, so each static method is synchronized on the class. The
 * instance formatDate uses its own formatter and Calendar and is synchronized on the instance.
 */
package com.pelrodex.meteo.util;

import android.content.Context;

import com.pelrodex.meteo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
	private static final DateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat DDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
	private static final DateFormat DDMMYYYY_DOT = new SimpleDateFormat("dd.MM.yyyy");
	private static final DateFormat FORMAT_DATE = new SimpleDateFormat("d.M");
	private static final DateFormat FORMAT_DAY_ONLY = new SimpleDateFormat("d");
	private static final DateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm");
	private static final DateFormat FORMAT_DAY_NAME = new SimpleDateFormat("E");

	/**
	 * With a null or empty pattern, the instance gets a clone of the shared dd/MM/yyyy formatter,
	 * so it never touches the instance the static methods lock around.
	 */
	public DateFormatter(final String userFormat){
		if(userFormat != null && userFormat.length() > 0)
			androidFormatter = new SimpleDateFormat(userFormat);		
		else
			androidFormatter = (DateFormat) DDMMYYYY.clone();
		// Default-zone Calendar, reused by formatDate to read the hour and minute.
		cal = Calendar.getInstance();
	}
	
	/**
	 * Matches on day of year only. If today is day 100, a date on day 100 of any other year also
	 * prints as today.
	 */
	public final static synchronized String formatDay (Context ctx, final Date date, final boolean translateToday){
		Calendar now = Calendar.getInstance();
		int doy = now.get(Calendar.DAY_OF_YEAR);
		// Stepping back one day gives yesterday's day of year. On January 1 this is 365 or 366
		// from the previous year.
		now.add(Calendar.DATE, -1);
		int yesterday = now.get(Calendar.DAY_OF_YEAR);
		// The same Calendar is reused for the input date because the current-day values are
		// already captured.
		now.setTime(date);
		int dateDoy = now.get(Calendar.DAY_OF_YEAR);
		String today = null;
		if(translateToday && dateDoy == doy)
			today = ctx.getString(R.string.today);
		else if(translateToday && dateDoy == yesterday)
			today = ctx.getString(R.string.yesterday);
		// The fallback shows day and month without padding, e.g. day 5 of month 3 gives 5.3.
		return today == null ? FORMAT_DATE.format(date) : today;
	}

	/**
	 * Same today and yesterday matching as formatDay, but the fallback is only the day of the
	 * month.
	 */
	public final static synchronized String formatDayOnly (Context ctx, final Date date, final boolean translateToday){
		Calendar now = Calendar.getInstance();
		int doy = now.get(Calendar.DAY_OF_YEAR);
		now.add(Calendar.DATE, -1);
		int yesterday = now.get(Calendar.DAY_OF_YEAR);
		now.setTime(date);
		int dateDoy = now.get(Calendar.DAY_OF_YEAR);
		String today = null;
		if(translateToday && dateDoy == doy)
			today = ctx.getString(R.string.today);
		else if(translateToday && dateDoy == yesterday)
			today = ctx.getString(R.string.yesterday);
		return today == null ? FORMAT_DAY_ONLY.format(date) : today;
	}
	
	/**
	 * Unlike formatDay, this also compares the year before using today or yesterday.
	 * Otherwise dd.MM.yyyy.
	 */
	public final static synchronized String formatDate (Context ctx, final Date date, final boolean translateToday){
		Calendar now = Calendar.getInstance();
		int doy = now.get(Calendar.DAY_OF_YEAR);
		int year = now.get(Calendar.YEAR);
		now.add(Calendar.DATE, -1);
		int yesterday = now.get(Calendar.DAY_OF_YEAR);
		int yesterdayYear = now.get(Calendar.YEAR);
		now.setTime(date);
		int dateDoy = now.get(Calendar.DAY_OF_YEAR);
		int y = now.get(Calendar.YEAR);
		String today = null;
		// The year check stops day 100 of last year from reading as today. On January 1,
		// yesterdayYear is last year, so December 31 still matches.
		if(translateToday && dateDoy == doy && y == year)
			today = ctx.getString(R.string.today);
		else if(translateToday && dateDoy == yesterday && y == yesterdayYear)
			today = ctx.getString(R.string.yesterday);
		// The fallback is zero-padded day and month followed by the four-digit year.
		return today == null ? DDMMYYYY_DOT.format(date) : today;
	}
	
	public final static synchronized String formatDayName(Context ctx, final Date d){
		return FORMAT_DAY_NAME.format(d);
	}
	
	public final static synchronized String formatHour(final Date date){
		return FORMAT_HOUR.format(date);
	}
	
	/**
	 * Maps Calendar's zero-based month field to a string resource. The default branch returns null
	 * for a value outside the twelve month constants.
	 */
	public final static synchronized String getMonthName(final Context ctx, final Calendar cal){
		switch (cal.get(Calendar.MONTH)) {
		case Calendar.JANUARY: return ctx.getString(R.string.january);
		case Calendar.FEBRUARY: return ctx.getString(R.string.february);
		case Calendar.MARCH: return ctx.getString(R.string.march);
		case Calendar.APRIL: return ctx.getString(R.string.april);
		case Calendar.MAY: return ctx.getString(R.string.may);
		case Calendar.JUNE: return ctx.getString(R.string.june);
		case Calendar.JULY: return ctx.getString(R.string.july);					
		case Calendar.AUGUST: return ctx.getString(R.string.august);
		case Calendar.SEPTEMBER: return ctx.getString(R.string.september);
		case Calendar.OCTOBER: return ctx.getString(R.string.october);
		case Calendar.NOVEMBER: return ctx.getString(R.string.november);
		case Calendar.DECEMBER: return ctx.getString(R.string.december);						
		default: return null;
		}
	}
	
	public final static synchronized String formatYYYYMMDD(final Date date){
		return YYYY_MM_DD.format(date);
	}

	//formatter for the user-supplied pattern, dd/MM/yyyy when none is given
	private DateFormat androidFormatter;	
	private Calendar cal;

	public final synchronized String formatDate(final Date date, final boolean longFormat){
		// Reusing the instance Calendar is why this method must be synchronized on the instance.
		cal.setTime(date);
		if(longFormat){
			// Hour and minute are zero-padded by hand, so hour 7 and minute 5 append " 07:05"
			// after the date.
			String hour = cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+cal.get(Calendar.HOUR_OF_DAY) 
			: Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			String minute = cal.get(Calendar.MINUTE) < 10 ? "0"+cal.get(Calendar.MINUTE) : Integer.toString(cal.get(Calendar.MINUTE));
			return androidFormatter.format(date)+
					" "+hour+
					":"+minute;
		}
		return androidFormatter.format(date);
	}
}
