/*
 * Shows a time range as pages counted back from `to`, one chart per interval: the last page ends
 * at `to` and each earlier page ends one interval sooner. Callers set station, channel, type,
 * from, to and interval. A scale change or adapter refresh then rebuilds the page array on the UI
 * thread behind a progress dialog, and reselects the page holding the time shown before. The
 * adapter builds pages lazily and loads min/max so that a page and up to five pages before it
 * share one axis range.
 */
package com.pelrodex.meteo.chart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrodex.meteo.ScaleChangedListener;
import com.pelrodex.meteo.TimeSelectedListener;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.ChartType;
import com.pelrodex.meteo.db.model.MainChartType;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.Settings;

import java.util.Date;
import java.util.Map;

public class ChartPager extends ViewPager implements ScaleChangedListener {
	/**
	 * Keeps three pages alive on each side of the current one, so lazy building and min/max
	 * queries run only as the user moves further.
	 */
	private static final int PAGE_LIMIT = 3;
	private static final int SAME_SCALE_PAGES = 6;
	
	private MetaDAOHolder mdh;
	private TimeSelectedListener timeSelectedListener;
	private ChartView[] charts = new ChartView[0];
	/**
	 * Per-page min/max for each chart type, indexed like charts; it survives destroyItem, so a
	 * recreated page keeps its axis range until a rebuild reallocates the array.
	 */
	private Map<ChartType, Float[]>[] chartsMinMax;
	private Settings settings;
	private Station station;
	private String activeChannel;
	private MainChartType chartType; 
	private DisplayMetrics metrics;
	private float displayWidthInInches;
	private int displayWidth;
	/**
	 * Page length in milliseconds; it must be set and non-zero before a rebuild, since the page
	 * count divides by it.
	 */
	private Long interval;
	private Long from;
	/**
	 * End time of the page on screen, kept across rebuilds so the new layout can reopen at the
	 * same time.
	 */
	private Long actualTo;
	private Long to;
	/**
	 * Volatile because the background thread polls it while the UI thread clears it.
	 */
	private volatile boolean loading;
	/**
	 * One-shot flag: when set, the next refresh only restyles and redraws existing pages, then the
	 * flag is cleared.
	 */
	private boolean onlyRefresh;
	
	public ChartPager(Context context) {
		super(context);
		init();
	}

	public ChartPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		metrics = getContext().getResources().getDisplayMetrics();
		displayWidthInInches = metrics.widthPixels / metrics.xdpi;
		displayWidth = metrics.widthPixels;
		setOffscreenPageLimit(PAGE_LIMIT);
		setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	    setAdapter(new ViewPagerAdapter());
		setOnPageChangeListener(new ViewOnPageChangeListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swallows an IllegalArgumentException from the pager's touch handling and reports the
		// event as unhandled instead.
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		return false;
	}

	@Override
	public void scaleChangedTo(Date from, Date to) {
		// The new scale's span becomes the page length; from and to keep their values.
		interval = to.getTime() - from.getTime();
		getAdapter().notifyDataSetChanged();
	}

	private class ViewOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageSelected(int position) {
			// Stores the end of the chosen page: with 4 pages, to=100 and interval=30, page 1 ends
			// at 100-2*30=40.
			actualTo = to - (charts.length - 1 - position) * interval;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	}
	
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getItemPosition(Object obj) {
			// Views from a replaced array are not found and get POSITION_NONE, so the pager drops
			// them.
			for (int i = 0; i < charts.length; i++) {
				if (charts[i] == obj) {
					return i;
				}
			}
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return charts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			int reverseNumber;
			if (charts[i] == null) {
				Context context = container.getContext();
				reverseNumber = (charts.length - 1 - i);
				// The rounding always comes back to reverseNumber: r=5 gives 0*6+5=5, r=6 gives
				// 1*6+0=6, r=11 gives 1*6+5=11, so indexOfLast below equals i.
				int index = (((reverseNumber + 1) % SAME_SCALE_PAGES) == 0? 
						((reverseNumber + 1) / SAME_SCALE_PAGES - 1) : (reverseNumber + 1) / SAME_SCALE_PAGES)
								* SAME_SCALE_PAGES
								+ reverseNumber % SAME_SCALE_PAGES;
				// Page i ends (length-1-i) intervals before to: with length 4, i=2, to=100 and
				// interval=30 it spans 40 to 70.
				long chartTo = to - (charts.length - (i + 1)) * interval;
				long chartFrom = chartTo - interval;
				charts[i] = new ChartView(context, 
						null, 
						station, 
						activeChannel, 
						new Date(chartFrom), 
						new Date(chartTo), 
						displayWidthInInches, 
						displayWidth, 
						timeSelectedListener,
						ChartPager.this, 
						settings);
				charts[i].setChartType(chartType);
				// Only a page without min/max queries it, over six intervals ending at its own
				// end, and writes the result to itself and up to five earlier pages, replacing
				// what they held.
				if (chartsMinMax[i] == null) {
					int indexOfLast = charts.length - 1 - index;
					long minMaxFrom = chartTo - interval * SAME_SCALE_PAGES;
					for (int j = indexOfLast; j > indexOfLast - SAME_SCALE_PAGES; j--) {
						if (j >= 0) { 
							Map<ChartType, Float[]> minMaxMap; 
							if (charts[i].isRegular()) {
								minMaxMap = mdh.regularMeasureDAO.findMinMax(station, activeChannel, new Date(minMaxFrom), new Date(chartTo));
							} else {
								minMaxMap = mdh.avgDayMeasureDAO.findMinMax(station, activeChannel, new Date(minMaxFrom), new Date(chartTo));
							}
							chartsMinMax[j] = minMaxMap;
						}
					}
				}
				// Index 0 of each stored pair is the minimum and index 1 the maximum, applied per
				// main chart type.
				for (ChartType chartType : (charts[i].isRegular()? ChartType.regularTypes() : ChartType.avgTypes())) {
					charts[i].setMinValue(Measure.identifyMainChartType(chartType), chartsMinMax[i].get(chartType)[0]);
					charts[i].setMaxValue(Measure.identifyMainChartType(chartType), chartsMinMax[i].get(chartType)[1]);
				}
			}
			container.addView(charts[i]);
			return charts[i];
		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object object) {
			// The bound check covers indexes left from a longer array after a rebuild; nulling the
			// slot makes the next instantiateItem build a fresh view.
			if (i < charts.length && charts[i] != null) { 
				container.removeView((View) object);
				charts[i] = null;
			}
		}
	
		@Override
		public void notifyDataSetChanged() {
			if (onlyRefresh) {
				onlyRefresh = false;
				for (int i = 0; i < charts.length; i++) {
					if (charts[i] != null) {
						charts[i].setChartType(chartType);
						charts[i].invalidate();
					}
				}
				super.notifyDataSetChanged();
			} else {
				// Set before the thread starts, so its wait loop cannot close the dialog before
				// the rebuild has run.
				loading = true;
				// getContext() must be an Activity, since the runOnUiThread calls below cast it.
				final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Drawing...");
				Thread thread = new Thread() {
					public void run() {
						try { Thread.sleep(100); } catch (Exception e) {};
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								try {
									notyfy();
								} finally {
									// Cleared in finally so a failing rebuild still lets the
									// waiting thread dismiss the dialog.
									loading = false;
								}
							}
						});
						//pozdrzi progressDialog do uplneho dokonceni vykresleni (vcetne zobrazeni presunu na zvoleny cas = setCurrentItem(...) )
						while (loading) {
							// Polls every 100 ms until the UI thread clears loading, then
							// dismisses the dialog on the UI thread.
							try { Thread.sleep(100); } catch (Exception e) {};
						}
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				};
				thread.start();
			}
		}
		
		private void notyfy() {
			// Read before anything else, since setCurrentItem on the new pages can fire
			// onPageSelected and overwrite actualTo.
			Long actualToBackup = actualTo;
			removeAllViews();
			// Span divided by interval, rounded up: from=0, to=100, interval=30 gives 100/30+1 = 4
			// pages, the first reaching back to -20.
			charts = new ChartView[(int) (((to - from) % interval) == 0 ? ((to - from) / interval) : ((to - from) / interval + 1))];
			chartsMinMax = new Map[charts.length];
			super.notifyDataSetChanged();
			long chartTo = to;
			long chartFrom = chartTo - interval;
			if (actualToBackup == null) actualToBackup = to; 
			for (int j = charts.length - 1; j >= 0; j--) {
				// Walks back from the last page and selects the one whose range (chartFrom,
				// chartTo] holds the saved time; a saved 70 picks (40,70], and if none matches
				// nothing is selected.
				if (chartFrom < actualToBackup && actualToBackup <= chartTo) {
					setCurrentItem(j);
					actualTo = chartTo;
					break;	
				}
				chartTo -= interval;
				chartFrom -= interval;
			}
		}
	}	
	
	public Long getInterval() {
		return interval;
	}

	public void setInterval(Long interval) {
		this.interval = interval;
	}

	public Long getFrom() {
		return from;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	public Long getTo() {
		return to;
	}

	public void setTo(Long to) {
		this.to = to;
	}

	public Station getStation() {
		return station;
	}

	public void setTimeSelectedListener(TimeSelectedListener timeSelectedListener) {
		this.timeSelectedListener = timeSelectedListener;
	}

	public void setStation(Station station, Settings settings, Context context) {
		this.station = station;
		this.settings = settings;
		// The adapter queries through this holder, so this must run before any page is built.
		this.mdh = new MetaDAOHolder(context);
	}

	public String getActiveChannel() {
		return activeChannel;
	}

	public void setActiveChannel(String activeChannel) {
		this.activeChannel = activeChannel;
	}

	public MainChartType getType() {
		return chartType;
	}

	public void setType(MainChartType chartType) {
		this.chartType = chartType;
	}

	public boolean isOnlyRefresh() {
		return onlyRefresh;
	}

	public void setOnlyRefresh(boolean onlyRefresh) {
		this.onlyRefresh = onlyRefresh;
	}

	public void setToToday() {
		setCurrentItem(charts.length - 1);
	}

	/**
	 * from and to must be set. Shows the page that holds the date: pages are counted back from to,
	 * one interval each. Returns false for dates at or before from, or at or after to.
	 */
	public boolean setToDay(Date date) {
		if (to > 0 && from > 0) {
			long wholeLength = to - from;
			long dateLength = date.getTime() - from;
			if (dateLength > 0) {
				double progress = (double) dateLength / (double) wholeLength;
				if (progress < 1 && progress >= 0) {
					// Counts whole intervals back from to: from=0, to=100, interval=30 and a date
					// of 50 give (100-50)/30=1, so page length-2, spanning 40 to 70.
					setCurrentItem(charts.length - 1 - (int) ((to - date.getTime()) / interval));
					return true;
				}
			}
		}	
		return false;
	}
	
}
