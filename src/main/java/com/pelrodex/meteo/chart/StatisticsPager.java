/*
 * Shows a fixed set of statistics pages for one station and channel, all built at once in
 * setStation rather than on demand. The page count follows from how many value columns fit across
 * the screen, with fourteen columns spread over as many pages as needed. Setters only store the
 * quantity and min/max/avg/sum type. Notifying the adapter, which a scale change also does, pushes
 * these to every page and redraws it.
 */
package com.pelrodex.meteo.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrodex.meteo.ScaleChangedListener;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.MinMaxAvgSumType;
import com.pelrodex.meteo.db.model.Settings;

import java.util.Date;

public class StatisticsPager extends ViewPager implements ScaleChangedListener {
	private static final int PAGE_LIMIT = 3;
	
	private MetaDAOHolder mdh;
	/**
	 * Built once per setStation and reused; the adapter only attaches and detaches these views.
	 */
	private StatisticsView[] charts = new StatisticsView[0];
	private Settings settings;
	private Station station;
	private DisplayMetrics metrics;
	private float displayWidthInInches;
	private int displayWidth;
	private Measure.Quantity chartType;
	private String activeChannel;
	private MinMaxAvgSumType minMaxAvgType;
	
	public StatisticsPager(Context context) {
		super(context);
		init();
	}

	public StatisticsPager(Context context, AttributeSet attrs) {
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
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
		// The dates are ignored; the call only pushes the current settings to the pages and
		// redraws them.
		getAdapter().notifyDataSetChanged();
	}
	
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getItemPosition(Object obj) {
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
			// Indexes past the array get null instead of an added view.
			if (charts.length > i) {
				container.addView(charts[i]);
			} else {
				return null;
			}
			return charts[i];
		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object object) {
			// Only detaches the view; the array keeps it, so instantiateItem adds the same
			// instance again later.
			if (i < charts.length && charts[i] != null) { 
				container.removeView((View) object);
			}
		}
	
		@Override
		public void notifyDataSetChanged() {
			for (int i = 0; i < charts.length; i++) {
				if (charts[i] != null) {
					charts[i].setChartType(chartType);
					charts[i].setMinMaxAvgType(minMaxAvgType);
					charts[i].invalidate();
				}
			}
			super.notifyDataSetChanged();
		}	
	}
	
	public Station getStation() {
		return station;
	}

	public void setStation(Station station, Settings settings, Context context, Measure.Quantity chartType, String activeChannel, MinMaxAvgSumType minMaxAvgType) {
		this.station = station;
		this.settings = settings;
		this.chartType = chartType;
		this.mdh = new MetaDAOHolder(context);
		this.activeChannel = activeChannel;
		this.minMaxAvgType = minMaxAvgType;
		float scale = getResources().getDisplayMetrics().density;
		Rect bounds = new Rect();
		Paint paint = new Paint();
		// Minimum column width is the measured width of a six-character sample at text size 13
		// scaled by density, plus 10 scaled units of padding on each side.
		paint.setTextSize((int) (13 * scale + 0.5f));
		paint.getTextBounds("8888.8", 0, 6, bounds);
		int minWidth = bounds.width() + 2 * ((int) (10 * scale));
		// At most fourteen columns per page: a 1080 px screen with a 200 px minimum gives 5
		// columns and 14/5+1 = 3 pages.
		int columns = (displayWidth / minWidth > 14) ? 14 : (displayWidth / minWidth);
		int width = displayWidth / columns;
		int pages = 14 / columns + (14 % columns != 0? 1 : 0);
		// Reloads the station and builds pages only when its loadedTo is non-zero; otherwise the
		// pager has no pages.
		if (mdh.stationDAO.findById(station.getId()).getLoadedTo() != 0) {
			this.charts = new StatisticsView[pages];
			for (int i = 0; i < pages; i++) {
				// Each page gets its own index i with the shared station, channel and settings.
				StatisticsView chart = new StatisticsView(context, null, station, activeChannel, i, displayWidthInInches, displayWidth, settings);
				chart.setChartType(chartType);
				chart.setMinMaxAvgType(minMaxAvgType);
				this.charts[i] = chart;
			}
		} else {
			this.charts = new StatisticsView[0];
		}
	}
	
	public void setToToday() {
		setCurrentItem(charts.length - 1);
	}
	
	public Measure.Quantity getChartType() {
		return chartType;
	}

	public void setChartType(Measure.Quantity chartType) {
		// Takes effect on the pages only at the next adapter notification, as does
		// setMinMaxAvgType.
		this.chartType = chartType;
	}

	public MinMaxAvgSumType getMinMaxAvgType() {
		return minMaxAvgType;
	}

	public void setMinMaxAvgType(MinMaxAvgSumType minMaxAvgType) {
		this.minMaxAvgType = minMaxAvgType;
	}
	
}
