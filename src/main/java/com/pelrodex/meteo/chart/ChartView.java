/*
 * Renders one station channel's measurements as a time chart on an Android view and lets the user
 * pick a time or change the range by touch. The range is held in from and to. updateAxisTimes
 * turns it into milliseconds per pixel and a tick level, and createTimeAxisLines lays out axis
 * lines backwards from the right edge. Every onDraw rebuilds the layout, the axis, the chart for
 * the current MainChartType, the precipitation columns and the selection box, in that order. A
 * touch on the axis band picks neighbouring measures and forecasts into selectedCtx and reports
 * them to the TimeSelectedListener; a two-finger pinch moves the start time and reports the new
 * range to the ScaleChangedListener when a finger lifts.
 */
package com.pelrodex.meteo.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.pelrodex.meteo.ChartMeasures;
import com.pelrodex.meteo.R;
import com.pelrodex.meteo.ScaleChangedListener;
import com.pelrodex.meteo.TimeSelectedListener;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.GetValue;
import com.pelrodex.meteo.db.model.MainChartType;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.db.model.Settings;
import com.pelrodex.meteo.db.model.ValueType;
import com.pelrodex.meteo.util.DateFormatter;
import com.pelrodex.meteo.util.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The view is split vertically: the plot runs from chartTop to chartBottom, and a band of
 * timeAxisHeight at the bottom starts at timeAxisTop. Horizontal positions run from 0 to
 * chartRight, which equals the display width.
 */
public class ChartView extends View {
	/**
	 * Display density from the resources; every dp-based size below is multiplied by it.
	 */
	private float density;
	
	private static final int GREEN = 0xFF00FF00;
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0044FF;
	
	/**
	 * Translucent ends of the fill gradients. drawInit fades each fill from its COLOR1 value at
	 * the middle of the plot to this value at chartBottom.
	 */
	private static final int TEMPERATURE_HOT_COLOR2 = 0x50FF6600;
	private static final int TEMPERATURE_COLD_COLOR2 = 0x5070CBFF;
	private static final int HUMIDITY_HOT_COLOR2 = 0x5070CBAF;
	private static final int PRESSURE_HOT_COLOR2 = 0x50FFFF00;
	private static final int UV_HOT_COLOR2 = PRESSURE_HOT_COLOR2;
	private static final int WIND_HOT_COLOR2 = 0x5000FF55;
	
	/**
	 * Opaque starts of those gradients, also used as the selection box text colour of the matching
	 * main value type in getMeasureInfoColor.
	 */
	private static final int TEMPERATURE_HOT_COLOR1 = 0xFFFF9933;
	private static final int TEMPERATURE_COLD_COLOR1 = 0xFF70CBFF;
	private static final int HUMIDITY_HOT_COLOR1 = 0xFF70CBAF;
	private static final int PRESSURE_HOT_COLOR1 = 0xFFFFFF00;
	private static final int UV_HOT_COLOR1 = PRESSURE_HOT_COLOR1;
	private static final int WIND_HOT_COLOR1 = 0xFF00FF55;
	
	
	private static final int TIME_LINE_COLOR = 0xFFB7D4F2;
	
	private static final int WIND_GUST_COLOR = RED;
	/**
	 * Mostly opaque black that drawViewShader lays over the plot to dim whichever wind layer is
	 * drawn underneath.
	 */
	private static final int SHADER_COLOR = 0xC3000000;
	
	private static final int WIND_DIR_POINT_COLOR = 0xFF00E5EE;
	
	/**
	 * Forecast colours; each equals RED, and the paints made from them in drawInit share one red
	 * stroke style.
	 */
	private static final int TEMPERATURE_FORECAST_COLOR = RED;
	private static final int HUMIDITY_FORECAST_COLOR = RED;
	private static final int PRESSURE_FORECAST_COLOR = RED;
	private static final int WIND_FORECAST_COLOR = RED;
	
	/**
	 * Pointer positions keyed by pointer id. startPointers holds where each finger was at the last
	 * applied pinch step and activePointers where it is now; the pinch compares finger distance
	 * between the two.
	 */
	private SparseArray<PointF> startPointers = new SparseArray<PointF>();
	private SparseArray<PointF> activePointers = new SparseArray<PointF>();
	private int chartRight;
	private int chartTextHeight;
	private int chartTextMargin;
	private Calendar to;
	private Calendar from;
	/**
	 * True while a touch on the axis band has found neighbours to show; it blocks the start of a
	 * pinch and makes onDraw draw the selector.
	 */
	private boolean selectingTime;
	/**
	 * True while two fingers are down without a time selection; moves then shift from, and lifting
	 * a finger reports the range.
	 */
	private boolean selectingScale;
	/**
	 * Neighbouring measures and forecasts around the selected x, cleared and refilled by each
	 * selectTime.
	 */
	private SelectedCtx selectedCtx = new SelectedCtx();
	/**
	 * Axis lines from right to left, so times and x positions both decrease with the index; a
	 * labelled line adds a second entry with the same time and x.
	 */
	private List<TimeAxisLine> timeAxisLines;
	private int timeAxisHeight;
	private int simpleLineHeight;
	private int infoSpaceTop;
	private double timePerPixel; // milliseconds per one pixel
	private int height;
	private int chartTop;
	private int chartBottom;
	private int timeAxisTop;
	private int timeAxisBottom;
	private float hourLineStopY;
	private float middleLineStopY;
	private int infoSpaceHeight;
	private float timeAxisLongLineBottomY;
	private Paint timeAxisHoursPaint;
	private Paint timeAxisDaysPaint;
	private GestureDetector gestureDetector;
	private Paint temperatureHotPaint;
	private Paint temperatureColdPaint;
	private Paint humidityHotPaint;
	private Paint pressureHotPaint;
	private Paint uvHotPaint;
	private Paint windSpeedHotPaint;
	private Paint windGustPaint;
	private Paint windDirPointPaint;
	/**
	 * Toggled by a single tap on the wind chart; decides whether the speed chart or the direction
	 * compass is drawn on top.
	 */
	private boolean windPrimaryChart;
	private Paint scaleAxisLinePaint;
	/**
	 * Share of timeAxisTop a precipitation column reaches at the top of its band; 0.30 means 30%.
	 */
	private float rainHeightRate;
	private Paint timeAxisLinePaint;
	private Paint temperatureForecastPaint;
	private Paint windForecastPaint;
	private Paint windForecastPointPaint;
	private Paint humidityForecastPaint;
	private Paint pressureForecastPaint;
	/**
	 * Tick level set by updateAxisTimes: hours between adjacent axis lines, how many of those make
	 * a long line, and, for spacings below 8 hours, how many long lines make a dated super line.
	 */
	private int smallLineHours;
	private int smallLinesNumber;
	private int middleLinesNumber;
	/**
	 * Precipitation per axis interval keyed by the interval's midpoint time. Each
	 * createTimeAxisLines run replaces it with an empty array, so it only holds values for the
	 * current layout.
	 */
	private LongSparseArray<Float> precipitations;
	/**
	 * One fill per precipitation band, darker for higher bands. The band only changes the colour;
	 * each column's height is scaled to its own band's upper bound.
	 */
	private Paint fallsPaint1_10;
	private Paint fallsPaint10_100;
	private Paint fallsPaint100_1000;
	private Paint fallsPaint1000_10000;
	private int chartWidth;
	private Paint fallsPaint10000_100000;
	private ScaleChangedListener scaleChangedListener;

	private Paint avgPaint;

	private Paint minPaint;

	private Paint maxPaint;

	private Paint dewPaint;

	private float displayWidthInInches;

	private Station station;
	private String channel;

	private Settings settings;

	private TimeSelectedListener timeSelectedListener;
	
	private int timeSelectorTextFontHeight;

	private Paint selectorPaint;

	private Paint selectorTextPaint;

	private Paint windDirPaint;

	private Paint peekValuesPaint;

	/**
	 * Data source built once in the constructor for the initial range and chart width; it supplies
	 * measures, forecasts and precipitation amounts.
	 */
	private ChartMeasures chartMeasures;

	private int displayWidth;
	
	private MainChartType mainChartType;
	
	private Paint numbersPaint;
	
	private float normalNumbersHeight;
	
	private float compasNumbersHeight;
	
	private float smallNumbersHeight;
	
	private Paint peekForecastValuesPaint;

	/**
	 * Axis bounds per chart type, used by drawWaveAndAvgChart when a chart passes no fixed bound;
	 * a missing entry fails there when unboxed.
	 */
	private Map<MainChartType, Float> maxValues = new HashMap<MainChartType, Float>();
	private Map<MainChartType, Float> minValues = new HashMap<MainChartType, Float>();

	public ChartView(Context context, AttributeSet attrs, Station station, String channel,
			Date from, Date to,	float displayWidthInInches, int displayWidth,
			TimeSelectedListener timeSelectedListener, ScaleChangedListener scaleChangedListener, Settings settings) {
		super(context, attrs);
		// Gets every touch first in onTouchEvent; its single-tap callback toggles the wind
		// layering.
		this.gestureDetector = new GestureDetector(context, new SingleTapConfirm());
		this.scaleChangedListener = scaleChangedListener;
		this.timeSelectedListener = timeSelectedListener;
		
		this.displayWidthInInches = displayWidthInInches;
    	this.displayWidth = displayWidth;
    	this.station = station;
    	this.channel = channel;
    	
    	this.settings = settings;
		
    	constructInit(); // fontsizes, paints etc.
		
		// Must follow constructInit, because updateAxisTimes measures labels with
		// timeAxisDaysPaint and divides the span by chartWidth, both set there.
		setFromToTimes(from.getTime(), to.getTime());
		// Built from the range just set, so smallLineHours and isRegular reflect the initial zoom.
		chartMeasures = new ChartMeasures(context, station, channel, displayWidthInInches, chartWidth, this.from.getTime(), this.to.getTime(), smallLineHours, isRegular());
	}
	
	private long findClosestAvgTime(float x) {
		TimeAxisLine l1 = null;
		TimeAxisLine l2 = null;
		for (TimeAxisLine timeAxisLine : timeAxisLines) {
			if (l2 == null) {
				l2 = timeAxisLine;
			}
			if (l2 != timeAxisLine && timeAxisLine.getX() < x) {
				l1 = timeAxisLine;
				break;
			}
			l2 = timeAxisLine;
		}
		if (l1 != null && l2 != null) {
			if ((l2.getTime() - l1.getTime()) > ((long)smallLineHours * 3600 * 1000L)) {
				return 0L;
			} else {
				return l1.getTime() + ((long)smallLineHours * 3600 * 1000L) / 2;
			}
		}
		return 0L;
	}

	/**
	 * Events go to the gesture detector first, and the rest drive two modes. A down on the axis
	 * band starts time selection, and a second finger without a selection starts scaling. Moves
	 * update either mode, and lifts end them and notify the listeners. While a mode runs the
	 * parent is asked not to intercept, so a scrolling container does not take the gesture.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        
        final int action = MotionEventCompat.getActionMasked(event);
        // Position of the pointer at index 0, used for time selection; the multi-touch positions
        // come from the per-index calls below.
        final float x = event.getX();
        final float y = event.getY();
        
        // A consumed event, such as a confirmed single tap, skips the mode handling below.
        if (gestureDetector.onTouchEvent(event)) {
        	return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	// Two separate PointF objects: the start copy is overwritten at each pinch step,
            	// while the active one follows the finger.
            	PointF f = new PointF();
                f.x = event.getX(index);
                f.y = event.getY(index);
                activePointers.put(pointerId, f);
                
                PointF f1 = new PointF();
                f1.x = event.getX(index);
                f1.y = event.getY(index);
                startPointers.put(pointerId, f1);
                
            	// Only touches in the time axis band select a time. y grows downward, so a value
            	// greater than timeAxisTop means below the plot.
            	if (y > timeAxisTop) {
            		getParent().requestDisallowInterceptTouchEvent(true);
                	selectTime(x);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
            	PointF f = new PointF();
                f.x = event.getX(index);
                f.y = event.getY(index);
                activePointers.put(pointerId, f);
                
                PointF f1 = new PointF();
                f1.x = event.getX(index);
                f1.y = event.getY(index);
                startPointers.put(pointerId, f1);
                
                // a second finger starts scaling unless a time is being selected
            	if (!selectingTime && startPointers.size() > 1) {
            		getParent().requestDisallowInterceptTouchEvent(true);
            		selectingScale = true;
                }
                break;
            }
	        
	        case MotionEvent.ACTION_MOVE: {
	        	final int pointerCount = event.getPointerCount();
	        	for (int i = 0; i < pointerCount; i++) {
	        		// Pointers not registered by a down event are ignored.
	        		PointF f = activePointers.get(event.getPointerId(i));
	                if (f != null) {
	                    f.x = event.getX(i);
	                    f.y = event.getY(i);
	                }
	            }
	        	
	        	// Uses the first two pointers by id order in each array. Both arrays are filled
	        	// and emptied with the same ids, so the keyAt pairs match.
	        	if (selectingScale) {
	        		PointF start1 = startPointers.get(startPointers.keyAt(0));
	        		PointF start2 = startPointers.get(startPointers.keyAt(1));
	        		
	        		double startLen = distance(start1, start2);
	        		
	        		PointF end1 = activePointers.get(activePointers.keyAt(0));
	        		PointF end2 = activePointers.get(activePointers.keyAt(1));
	        		
	        		double moveLen = distance(end1, end2);
	        		
	        		// pinch step in pixels
	        		double tickValue = (Math.min((displayWidth / displayWidthInInches) * 4.0, chartWidth) - 0.7 * (displayWidth / displayWidthInInches)) / 15;
	        		// time shift per step, 0.2 of the shown days
	        		double timeMoveTicks = (to.getTimeInMillis() - from.getTimeInMillis()) / (double)(24 * 3600 * 1000) * 0.2;
	        		
	        		// Below one step nothing changes, so small finger jitter neither moves the
	        		// range nor resets the start points.
	        		if (Math.abs(startLen - moveLen) > tickValue) {
	        			// Positive when the fingers close. Closing by 106 px is two steps in the
	        			// example, giving 2 × 1.4 days, so from moves 2.8 days earlier and the
	        			// range widens. Spreading the fingers gives a negative dt and narrows the
	        			// range. The right edge, to, never moves here.
	        			long dt = (long) (((startLen - moveLen) / tickValue) * timeMoveTicks * 24 * 3600 * 1000);
	        			// The new span must stay above one day and below 12 weeks. Outside that
	        			// the step is dropped, but the start points below are still reset.
	        			if ((this.to.getTimeInMillis() - (this.from.getTimeInMillis() - dt)) > 24 * 3600 * 1000 &&
	        					(this.to.getTimeInMillis() - (this.from.getTimeInMillis() - dt)) < 12 * 7 * 24 * 3600 * 1000L) {
	        				setFromToTimes(this.from.getTimeInMillis() - dt, this.to.getTimeInMillis());
	        				invalidate();
	        			}
	        			// Making the current positions the new start points turns the next step
	        			// into one relative to here.
	        			for (int i = 0; i < activePointers.size(); i++) {
	        				PointF endi = activePointers.get(activePointers.keyAt(i));
	        				PointF starti = startPointers.get(startPointers.keyAt(i));
	        				starti.x = endi.x;
	        				starti.y = endi.y;
	        			}
	        		}
	        	} else if (selectingTime) {
	        		selectTime(x);
	        	}
	            break;
	        }
	
	        // A cancelled gesture leaves no pointer down and then ends like a lift.
	        case MotionEvent.ACTION_CANCEL:
	            activePointers.clear();
	            startPointers.clear();
	        case MotionEvent.ACTION_UP: {
	            activePointers.remove(pointerId);
	            startPointers.remove(pointerId);
	            // Ends time selection: lets the parent intercept again, hides the listener's
	            // details and redraws without the selector.
	            if (selectingTime) {
	                getParent().requestDisallowInterceptTouchEvent(false);
	                selectingTime = false;
	                timeSelectedListener.hideTimeDetails();
	                invalidate();
	            }
	            // Any lifted finger ends scaling and reports the range reached. The parent regains
	            // interception only once no pointer remains.
	            if (selectingScale) {
	            	selectingScale = false;
	            	if (startPointers.size() == 0) {
	            		getParent().requestDisallowInterceptTouchEvent(false);
	            	}
	            	scaleChangedListener.scaleChangedTo(from.getTime(), to.getTime());
	            }
	            break;
	        }
	        
	        // Lifting a finger other than the last one only ends scaling; time selection goes on
	        // until the last finger lifts.
	        case MotionEvent.ACTION_POINTER_UP: {
	            activePointers.remove(pointerId);
	            startPointers.remove(pointerId);
	            if (selectingScale) {
	            	selectingScale = false;
	            	if (startPointers.size() == 0) {
	            		getParent().requestDisallowInterceptTouchEvent(false);
	            	}
	            	scaleChangedListener.scaleChangedTo(from.getTime(), to.getTime());
	            }
	            break;
	        }
	
	        // Other actions get the View default handling, while every handled action reports the
	        // event as consumed.
	        default:
	            return super.onTouchEvent(event);
        }
		return true;
    }

	/**
	 * Fresh Calendar objects replace the fields, so a Calendar handed out earlier by getTo keeps
	 * its old value. The pixel scale and tick level are recomputed right away.
	 */
	private void setFromToTimes(long from, long to) {
		this.to = Calendar.getInstance();
		this.to.setTimeInMillis(to);
		
		this.from = Calendar.getInstance();
		this.from.setTimeInMillis(from);
		
		updateAxisTimes();
	}
	
	private double distance(PointF f1, PointF f2) {
		return Math.sqrt(Math.pow(f2.x - f1.x, 2.0) + Math.pow(f2.y - f1.y, 2.0));
	}
	
	/**
	 * Maps the chart type to the series used for selection. RAIN uses the temperature series, the
	 * same one onDraw draws for RAIN. A type outside these six throws.
	 */
	private ValueType getValueType() {
		ValueType vt;
		switch (mainChartType) {
			case HUMIDITY: {
				vt = ValueType.HUMIDITY;
				break;
			}
			case PRESSURE: {
				vt = ValueType.PRESSURE;
				break;
			}
			case TEMPERATURE: {
				vt = ValueType.TEMPERATURE;
				break;
			}
			case RAIN: {
				vt = ValueType.TEMPERATURE;
				break;
			}
			case UV: {
				vt = ValueType.UV;
				break;
			}
			case WIND: {
				vt = ValueType.WIND_SPEED;
				break;
			}
			default: {
				throw new RuntimeException("Invalid chart type");
			}
		}
		return vt;
	}

	/**
	 * Finds the item nearest to x and its neighbour on the other side of x, and stores the pair in
	 * selectedCtx as measures or forecasts, depending on the class of the left item. The item
	 * before the nearest one in list order is taken as its left neighbour, so lists are expected
	 * in ascending x. Example with x positions 10, 20, 30: x = 22 gives nearest 20 at -2, so the
	 * pair is 20 and 30; x = 18 gives nearest 20 at +2, so the pair is 10 and 20.
	 */
	private void findLeftAndRight(List<? extends GetValue> measures, float x) {
		float min = Float.MAX_VALUE;
		GetValue nearest = null;
		for (GetValue p: measures) {
			// min keeps the signed offset of the nearest item, and its sign later tells which side
			// of x that item lies on. On equal distance the earlier item stays.
			if (Math.abs(min) > Math.abs(p.getX() - x)) {
				min = p.getX() - x;
				nearest = p;
			}
		}
		GetValue p1 = null;
		GetValue p2 = null;
		Iterator<? extends GetValue> iterator = measures.iterator();
		while (iterator.hasNext()) {
			GetValue m = iterator.next();
			if (m == nearest) {
				// Nearest item at or right of x: the item visited before it becomes the left one.
				// If the nearest is the first item, p1 stays null and nothing is stored.
				if (!(min < 0)) {
					p1 = p2;
					p2 = nearest;
				} else {
					// Nearest item left of x: the following item becomes the right one. When the
					// nearest is the last item nothing is stored.
					if (iterator.hasNext()) {
						p1 = nearest;
						p2 = iterator.next();
					}
				}
				break;
			}
			p2 = m;
		}

		if (p1 != null && p2 != null) {
			if (p1 instanceof Measure) {
				selectedCtx.setLeftMeasure((Measure) p1);
				selectedCtx.setRightMeasure((Measure) p2);
			} else {
				selectedCtx.setLeftForecast((Forecast) p1);
				selectedCtx.setRightForecast((Forecast) p2);
			}
			// x is stored only with a full pair, so an empty list leaves the context as it was.
			selectedCtx.setX(x);
		}
	}
	
	/**
	 * Collects the selection at x and shows it. Regular measures are preferred, with the
	 * avg/min/max list as fallback; with neither, the call does nothing and selectingTime is
	 * unchanged. The selection becomes active only when measures or forecasts give a full
	 * left/right pair. The listener then gets the pair with the precipitation amount and interval
	 * length from getRainAvgTime.
	 */
	private void selectTime(float x) {
		ValueType vt = getValueType();
		List<Forecast> forecasts = chartMeasures.getForecasts(vt);
		List<? extends Measure> measures = chartMeasures.getRegularMeasures(vt);
		
		if (measures.isEmpty()) {
			measures = chartMeasures.getAvgMinMaxMeasures(vt);
			if (measures.isEmpty()) {
				return;
			}
		}
		
		// Cleared before searching, so a side that finds no pair stays empty rather than keeping
		// the previous selection.
		selectedCtx.clear();
		
		findLeftAndRight(measures, x);
		findLeftAndRight(forecasts, x);
		
		if ((selectedCtx.getLeftMeasure() == null || selectedCtx.getRightMeasure() == null)
				&& (selectedCtx.getLeftForecast() == null || selectedCtx.getRightForecast() == null)) {
			return;
		}

		selectingTime = true;
		
		// r[0] is a Float and r[1] a Long, unboxed by the casts.
		Object[] r = getRainAvgTime();
		timeSelectedListener.showMeasureDetails(selectedCtx, (float)r[0], (long)r[1]);
		invalidate();
	}

	/**
	 * Returns the cached precipitation and the interval length for the first axis line left of the
	 * selection and the next line with an earlier time (a labelled line has two entries at one
	 * time). Returns {0f, 0L} when either line or the cache entry is missing, so it depends on a
	 * previous draw having filled the cache.
	 */
	private Object[] getRainAvgTime() {
		TimeAxisLine l1 = null;
		TimeAxisLine l2 = null;
		for (TimeAxisLine timeAxisLine : timeAxisLines) {
			if (l1 != null && timeAxisLine.getTime() != l1.getTime()) {
				l2 = timeAxisLine;
				break;
			}
			if (timeAxisLine.getX() < selectedCtx.getX()) {
				l1 = timeAxisLine;
			}
		}
		if (l1 != null && l2 != null) {
			// Adding half a period to l1, the line just left of the selection, gives the midpoint
			// of the interval that holds the selection when lines are evenly spaced. With 2-hour
			// lines and l1 at 10:00 the key is 11:00.
			long period = l1.getTime() - l2.getTime();
			long avgTime = l1.getTime() + period / 2L;
			if (precipitations.get(avgTime) != null) {
				return new Object[] { precipitations.get(avgTime).floatValue(), period };
			}
		}
		return new Object[] { 0f, 0L };
	}
	
	/**
	 * Rebuilds layout and paints through drawInit on every frame, then paints back to front: grid
	 * and axis, the chart for the current type, precipitation columns over it, and the selection
	 * box last. For WIND the precipitation pass only fills the cache, which getRainAvgTime reads
	 * when a time is selected.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawInit(); // widths, height etc.
		
		drawTimeAxis(canvas);
		if (mainChartType == MainChartType.TEMPERATURE) {
			drawTemperatureChart(canvas);
			calculateAndDrawPrecipitation(canvas, true);
		} else if (mainChartType == MainChartType.RAIN) {
			drawTemperatureChart(canvas);
			calculateAndDrawPrecipitation(canvas, true);
		} else if (mainChartType == MainChartType.HUMIDITY) {
			drawHumidityChart(canvas);
			calculateAndDrawPrecipitation(canvas, true);
		} else if (mainChartType == MainChartType.PRESSURE) {
			drawPressureChart(canvas);
			calculateAndDrawPrecipitation(canvas, true);
		} else if (mainChartType == MainChartType.UV) {
			drawUvChart(canvas);
			calculateAndDrawPrecipitation(canvas, true);
		} else if (mainChartType == MainChartType.WIND) {
			drawWindChart(canvas);
			calculateAndDrawPrecipitation(canvas, false);
		}
		
		drawTimeSelectorLine(canvas);
	}
	
    /**
     * Divides the range by the display width in millimetres (inches × 25.4) and is true when one
     * millimetre covers at most four hours. Two days on a display 2.5 inches wide give 172,800,000
     * ms / 63.5 mm, about 45 minutes per millimetre, so the result is true.
     */
    public final boolean isRegular() {
    	return (long) ((to.getTimeInMillis() - from.getTimeInMillis()) / (float)(displayWidthInInches * 25.4f)) <= 4 * 3600 * 1000L;
    }

	/**
	 * Draws one rounded column standing on the time axis between two line x positions, ending 2 px
	 * short of the right one. The amount picks a band by powers of ten, and the height is amount /
	 * band top × rainHeightRate × timeAxisTop. With timeAxisTop 1000, an amount of 5 gives 0.5 ×
	 * 300, so the top is at 850; an amount of 50 gives the same height in the darker band's paint.
	 * Zero draws nothing.
	 */
	private void drawPrecipitationColumn(Canvas canvas, TimeAxisLine line1, TimeAxisLine line2, float precipitation) {
		if (precipitation != 0f) {
			float top;
			Paint paint;
			if (precipitation <= 10) {
				paint = fallsPaint1_10;
				float rate = precipitation / 10f;
				top = timeAxisTop - rate * (timeAxisTop * rainHeightRate);
			} else if (precipitation <= 100) {
				paint = fallsPaint10_100;
				float rate = precipitation / 100f;
				top = timeAxisTop - rate * (timeAxisTop * rainHeightRate);
			} else if (precipitation <= 1000) {
				paint = fallsPaint100_1000;
				float rate = precipitation / 1000f;
				top = timeAxisTop - rate * (timeAxisTop * rainHeightRate);
			} else if (precipitation <= 10000) {
				paint = fallsPaint1000_10000;
				float rate = precipitation / 10000f;
				top = timeAxisTop - rate * (timeAxisTop * rainHeightRate);
			} else {
				paint = fallsPaint10000_100000;
				float rate = precipitation / 100000f;
				top = timeAxisTop - rate * (timeAxisTop * rainHeightRate);
			}
			float bottom = timeAxisTop;
			RectF r = new RectF(line1.getX(), top, line2.getX() - 2, bottom);
			canvas.drawRoundRect(r, 3 * density, 3 * density, paint);
		}
	}

	/**
	 * Walks adjacent pairs of axis lines. Because the list runs right to left, line2 holds the
	 * earlier time and is passed as the left edge. Each interval is fetched from chartMeasures
	 * once per layout, cached under its midpoint time, and with draw false the cache is filled
	 * without painting.
	 */
	private void calculateAndDrawPrecipitation(Canvas canvas, boolean draw) {
		for (int i = 0; i < timeAxisLines.size(); i++) {
			TimeAxisLine line1 = null;
			TimeAxisLine line2 = timeAxisLines.get(i);
			if (i > 0) {
				line1 = timeAxisLines.get(i - 1);
			}
			if (line1 != null) {
				long avgTime = (line1.getTime() + line2.getTime()) / 2L;
				if (precipitations.get(avgTime) == null) {
					precipitations.put(avgTime, chartMeasures.getPrecipitation(line2.getTime(), line1.getTime()));
				}
				if (draw) {
					drawPrecipitationColumn(canvas, line2, line1, precipitations.get(avgTime).floatValue());
				}
			}
		}
	}

	/**
	 * Shared renderer. It maps values to y and draws the main series as a filled area, each
	 * additional series as a line with optional turning-point labels, and then the forecast line.
	 * addMeasures, addValueTypes and doShowPeekValues are read by the same index, and addPaints
	 * and doShowPeekValues are also read at their last index for the forecast. All series share
	 * one list of label boxes, so labels of different series do not overlap.
	 */
	private void drawWaveAndAvgChart(Canvas canvas, float zeroValue, Paint hotPaint, Paint coldPaint,
			String unit, Float baseMinValue, Float baseMaxValue, boolean showMin, List<? extends Measure> measures, ValueType valueType,
			List<? extends Measure>[] addMeasures, ValueType[] addValueTypes, boolean[] doShowPeekValues, Paint[] addPaints, boolean peek,
			List<Forecast> forecasts) {
		int first = 0;
		ArrayList<Point> peekValuesPoints = new ArrayList<Point>();
		ArrayList<String> peekValuesTexts = new ArrayList<String>();
		ArrayList<Rect> usedRectsTemperature = new ArrayList<Rect>();
		
		// With fewer than two main measures and fewer than two forecasts, drawing goes on only if
		// some additional series has two points; otherwise nothing is drawn. first is just a flag
		// here and is reused as an index below.
		if (measures.size() < 2 && forecasts.size() < 2) {
			first = 0;
			for (List<? extends Measure> r: addMeasures) {
				if (r.size() > 1) {
					first = 1;
					break;
				}
			}
			if (first == 0) {
				return;
			}
		}
		
		int top = chartTop;
		int bottom = chartBottom;
		int h2e = bottom - top;

		// leaves room for peak values when peek is set
		int windAxisHeight = (int)(top + (peek ? 0.70 : 0.98) * h2e);

		// A null fixed bound falls back to the per-type map, keyed by the current mainChartType;
		// that entry must exist or unboxing fails.
		float maxAxisValue = baseMaxValue == null ? (float) maxValues.get(mainChartType) : baseMaxValue;
		float minAxisValue = baseMinValue == null ? (float) minValues.get(mainChartType) : baseMinValue;

		// Maps the min..max range onto 90% of the axis height, so max lands a tenth of that height
		// below chartTop. With chartTop 100, chartBottom 900 and peek set, the axis sits at 660,
		// its height is 560 and the scale is 504 / (max - min). For the pressure range 970..1045
		// that is 6.72 px per unit, so 1000 sits at 660 - 30 × 6.72 ≈ 458.
		float heightPercent = (windAxisHeight - top - (windAxisHeight - top) / 10) / (maxAxisValue - minAxisValue);
		int lastx = 0;
		if (measures.size() > 1) {
			Point[] points = new Point[measures.size()];
			float[] valueLs = new float[measures.size()];
			first = 0;
			for (Measure s : measures) {
				// y grows downward, so larger values sit higher; values outside min..max land
				// above the max position or below the axis.
				points[first] = new Point((int)s.getX(), (int)(windAxisHeight - ((s.getValue(valueType, showMin).floatValue() - minAxisValue) * heightPercent)));
				valueLs[first] = s.getValueL(valueType, showMin, settings);
				first ++;
			}
			drawFilledChart(canvas, valueType, top, bottom, points, valueLs, hotPaint, coldPaint,
					true, unit, measures, zeroValue, showMin, peekValuesPoints, peekValuesTexts, usedRectsTemperature);
			
			// lastx marks where measured data ends; the forecast gap logic below starts from it.
			lastx = points[points.length - 1].x;
		}
		
		for (int i = 0; i < addValueTypes.length; i++) {
			if (addMeasures[i].size() > 1) {
				Point[] points1 = new Point[addMeasures[i].size()];
				float[] v = new float[addMeasures[i].size()];
				int k = 0;
				for (Measure s : addMeasures[i]) {
					Float value = s.getValue(addValueTypes[i], showMin);
					Float valueL = s.getValueL(addValueTypes[i], showMin, settings);
					// A missing value becomes point (0,0), which drawLineChart treats as a break
					// in the line; its label value stays 0.
					if (value != null) {
						points1[k] = new Point((int)s.getX(), (int)(windAxisHeight - ((value.floatValue() - minAxisValue) * heightPercent)));
						v[k] = valueL;
					} else {
						points1[k] = new Point(0, 0);
					}
					k ++;
				}
				drawLineChart(canvas, top, bottom, points1, addPaints[i], true, unit, addMeasures[i], addValueTypes[i], Integer.MIN_VALUE);
				if (doShowPeekValues[i]) {
					drawPeekValues(canvas, points1, v, peekValuesPoints, peekValuesTexts, usedRectsTemperature, unit, true, peekValuesPaint, null, Integer.MIN_VALUE);
				}
			}
		}
		
		// Forecasts are drawn only for channel "1", only when the forecast setting is not NONE,
		// and only when there are at least two of them.
		if ("1".equals(channel) && settings.getForecast() != Settings.Forecast.NONE.getId() && forecasts.size() > 1) {
			Point[] points1 = new Point[forecasts.size()];
			float[] v = new float[forecasts.size()];
			int k = 0;
			for (Forecast s: forecasts) {
				Float value = s.getValue(valueType, showMin);
				Float valueL = s.getValueL(valueType, showMin, settings);
				if (value != null) {
					points1[k] = new Point((int)s.getX(), (int)(windAxisHeight - ((value.floatValue() - minAxisValue) * heightPercent)));
					v[k] = valueL;
				} else {
					points1[k] = new Point(0, 0);
				}
				k ++;
			}
			// In FUTURE mode the forecast line starts one axis step left of the last measured
			// point; otherwise it is drawn over its whole length. Its labels always start at
			// lastx, which is 0 when no main series was drawn.
			boolean withGap = settings.getForecast() == Settings.Forecast.FUTURE.getId();
			int deltaXbetween2axis = (int)(timeAxisLines.get(0).getX() - timeAxisLines.get(1).getX());
			drawLineChart(canvas, top, bottom, points1, addPaints[addPaints.length - 1], true, unit, null, valueType, withGap ? lastx - deltaXbetween2axis : Integer.MIN_VALUE);
			if (doShowPeekValues[doShowPeekValues.length - 1]) {
				drawPeekValues(canvas, points1, v, peekValuesPoints, peekValuesTexts, usedRectsTemperature, unit, true, peekValuesPaint, null, lastx);
			}
		}
	}

	/**
	 * Fixed 0..8 axis with a threshold of -1, and every fill run uses the one UV paint. The max
	 * and min lines get labels. Without forecasts and with peek false, the axis uses 98% of the
	 * height.
	 */
	private void drawUvChart(Canvas canvas) {
		List<RegularMeasure> measures = chartMeasures.getRegularMeasures(ValueType.UV);
		
		List<? extends Measure> avgMinMaxMeasures = chartMeasures.getAvgMinMaxMeasures(ValueType.UV);
		List<? extends Measure>[] addMeasures = new List[] { avgMinMaxMeasures, avgMinMaxMeasures };
		ValueType[] addValueTypes = new ValueType[] { ValueType.MAX_UV, ValueType.MIN_UV };
		boolean[] doShowPeekValues = new boolean[] { true, true };
		Paint[] addPaints = new Paint[] { maxPaint, minPaint };
		
		drawWaveAndAvgChart(canvas, -1f, uvHotPaint, uvHotPaint, "", 0f, 8f, false,
				measures, ValueType.UV, addMeasures, addValueTypes, doShowPeekValues, addPaints, false, Collections.<Forecast>emptyList());
	}

	/**
	 * Fixed 970..1045 axis. Max, avg and min lines come from the avg/min/max list, and the
	 * trailing pressureForecastPaint draws the forecast. doShowPeekValues has no extra entry, so
	 * its last one, for the min line, also decides the forecast labels.
	 */
	private void drawPressureChart(Canvas canvas) {
		List<RegularMeasure> measures = chartMeasures.getRegularMeasures(ValueType.PRESSURE);
		List<Forecast> forecasts = chartMeasures.getForecasts(ValueType.PRESSURE);
		
		List<? extends Measure> avgMinMaxMeasures = chartMeasures.getAvgMinMaxMeasures(ValueType.PRESSURE);
		List<? extends Measure>[] addMeasures = new List[] { avgMinMaxMeasures, avgMinMaxMeasures, avgMinMaxMeasures };
		ValueType[] addValueTypes = new ValueType[] { ValueType.MAX_PRESSURE, ValueType.AVG_PRESSURE, ValueType.MIN_PRESSURE };
		boolean[] doShowPeekValues = new boolean[] { true, false, true };
		Paint[] addPaints = new Paint[] { maxPaint, avgPaint, minPaint, pressureForecastPaint };

		drawWaveAndAvgChart(canvas, 0f, pressureHotPaint, pressureHotPaint, "", 970f, 1045f, true,
				measures, ValueType.PRESSURE, addMeasures, addValueTypes, doShowPeekValues, addPaints, true, forecasts);
	}
	
	/**
	 * Bounds come from the per-type maps. The regular measures also feed a line read as
	 * AVG_HUMIDITY, then come max, avg and min lines, with labels on max and min only.
	 */
	private void drawHumidityChart(Canvas canvas) {
		List<RegularMeasure> measures = chartMeasures.getRegularMeasures(ValueType.HUMIDITY);
		List<Forecast> forecasts = chartMeasures.getForecasts(ValueType.HUMIDITY);
		
		List<? extends Measure> avgMinMaxMeasures = chartMeasures.getAvgMinMaxMeasures(ValueType.HUMIDITY);
		List<? extends Measure>[] addMeasures = new List[] { measures, avgMinMaxMeasures,
				avgMinMaxMeasures, avgMinMaxMeasures };
		ValueType[] addValueTypes = new ValueType[] { ValueType.AVG_HUMIDITY, ValueType.MAX_HUMIDITY, ValueType.AVG_HUMIDITY, ValueType.MIN_HUMIDITY };
		boolean[] doShowPeekValues = new boolean[] { false, true, false, true };
		Paint[] addPaints = new Paint[] { avgPaint, maxPaint, avgPaint, minPaint, humidityForecastPaint };

		drawWaveAndAvgChart(canvas, 0f, humidityHotPaint, humidityHotPaint, "%", null, null, false,
				measures, ValueType.HUMIDITY, addMeasures, addValueTypes, doShowPeekValues, addPaints, true, forecasts);
	}

	/**
	 * Labels use the configured temperature unit, and 0 is the hot/cold threshold, so fill runs
	 * above zero use temperatureHotPaint and the rest temperatureColdPaint. The regular measures
	 * also supply avg and dew lines, and the sixth flag and paint belong to the forecast.
	 */
	private void drawTemperatureChart(Canvas canvas) {
		String unit = Settings.TempUnit.getTempUnit(settings.getTemperatureUnit()).getName();
		
		List<RegularMeasure> measures = chartMeasures.getRegularMeasures(ValueType.TEMPERATURE);
		List<? extends Measure> avgMinMaxMeasures = chartMeasures.getAvgMinMaxMeasures(ValueType.TEMPERATURE);
		List<? extends Measure> addMeasures[] = new List[] { measures, measures, avgMinMaxMeasures, avgMinMaxMeasures,
				avgMinMaxMeasures };
		ValueType[] addValueTypes = new ValueType[] { ValueType.AVG_TEMPERATURE, ValueType.DEW_TEMPERATURE, ValueType.MAX_TEMPERATURE, ValueType.AVG_TEMPERATURE, ValueType.MIN_TEMPERATURE };
		boolean[] doShowPeekValues = new boolean[] { false, false, true, false, true, true };
		Paint[] addPaints = new Paint[] { avgPaint, dewPaint, maxPaint, avgPaint, minPaint, temperatureForecastPaint };

		List<Forecast> forecasts = chartMeasures.getForecasts(ValueType.TEMPERATURE);
		drawWaveAndAvgChart(canvas, 0f, temperatureHotPaint,
				temperatureColdPaint, unit, null, null, false, measures, ValueType.TEMPERATURE,
				addMeasures, addValueTypes, doShowPeekValues, addPaints, true, forecasts);
	}

	/**
	 * Scales the compass to the largest wind speed among the measures (or the avg/min/max list
	 * when there are no regular measures) and the forecasts later than the last measure.
	 * windPrimaryChart picks the layering: the layer drawn first is dimmed by drawViewShader, and
	 * the other is drawn over it. With no positive speed, the compass and the dimming are skipped.
	 */
	private void drawWindChart(Canvas canvas) {
		String unit = Settings.WindUnit.getWindUnit(settings.getWindUnit()).getName();

		List<RegularMeasure> measures1 = chartMeasures.getRegularMeasures(ValueType.WIND_SPEED);
		
		List<? extends Measure> avgMinMaxMeasures = chartMeasures.getAvgMinMaxMeasures(ValueType.WIND_SPEED);
		List<? extends Measure>[] addMeasures = new List[] { chartMeasures.getRegularMeasures(ValueType.WIND_GUST), avgMinMaxMeasures,
																avgMinMaxMeasures, avgMinMaxMeasures};
		ValueType[] addValueTypes = new ValueType[] { ValueType.WIND_GUST, ValueType.MAX_WIND_SPEED, ValueType.AVG_WIND_SPEED, ValueType.MIN_WIND_SPEED };
		boolean[] doShowPeekValues = new boolean[] { false, true, false, true };
		Paint[] addPaints = new Paint[] { minPaint, maxPaint, avgPaint, minPaint, windForecastPaint };
		
		List<Forecast> forecasts = chartMeasures.getForecasts(ValueType.WIND_SPEED);

		List<? extends Measure> windMeasures = measures1.isEmpty() ? addMeasures[1] : measures1;
		float maxWindSpeedValue = 0;
		long lastm = 0;
		for (Measure r: windMeasures) {
			maxWindSpeedValue = Math.max(maxWindSpeedValue, r.getWindSpeed());
			lastm = r.getTime();
		}
		// Only forecasts after the last measured time count, the same ones drawWindDirection
		// plots.
		for (Forecast f: forecasts) {
			if (f.getTime() > lastm) {
				maxWindSpeedValue = Math.max(maxWindSpeedValue, f.getWindSpeed());
			}
		}
		
		if (windPrimaryChart) {
			drawWaveAndAvgChart(canvas, -1f, windSpeedHotPaint, windSpeedHotPaint, unit,
					null, null, false, measures1, ValueType.WIND_SPEED, addMeasures, addValueTypes, doShowPeekValues, addPaints, false, forecasts);
			if (maxWindSpeedValue > 0) {
				drawViewShader(canvas);
				drawWindDirection(canvas, windMeasures, forecasts, 0f, maxWindSpeedValue);
			}
		} else {
			if (maxWindSpeedValue > 0) {
				drawWindDirection(canvas, windMeasures, forecasts, 0f, maxWindSpeedValue);
				drawViewShader(canvas);
			}
			
			drawWaveAndAvgChart(canvas, -1f, windSpeedHotPaint, windSpeedHotPaint, unit,
					null, null, false, measures1, ValueType.WIND_SPEED, addMeasures, addValueTypes, doShowPeekValues, addPaints, false, forecasts);
		}
	}

	/**
	 * Darkens the whole plot above the time axis with SHADER_COLOR.
	 */
	private void drawViewShader(Canvas canvas) {
		Paint shaderPaint = new Paint();
		shaderPaint.setColor(SHADER_COLOR);
		shaderPaint.setStyle(Paint.Style.FILL);
		shaderPaint.setAntiAlias(true);
		RectF r2 = new RectF(0, 0, chartWidth, timeAxisTop);
		canvas.drawRect(r2, shaderPaint);
	}

	/**
	 * Draws a polar plot centred in the plot area: five rings, a cross and quadrant labels. Each
	 * measure then becomes a point at its wind angle, with its distance from the centre
	 * proportional to speed, and the points are joined in list order. Later forecasts follow in
	 * the forecast paint. The point of the selected left measure or forecast is drawn larger.
	 */
	private void drawWindDirection(Canvas canvas, List<? extends Measure> measures, List<Forecast> forecasts, float minValue, float maxValue) {
		int centerx = chartWidth / 2;
		int centery = timeAxisTop / 2;
		
		int maxHalfLength = 0;
		int steps = 5;
		for (int i = 1; i <= steps; i++) {
			double halfWidth = (double)chartWidth / 2.2;
			double halfHeight = (double)timeAxisTop / 2.2;
			int halfLength = Math.min((int)halfWidth, (int)halfHeight);
			// Integer division comes first. With chartWidth 1080 and timeAxisTop 800, the half
			// length is min(490, 363) = 363 and the step is 72, so the rings run from 72 to 360 px
			// and maxHalfLength ends at 360.
			int halfStepLength = halfLength / steps * i;
			maxHalfLength =halfStepLength;

			canvas.drawCircle(centerx, centery, halfStepLength, windDirPaint);
		}
		float x1 = centerx;
		float y1 = centery;
		
		Paint paint = windDirPaint;
		canvas.drawLine(x1, y1, x1, 0, paint);
		canvas.drawLine(x1, y1, x1, timeAxisTop, paint);
		canvas.drawLine(x1, y1, 0, y1, paint);
		canvas.drawLine(x1, y1, chartWidth, y1, paint);
		
		Rect r1 = new Rect();
		String compassLabel = "NE";
		// The bounds of "NE" are used to centre all four quadrant labels.
		windDirPaint.getTextBounds(compassLabel, 0, compassLabel.length(), r1);
		
		int w2 = r1.width() / 2;
		int h2 = r1.height() / 2;
		canvas.drawText("NW", chartWidth / 10 - w2, timeAxisTop / 10 + h2, windDirPaint);
		canvas.drawText("NE", chartWidth / 10 * 9 - w2, timeAxisTop / 10 + h2, windDirPaint);
		
		canvas.drawText("SW", chartWidth / 10 - w2, timeAxisTop / 10 * 9 + h2, windDirPaint);
		canvas.drawText("SE", chartWidth / 10 * 9 - w2, timeAxisTop / 10 * 9 + h2, windDirPaint);
		
		// Pixels per speed unit, so the maximum speed reaches the outer ring. 360 px over a
		// maximum of 10 gives 36, and a speed of 5 lands 180 px from the centre.
		float maxLen = (float)maxHalfLength / (float)maxValue;
		Path p = new Path();
		boolean firstPoint = true;
		long prevTime = 0;
		for (Measure m: measures) {
			// Measures without angle or speed, or with a speed not above minValue, are skipped but
			// still advance prevTime.
			if (m.getWindAngle() != null && m.getWindSpeed() != null && m.getWindSpeed() > minValue) {
				// Doubling and dividing by 360 is a degrees-to-radians conversion. With sin on x
				// and minus cos on y in screen coordinates, 0° (north) plots above the centre and
				// 90° (east) right of it, as the compass labels say.
				double angle = (double)m.getWindAngle() * 2.0;
				double radiansAngle = angle * Math.PI / 360.0;
				double cosinus = Math.cos(radiansAngle);
				float vLen = (float) ((double)(m.getWindSpeed() * maxLen) * cosinus);
				double sinus = Math.sin(radiansAngle);
				float hLen = (float) ((double)(m.getWindSpeed() * maxLen) * sinus);
				if (firstPoint) {
					p.moveTo(x1 + hLen, y1 - vLen);
					firstPoint = false;
				} else {
					p.lineTo(x1 + hLen, y1 - vLen);
				}
				
				if (selectingTime && selectedCtx.getLeftMeasure() != null && selectedCtx.getLeftMeasure().getTime() == m.getTime()) {
					canvas.drawCircle(x1 + hLen, y1 - vLen, 8 * density, windDirPointPaint);
				} else {
					canvas.drawCircle(x1 + hLen, y1 - vLen, 3 * density, windDirPointPaint);
				}
			}
			prevTime = m.getTime();
		}
		
		canvas.drawPath(p, avgPaint);
		p = new Path();
		firstPoint = true;
		if (forecasts != null) {
		for (Forecast f: forecasts) {
			// Only forecasts later than the last measure are plotted, continuing where measured
			// data stops.
			if (f.getTime() > prevTime && f.getWindSpeed() > minValue) {
				double angle = (double)f.getWindAngle() * 2.0;
				double radiansAngle = angle * Math.PI / 360.0;
				double cosinus = Math.cos(radiansAngle);
				float vLen = (float) ((double)(f.getWindSpeed() * maxLen) * cosinus);
				double sinus = Math.sin(radiansAngle);
				float hLen = (float) ((double)(f.getWindSpeed() * maxLen) * sinus);
				if (firstPoint) {
					p.moveTo(x1 + hLen, y1 - vLen);
					firstPoint = false;
				} else {
					p.lineTo(x1 + hLen, y1 - vLen);
				}
				
				if (selectingTime && selectedCtx.getLeftForecast() != null && selectedCtx.getLeftForecast().getTime() == f.getTime()) {
					canvas.drawCircle(x1 + hLen, y1 - vLen, 8 * density, windForecastPointPaint);
				} else {
					canvas.drawCircle(x1 + hLen, y1 - vLen, 3 * density, windForecastPointPaint);
				}
			}
		}
		}
		canvas.drawPath(p, windForecastPaint);
	}

	/**
	 * Splits the points into separate paths and strokes each one. A (0,0) point closes the open
	 * path without joining it. A measure whose getNextMissing is true is joined and then closes
	 * the path. Points left of lastXStart are skipped; Integer.MIN_VALUE skips none. Without
	 * measures, only (0,0) points break the line. A flagged point with no open path is dropped,
	 * since one point makes no line.
	 */
	private void drawLineChart(Canvas canvas, float top, float bottom, Point[] points, Paint paint, boolean showPeekValues, String unit,
			List<? extends Measure> measures, ValueType valueType, int lastXStart) {
		List<Path> singleRedPaths = new ArrayList<Path>();
		Path p = null;
		for (int i = 0; i < points.length; i++) {
			boolean lastValue = false;
			if (measures != null) {
				Measure m = measures.get(i);
				lastValue = m.getNextMissing(valueType);
			}
			int x = points[i].x;
			int y = points[i].y;
			
			if (x < lastXStart) {
				continue;
			}
			
			if ((x == 0 && y == 0) || lastValue) {
				// end last path
				if (lastValue) {
					if (p == null) {
						continue;
					}
					p.lineTo(x,y);
					singleRedPaths.add(p);
				} else {
					if (p == null) {
						continue;
					}
					singleRedPaths.add(p);
				}
				p = null;
			} else if (p == null) {
				// add new path
				p = new Path();
				p.moveTo(x,y);
			} else {
				// continue path
				p.lineTo(x, y);
			}
		}
		if (p != null) {
			singleRedPaths.add(p);
		}
		for (Path p1: singleRedPaths) {
			canvas.drawPath(p1, paint);
		}
	}
	
	/**
	 * Labels the turning points of a polyline with the value to one decimal plus the unit. Screen
	 * y grows downward, so peekValue true means values are falling. The first and last points
	 * never get labels, and at least two points must exist. A label box that leaves 0..chartRight
	 * or overlaps an earlier box in usedRects is dropped; accepted boxes are added there so later
	 * series avoid them.
	 */
	private void drawPeekValues(Canvas canvas, Point[] t, float[] v, ArrayList<Point> peekValuesPoints, ArrayList<String> peekValuesTexts,
			ArrayList<Rect> usedRects, String unit, boolean top, Paint peekValuesPaint, Paint secondPaint, int lastXStart) {
		boolean peekValue = false;
		for (int i = 0; i < t.length; i++) {
			Point tp = t[i];
			
			if (tp.x < lastXStart) {
				continue;
			}
			
			boolean peek = false;
			if (i == 0) {
				int y1 = t[i].y;
				int y2 = t[i + 1].y;
				peekValue = y2 > y1;
			} else if (i == t.length - 1) {
				peek = false;
			} else if (peekValue && tp.y > t[i + 1].y) {
				peek = true;
				peekValue = false;
			} else if (!peekValue && tp.y < t[i + 1].y) {
				peek = true;
				peekValue = true;
			}
			
			if (peek) {
				String text = String.format(Locale.US, "%.1f", v[i]);
				if (unit != null) {
					text = text + " " + unit;
				}

				Rect r = new Rect();
				int length = text.length();
				this.peekValuesPaint.getTextBounds(text, 0, length, r);
				
				int peekValueHeight = 0;
				if (!top) {
					peekValueHeight = r.height();
				}
				
				int marg = 20;
				// Box centred on the point and above it, widened by 10 px on the left and 20 px at
				// the top.
				Rect r2 = new Rect(tp.x - r.width() / 2 - marg / 2, tp.y - r.height() - marg + peekValueHeight, tp.x + r.width() / 2, tp.y + peekValueHeight);
				boolean intersect = false;
				if (!(r2.left >= 0 && r2.right <= chartRight)) {
					intersect = true;
				} else {
					for (Rect r3: usedRects) {
						if (Rect.intersects(r3, r2)) {
							intersect = true;
							break;
						}
					}
				}
				if (!intersect) {
					usedRects.add(r2);
					Point p = new Point(tp);
					p.y = p.y + peekValueHeight;
					// Text baseline 10 px above the point, or 10 px below it when labels go
					// underneath.
					if (top) {
						p.y = p.y - 10;
					} else {
						p.y = p.y + 10;
					}
					peekValuesPoints.add(p);
					peekValuesTexts.add(text);
				}
			}
		}
		// Draws the labels gathered by this call, using secondPaint for negative values when one
		// is given. The lists are cleared afterwards so the next series starts empty, while
		// usedRects keeps its boxes.
		for (int i = 0; i < peekValuesPoints.size(); i++) {
			String s = peekValuesTexts.get(i);
			canvas.drawText(s, peekValuesPoints.get(i).x, peekValuesPoints.get(i).y, (secondPaint != null && s.startsWith("-") ? secondPaint : peekValuesPaint));
		}

		peekValuesPoints.clear();
		peekValuesTexts.clear();
	}

	/**
	 * Fills the area under the main curve on an offscreen bitmap. It first draws full-height
	 * stripes coloured hot or cold by whether a run of values is above minValue, then a CLEAR path
	 * covering everything above the curve erases them. Drawing on a separate bitmap keeps the
	 * CLEAR from erasing the grid already on the view canvas. It needs at least two points, with
	 * measures in the same order as points.
	 */
	private void drawFilledChart(Canvas canvas, ValueType vt, float top, float bottom, Point[] points, float[] values, Paint hotPaint, Paint coldPaint, boolean showPeekValues, String unit,
			List<? extends Measure> measures, float minValue, boolean regular, ArrayList<Point> peekValuesPoints,
			ArrayList<String> peekValuesTexts, ArrayList<Rect> usedRectsTemperature) {
		Paint paint2 = new Paint();
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint2.setColor(RED);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		// Rounds the corners of the erased outline, which smooths the kinks of the visible curve.
		paint2.setPathEffect(new CornerPathEffect(20));

		// area above the curve, cleared after the fill is drawn
		Path p1 = new Path();
		// Extends the first segment's slope four steps to the left, and the last segment four
		// steps past the end. Points (100,300) and (120,280) give a left anchor at (20,380). The
		// top edge at top - 25 lies above the plot.
		p1.moveTo(points[0].x - (points[1].x - points[0].x) * 4, top - 25);
		p1.lineTo(points[0].x - (points[1].x - points[0].x) * 4, points[0].y - (points[1].y - points[0].y) * 4);
		p1.lineTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			p1.lineTo(points[i].x, points[i].y);
		}
		p1.lineTo(points[points.length - 1].x + (points[points.length - 1].x - points[points.length - 2].x) * 4, points[points.length - 1].y + (points[points.length - 1].y - points[points.length - 2].y) * 4);
		p1.lineTo(points[points.length - 1].x + (points[points.length - 1].x - points[points.length - 2].x) * 4, top - 25);
		p1.lineTo(points[0].x - (points[1].x - points[0].x) * 4, top - 25);
		
		// Starts transparent and is drawn at 0,0, so its coordinates match the view's.
		Bitmap b = Bitmap.createBitmap(chartWidth, height, Bitmap.Config.ARGB_8888);
		Canvas s1 = new Canvas(b);
		
		float lastTime = measures.get(0).getX();
		boolean inMeasure = !measures.get(0).getNextMissing(vt);
		boolean prevAbove = measures.get(0).getValue(vt, regular) > minValue;
		for (int i = 1; i < measures.size(); i++) {
			Measure m = measures.get(i);
			boolean inMeasure2 = !m.getNextMissing(vt);
			boolean aboveNow = m.getValue(vt, regular) > minValue;
			float time = m.getX();
			// A stripe closes when the threshold side or the gap state changes, or at the last
			// measure. It spans from the previous change to this x and is skipped when the run
			// began at a measure whose next value is missing. Example with threshold 0 and values
			// 2, 3, -1: at the third measure the side flips, so one hot stripe covers the first to
			// the third x.
			if ((prevAbove ^ aboveNow) || inMeasure ^ inMeasure2 || i == measures.size() - 1) {
				if (inMeasure) {
					if (prevAbove) {
						s1.drawRect(lastTime, top, time, bottom, hotPaint);
					} else {
						s1.drawRect(lastTime, top, time, bottom, coldPaint);
					}
				}
				
				inMeasure = inMeasure2;
				prevAbove = aboveNow;
				lastTime = time;
			}
		}
		
		s1.drawPath(p1, paint2);
		if (showPeekValues) {
			// Labels are drawn on the bitmap after the erase, so they are not cut away.
			drawPeekValues(s1, points, values, peekValuesPoints, peekValuesTexts, usedRectsTemperature, unit, true, peekValuesPaint, null, 0);
		}
		
		canvas.drawBitmap(b, 0, 0, null);
	}

	/**
	 * Colour of each value in the selection box: main series use their fill colour, max red, min
	 * blue, avg green. Any other type throws.
	 */
	private static int getMeasureInfoColor(ValueType vt) {
		switch (vt) {
			case HUMIDITY:
				return HUMIDITY_HOT_COLOR1;
			case PRESSURE:
				return PRESSURE_HOT_COLOR1;
			case TEMPERATURE:
				return TEMPERATURE_HOT_COLOR1;
			case UV:
				return UV_HOT_COLOR1;
			case WIND_SPEED:
				return WIND_HOT_COLOR1;
			case WIND_GUST:
				return BLUE;
			case MAX_TEMPERATURE:
			case MAX_HUMIDITY:
			case MAX_PRESSURE:
			case MAX_UV:
			case MAX_WIND_SPEED:
			case MAX_WIND_GUST:
				return RED;
			case MIN_TEMPERATURE:
			case MIN_HUMIDITY:
			case MIN_PRESSURE:
			case MIN_UV:
			case MIN_WIND_SPEED:
			case MIN_WIND_GUST:
				return BLUE;
			case AVG_TEMPERATURE:
			case AVG_HUMIDITY:
			case AVG_PRESSURE:
			case AVG_UV:
			case AVG_WIND_SPEED:
			case AVG_WIND_GUST:
				return GREEN;
			case DEW_TEMPERATURE:
				return BLUE;
			default:
				throw new RuntimeException("Invalid type");
		}
	}

	/**
	 * Prefix of each value in the selection box; any type outside the list throws.
	 */
	private static String getInfoText(ValueType vt) {
		switch (vt) {
			case TEMPERATURE:
				return "Actual:";
			case HUMIDITY:
				return "Actual:";
			case PRESSURE:
				return "Actual:";
			case UV:
				return "Actual:";
			case WIND_SPEED:
				return "Actual:";
			case WIND_GUST:
				return "Gust:";
			case MAX_TEMPERATURE:
			case MAX_HUMIDITY:
			case MAX_PRESSURE:
			case MAX_UV:
			case MAX_WIND_SPEED:
				return "Max:";
			case MAX_WIND_GUST:
				return "Max gust:";
			case MIN_TEMPERATURE:
			case MIN_HUMIDITY:
			case MIN_PRESSURE:
			case MIN_UV:
			case MIN_WIND_SPEED:
				return "Min:";
			case MIN_WIND_GUST:
				return "Min gust:";
			case AVG_TEMPERATURE:
			case AVG_HUMIDITY:
			case AVG_PRESSURE:
			case AVG_UV:
			case AVG_WIND_SPEED:
				return "Avg:";
			case AVG_WIND_GUST:
				return "Avg gust:";
			case DEW_TEMPERATURE:
				return "Dew:";
			default:
				throw new RuntimeException("Invalid type");
		}
	}
	
	/**
	 * While a time is selected, draws a dashed vertical line at the selection and a rounded info
	 * box centred on a tenth of timeAxisTop. The box holds a header with date and hour and a row
	 * of values for the chart's measure and forecast types. It is sized from the wider of the two
	 * rows and pushed back inside 0..chartRight when it would stick out. The line is drawn above
	 * and below the box, not through it.
	 */
	private void drawTimeSelectorLine(Canvas canvas) {
		if (selectingTime) {
			// A copy, because printInfoText changes the colour of the paint it gets;
			// selectorTextPaint keeps its colour for the next frame.
			Paint infoSpacePaint = new Paint(selectorTextPaint);
			
			int x = (int) selectedCtx.getX();
			
			Date selectedDateTime = new Date(selectedCtx.getSelectedTime());
			String headerText = DateFormatter.formatDate(getContext(), selectedDateTime, false) + "  " + DateFormatter.formatHour(selectedDateTime);

			List<ValueType> measureTypes = Measure.CHARTS.get(Measure.getChartType(mainChartType, isRegular()));
			List<ValueType> forecastTypes = Forecast.CHARTS.get(Forecast.getChartType(mainChartType, isRegular()));
			List<String> infoTexts = new ArrayList<String>();
			if (measureTypes != null) {
				for (ValueType vt: measureTypes) {
					String value1 = selectedCtx.getSelectedMeasureValue(vt, settings);
					infoTexts.add(value1 == null ? "" : getInfoText(vt) + value1);
				}
			}
			if (forecastTypes != null) {
				for (ValueType vt: forecastTypes) {
					String value1 = selectedCtx.getSelectedForecastValue(vt, settings);
					infoTexts.add(value1 == null ? "" : "Forecast: " + value1);
				}
			}
			// Joined only to measure the row width; null values add empty entries.
			String otherInfo = StringUtils.join(infoTexts, ".");
			
			int paddings = (int)(density * 10);
			// Two text lines and three 10 dp paddings: above the header, between the rows and
			// below.
			int height = timeSelectorTextFontHeight * 2 + paddings * 3;
			float top = timeAxisTop / 10 - (height / 2.0f);
			float bottom = top + height;
			
			int valuesTextWidth = 0;
			int timeTextWidth = 0;

			Rect r1 = new Rect();
			infoSpacePaint.getTextBounds(otherInfo, 0, otherInfo.length(), r1);
			valuesTextWidth = r1.width();
			
			infoSpacePaint.getTextBounds(headerText, 0, headerText.length(), r1);
			timeTextWidth = r1.width();

			int width = Math.max(valuesTextWidth, timeTextWidth);

			// Example: x 30, width 200 and padding 28 give left -98, so left1 is 98 and shifts the
			// box and both texts 98 px right.
			int left = x - (width / 2) - paddings;
			int left1 = 0;
			if (left < 0) {
				left1 = -left; // force x positive
			}
			int right = x + paddings + (width / 2);
			int right1 = 0;
			if (right > chartRight) {
				right1 = right - chartRight; // force x negative
			}
			
			Path p = new Path();
			p.moveTo(x, 0);
			p.lineTo(x, top);
			canvas.drawPath(p, selectorPaint);
			
			p = new Path();
			p.moveTo(x, bottom);
			p.lineTo(x, this.height);
			canvas.drawPath(p, selectorPaint);
			
			Paint infoBoxPaint = new Paint();
			infoBoxPaint.setColor(0x80000000);
			infoBoxPaint.setStyle(Paint.Style.FILL);
			infoBoxPaint.setAntiAlias(true);
			
			RectF r2 = new RectF(left + left1 - right1, top + 1, right - right1 + left1, bottom - 1);
			canvas.drawRoundRect(r2, 10 * density, 10 * density, infoBoxPaint);
			
			infoBoxPaint.setStyle(Paint.Style.STROKE);
			// The outline uses the text colour, read before printInfoText changes it.
			infoBoxPaint.setColor(infoSpacePaint.getColor());
			canvas.drawRoundRect(r2, 10 * density, 10 * density, infoBoxPaint);
			
			// The paint is centre-aligned, so the header is centred on the shifted x.
			canvas.drawText(headerText, x + left1 - right1, top + paddings + timeSelectorTextFontHeight, infoSpacePaint);
			
			int y = (int) (top + timeSelectorTextFontHeight * 2 + paddings * 2);
			// The values row starts half the text width left of the shifted centre and moves right
			// through printInfoText.
			int x1 = x + (left1 - right1 - (width / 2));
			if (measureTypes != null) {
				for (ValueType vt: measureTypes) {
					String value1 = selectedCtx.getSelectedMeasureValue(vt, settings);
					if (value1 != null) {
						x1 = printInfoText(getInfoText(vt) + value1, getMeasureInfoColor(vt), infoSpacePaint, x1, canvas, y);
					}
				}
			}
			if (forecastTypes != null) {
				for (ValueType vt: forecastTypes) {
					String vt2 = selectedCtx.getSelectedForecastValue(vt, settings);
					if (vt2 != null) {
						x1 = printInfoText("Forecast: " + vt2, RED, infoSpacePaint, x1, canvas, y);
					}
				}
			}
		}
	}

	/**
	 * With a centre-aligned paint, draws s so that it starts at x1, and returns the x where the
	 * next text can start. The measured width includes a trailing "." as spacing, which is not
	 * drawn. x1 100 and a width of 60 draw s centred at 130 and return 160. Empty text returns x1.
	 * The paint's colour is left set to color.
	 */
	public int printInfoText(String s, int color, Paint paint, int x1, Canvas canvas, int y) {
		int x2 = x1;
		if (!s.equals("")) {
			Rect r1 = new Rect();
			String infoText = s + ".";
			paint.getTextBounds(infoText, 0, infoText.length(), r1);
			paint.setColor(color);
			x2 = x1 + r1.width() / 2;
			canvas.drawText(s, x2, y, paint);
			x2 = x2 + r1.width() / 2;
		}
		return x2;
	}
	
	/**
	 * Builds the axis lines from the right edge backwards, one per smallLineHours. The first line
	 * is the clock hour at or before to whose hour of day is a multiple of smallLineHours; with to
	 * at 14:37 and 8-hour lines that is 8:00, 6 h 37 min back. Each x is chartRight minus that
	 * line's distance from to in pixels, and lines go on until x drops below minus half a display
	 * width. Types are 1 short, 2 long with a label and 3 labelled super.
	 */
	private void createTimeAxisLines() {
		timeAxisLines = new ArrayList<TimeAxisLine>();
		precipitations = new LongSparseArray<Float>();
		
		Calendar calM = Calendar.getInstance();
		calM.setTime(to.getTime());
		calM.set(Calendar.MILLISECOND, 0);
		calM.set(Calendar.SECOND, 0);
		calM.set(Calendar.MINUTE, 0);
		
		int hourSub = to.get(Calendar.HOUR_OF_DAY) % smallLineHours;

		DateTimeHelper.minusClockHours(calM, hourSub);
		
		long removeTime = to.getTimeInMillis() - calM.getTimeInMillis();

		Calendar cnt = Calendar.getInstance();
		cnt.setTimeInMillis(to.getTimeInMillis() - removeTime);

		float x = chartRight - (float)((double)removeTime / timePerPixel);

		int hour = cnt.get(Calendar.HOUR_OF_DAY);
		int i = 0;
		do {
			// hour is decremented without wrapping, but it steps by smallLineHours, so the test
			// still hits every smallLineHours × smallLinesNumber hours; for negative hours Java's
			// % also gives 0 on multiples. With 2-hour lines in groups of 3, long lines fall at 0,
			// 6, 12 and 18 h.
			boolean oneDay = hour % (smallLineHours * smallLinesNumber) == 0;
			if (oneDay) {
				// line types: 1 - simple, 2 - long, 3 - super
				if (smallLineHours < 8) {
					String s = String.valueOf(cnt.get(Calendar.HOUR_OF_DAY));
					timeAxisLines.add(new TimeAxisLine((byte) 2, cnt.getTimeInMillis(), x, s));
				} else {
					String s2 = DateFormatter.formatDayOnly(getContext(), cnt.getTime(), false);
					timeAxisLines.add(new TimeAxisLine((byte) 2, cnt.getTimeInMillis(), x, s2));
				}
				
				if (smallLineHours < 8) {
					// With 1- or 2-hour spacing the product is 24, so midnight gets a dated super
					// line besides the long line.
					boolean oneWeek = hour % (smallLineHours * smallLinesNumber * middleLinesNumber) == 0;
					if (oneWeek && smallLineHours < 8) {
						String s = DateFormatter.formatDate(getContext(), cnt.getTime(), true);
						timeAxisLines.add(new TimeAxisLine((byte) 3, cnt.getTimeInMillis(), x, s));
					}
				} else {
					// With 8-hour spacing long lines fall at midnight (8 × 3 = 24), and Mondays
					// get a super line with the weekday, month and year.
					if (smallLineHours == 8 && hour % (smallLineHours * smallLinesNumber) == 0) {
						if (cnt.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
							String weekName = getContext().getString(R.string.monday);
							String s = weekName + " (" + DateFormatter.getMonthName(getContext(), cnt) + " " + cnt.get(Calendar.YEAR) + ")";
							timeAxisLines.add(new TimeAxisLine((byte) 3, cnt.getTimeInMillis(), x, s));
						}
					}
				}
			}
			else {
				timeAxisLines.add(new TimeAxisLine((byte) 1, cnt.getTimeInMillis(), x));
			}

			// With daily spacing, the first day of each month gets a super line with month and
			// year.
			if (smallLineHours > 8) {
				if (cnt.get(Calendar.DAY_OF_MONTH) == 1) {
					String s = DateFormatter.getMonthName(getContext(), cnt) + " (" + cnt.get(Calendar.YEAR) + ")";
					timeAxisLines.add(new TimeAxisLine((byte) 3, cnt.getTimeInMillis(), x, s));
				}
			}

			DateTimeHelper.minusClockHours(cnt, smallLineHours);
			hour -= smallLineHours;
			i ++;
			// x comes from the elapsed multiple of smallLineHours, not from cnt, so the on-screen
			// spacing stays even.
			x = chartRight - (float)((double)(removeTime + i * 3600 * 1000L * smallLineHours) / timePerPixel);
		} while (x > 0 - displayWidth / 2);
	}
	
	/**
	 * Recomputes the axis lines, then draws horizontal grid lines every 20 dp up from the axis,
	 * the axis baseline, and each line by type. Super lines get a full-height grid line, the
	 * longest tick and a label at its end. Long lines get a grid line, a medium tick and a label
	 * 25 dp below the axis. Simple lines get only a short tick.
	 */
	private void drawTimeAxis(Canvas canvas) {
		Paint gridPaint = new Paint();
		
		// Vertical gradient from opaque grey at the bottom to a low alpha at the top, so grid
		// lines fade upward.
		gridPaint.setShader(new LinearGradient(0, height, 0, 0, 0xFF707070, 0x22707070, Shader.TileMode.CLAMP));
		
		createTimeAxisLines();
		
		for (int l = timeAxisTop; l > 0; l -= 20 * density) {
			canvas.drawLine(0, l, chartWidth, l, gridPaint);
		}
		canvas.drawLine(0, timeAxisTop, chartWidth, timeAxisTop, this.timeAxisLinePaint);
		
		for (TimeAxisLine line: timeAxisLines) {
			if (line.getType() == 3) {
				canvas.drawLine(line.getX(), timeAxisTop, line.getX(), 0, gridPaint);
				canvas.drawLine(line.getX(), timeAxisTop, line.getX(), timeAxisLongLineBottomY, this.timeAxisLinePaint);
				if (line.getDescription() != null) {
					canvas.drawText(line.getDescription(), line.getX() + chartTextMargin, timeAxisLongLineBottomY, timeAxisDaysPaint);
				}
			} else if (line.getType() == 2) {
				canvas.drawLine(line.getX(), timeAxisTop, line.getX(), 0, gridPaint);
				canvas.drawLine(line.getX(), timeAxisTop, line.getX(), middleLineStopY, this.timeAxisLinePaint);
				if (line.getDescription() != null) {
					canvas.drawText(line.getDescription(), line.getX() + chartTextMargin, timeAxisTop + 25 * density, timeAxisHoursPaint);
				}
			} else {
				canvas.drawLine(line.getX(), timeAxisTop, line.getX(), hourLineStopY, this.timeAxisLinePaint);
			}
		}
	}

	
	/**
	 * Sets the sizes that do not depend on the view height, scaled by density, and the paints
	 * reused on every frame. The chart spans the full display width, and the plot starts below a
	 * 30 dp info space plus 20 dp.
	 */
	private void constructInit() {

		density = getResources().getDisplayMetrics().density;

		this.timeAxisHeight = (int)(55 * density);
		this.simpleLineHeight = (int)(6 * density);
		chartWidth = chartRight = displayWidth;
		this.infoSpaceTop = 1;
		this.infoSpaceHeight = (int)(30 * density);
		this.chartTop = (int)(this.infoSpaceHeight + 1 + 20 * density);

		smallNumbersHeight = 10 * density + 0.5f;
		normalNumbersHeight = (int)(13 * density + 0.5f);
		compasNumbersHeight = 20 * density + 0.5f;
		numbersPaint = new Paint();
		numbersPaint.setColor(Color.WHITE);
		numbersPaint.setTextSize(normalNumbersHeight);
		numbersPaint.setTextAlign(Align.LEFT);
		
		peekValuesPaint = new Paint();
		peekValuesPaint.setColor(Color.WHITE);
		peekValuesPaint.setTextSize(smallNumbersHeight);
		peekValuesPaint.setAntiAlias(true);
		peekValuesPaint.setTextAlign(Align.CENTER);
		
		peekForecastValuesPaint = new Paint();
		peekForecastValuesPaint.setColor(RED);
		peekForecastValuesPaint.setTextSize(smallNumbersHeight);
		peekForecastValuesPaint.setAntiAlias(true);
		peekForecastValuesPaint.setTextAlign(Align.CENTER);
		
		windDirPaint = new Paint();
		windDirPaint.setStyle(Paint.Style.STROKE);
		// setColor takes ARGB, so this value has zero alpha; the setAlpha after it makes the paint
		// opaque. The selector paints follow the same pattern.
		windDirPaint.setColor(0x999999);
		windDirPaint.setAlpha(0xff);
		windDirPaint.setTextSize(compasNumbersHeight);
		
		windDirPointPaint = new Paint();
		windDirPointPaint.setColor(WIND_DIR_POINT_COLOR);
		windDirPointPaint.setStrokeWidth(1f);
		windDirPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		selectorPaint = new Paint();
		selectorPaint.setStyle(Paint.Style.STROKE);
		selectorPaint.setColor(0x7777ff);
		selectorPaint.setAlpha(0xff);
		selectorPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		
		selectorTextPaint = new Paint();
		selectorTextPaint.setColor(0x7777ff);
		selectorTextPaint.setTextSize(normalNumbersHeight);
		selectorTextPaint.setAntiAlias(true);
		selectorTextPaint.setTextAlign(Align.CENTER);
		selectorTextPaint.setAlpha(0xff);
		
		fallsPaint1_10 = new Paint();
		fallsPaint1_10.setStyle(Paint.Style.FILL_AND_STROKE);
		fallsPaint1_10.setColor(0xbbbbff);
		// Set after setColor, which replaces the alpha; 120 of 255 keeps the chart visible under
		// the columns.
		fallsPaint1_10.setAlpha(120);
		
		fallsPaint10_100 = new Paint();
		fallsPaint10_100.setStyle(Paint.Style.FILL_AND_STROKE);
		fallsPaint10_100.setColor(0x8888ff);
		fallsPaint10_100.setAlpha(120);
		
		fallsPaint100_1000 = new Paint();
		fallsPaint100_1000.setStyle(Paint.Style.FILL_AND_STROKE);
		fallsPaint100_1000.setColor(0x4444ff);
		fallsPaint100_1000.setAlpha(120);
		
		fallsPaint1000_10000 = new Paint();
		fallsPaint1000_10000.setStyle(Paint.Style.FILL_AND_STROKE);
		fallsPaint1000_10000.setColor(0x0000ff);
		fallsPaint1000_10000.setAlpha(120);
		
		fallsPaint10000_100000 = new Paint();
		fallsPaint10000_100000.setStyle(Paint.Style.FILL_AND_STROKE);
		fallsPaint10000_100000.setColor(0x0000bb);
		fallsPaint10000_100000.setAlpha(120);

		timeAxisHoursPaint = new Paint();
		timeAxisHoursPaint.setColor(TIME_LINE_COLOR);
		timeAxisHoursPaint.setTextSize(normalNumbersHeight);
		timeAxisHoursPaint.setTextAlign(Align.LEFT);
		timeAxisHoursPaint.setAntiAlias(true);
		
		timeAxisDaysPaint = new Paint();
		timeAxisDaysPaint.setColor(TIME_LINE_COLOR);
		timeAxisDaysPaint.setTextSize(normalNumbersHeight);
		timeAxisDaysPaint.setTextAlign(Align.LEFT);
		timeAxisDaysPaint.setAntiAlias(true);
		
		timeAxisLinePaint = new Paint();
		timeAxisLinePaint.setColor(TIME_LINE_COLOR);
		
		scaleAxisLinePaint = new Paint();
		scaleAxisLinePaint.setTextSize(normalNumbersHeight);
		scaleAxisLinePaint.setColor(Color.RED);
		scaleAxisLinePaint.setStrokeWidth(2);
		
		avgPaint = new Paint();
		avgPaint.setColor(GREEN);
		avgPaint.setStrokeWidth(3);
		avgPaint.setAntiAlias(true);
		avgPaint.setPathEffect(new CornerPathEffect(20));
		avgPaint.setStyle(Paint.Style.STROKE);
		
		dewPaint = new Paint();
		dewPaint.setColor(BLUE);
		dewPaint.setStrokeWidth(3);
		dewPaint.setAntiAlias(true);
		dewPaint.setPathEffect(new CornerPathEffect(20));
		dewPaint.setStyle(Paint.Style.STROKE);
		
		minPaint = new Paint();
		minPaint.setColor(BLUE);
		minPaint.setStrokeWidth(3);
		minPaint.setAntiAlias(true);
		minPaint.setPathEffect(new CornerPathEffect(20));
		minPaint.setStyle(Paint.Style.STROKE);
		
		maxPaint = new Paint();
		maxPaint.setColor(RED);
		maxPaint.setStrokeWidth(3);
		maxPaint.setAntiAlias(true);
		maxPaint.setPathEffect(new CornerPathEffect(20));
		maxPaint.setStyle(Paint.Style.STROKE);
		
		rainHeightRate = 0.30f;
		
	}

	/**
	 * Recomputes milliseconds per pixel and picks the finest tick level whose label fits. Two
	 * hours wider than an hour label gives hourly lines; a day wider than a date-shaped label
	 * gives 2-hour lines; a week wider than a weekday label gives 8-hour lines; four weeks wider
	 * than a month label gives daily lines. When none fits, the fields keep their previous values.
	 * Two days over 1080 px give 160,000 ms per pixel and 22 px per hour, so hourly lines need the
	 * hour label under 44 px.
	 */
	private void updateAxisTimes() {
		timePerPixel = (to.getTimeInMillis() - from.getTimeInMillis()) / (double)chartWidth;
		// Widths in pixels of one hour, day, week and four weeks at the current scale; the
		// four-week product needs a long literal to stay in range.
		int hourTimeInterval = (int)((3600 * 1000) / timePerPixel);
		int dayTimeInterval = (int)((24 * 3600 * 1000) / timePerPixel);
		int weekTimeInterval = (int)((7 * 24 * 3600 * 1000) / timePerPixel);
		int monthTimeInterval = (int)((4 * 7 * 24 * 3600 * 1000L) / timePerPixel);
		
		int labelWidth;
		Rect r = new Rect();
		
		Paint labelPaint = new Paint(timeAxisDaysPaint);
		String label = "24 ";
		labelPaint.getTextBounds(label, 0, label.length(), r);
		labelWidth = r.width();
		if (hourTimeInterval * 2 > labelWidth) {
			smallLineHours = 1;
			smallLinesNumber = 6;
			middleLinesNumber = 4;
			return;
		}
		
		labelPaint = new Paint(timeAxisDaysPaint);
		label = "88.88.8888  ";
		labelPaint.getTextBounds(label, 0, label.length(), r);
		labelWidth = r.width();
		if (dayTimeInterval > labelWidth) {
			smallLineHours = 2;
			smallLinesNumber = 3;
			middleLinesNumber = 4;
			return;
		}

		labelPaint = new Paint(timeAxisDaysPaint);
		label = "Monday (September 2022)  ";
		labelPaint.getTextBounds(label, 0, label.length(), r);
		labelWidth = r.width();
		if (weekTimeInterval > labelWidth) {
			smallLineHours = 8;
			smallLinesNumber = 3;
			middleLinesNumber = 7;
			return;
		}

		labelPaint = new Paint(timeAxisDaysPaint);
		label = "February (2022)  ";
		labelPaint.getTextBounds(label, 0, label.length(), r);
		labelWidth = r.width();
		if (monthTimeInterval > labelWidth) {
			smallLineHours = 24;
			smallLinesNumber = 7;
			middleLinesNumber = 4;
			return;
		}
	}
	
	/**
	 * Per-frame layout from the actual view height: the time axis takes the bottom 55 dp, the tick
	 * stop positions derive from the text height, and the plot ends one pixel above the axis. The
	 * fill gradients depend on chartTop and chartBottom, so those paints are rebuilt here; the
	 * tick level is recomputed last from the current range.
	 */
	private void drawInit() {
		this.height = getHeight();
		this.timeAxisTop = this.height - this.timeAxisHeight;
		this.timeAxisBottom = this.height;

		Rect r = new Rect();
		timeAxisHoursPaint.getTextBounds("X", 0, 1, r);
		this.chartTextHeight = r.height();
		this.chartTextMargin = (int) (4 * density);
		this.hourLineStopY = this.timeAxisTop + simpleLineHeight;
		this.middleLineStopY = this.hourLineStopY + chartTextHeight + chartTextMargin;
		this.timeAxisLongLineBottomY = (int) (this.timeAxisTop + 45 * density);

		this.chartBottom = this.timeAxisTop - 1;
		
		numbersPaint.getTextBounds("X", 0, 1, r);
		selectorTextPaint.getTextBounds("X", 0, 1, r);
		// Height of an "X" in the selector paint; sizes the rows of the info box.
		this.timeSelectorTextFontHeight = r.height();
		
		temperatureHotPaint = new Paint();
		temperatureHotPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, TEMPERATURE_HOT_COLOR1, TEMPERATURE_HOT_COLOR2, Shader.TileMode.CLAMP));
		temperatureHotPaint.setStyle(Paint.Style.FILL);
		temperatureHotPaint.setTextSize(smallNumbersHeight);
		temperatureHotPaint.setAntiAlias(true);
		temperatureHotPaint.setTextAlign(Align.CENTER);
		
		temperatureColdPaint = new Paint();
		temperatureColdPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, TEMPERATURE_COLD_COLOR1, TEMPERATURE_COLD_COLOR2, Shader.TileMode.CLAMP));
		temperatureColdPaint.setStyle(Paint.Style.FILL);
		temperatureColdPaint.setTextSize(smallNumbersHeight);
		temperatureColdPaint.setAntiAlias(true);
		temperatureColdPaint.setTextAlign(Align.CENTER);
		
		humidityHotPaint = new Paint();
		humidityHotPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, HUMIDITY_HOT_COLOR1, HUMIDITY_HOT_COLOR2, Shader.TileMode.CLAMP));
		humidityHotPaint.setStyle(Paint.Style.FILL);
		
		pressureHotPaint = new Paint();
		pressureHotPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, PRESSURE_HOT_COLOR1, PRESSURE_HOT_COLOR2, Shader.TileMode.CLAMP));
		pressureHotPaint.setStyle(Paint.Style.FILL);

		uvHotPaint = new Paint();
		uvHotPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, UV_HOT_COLOR1, UV_HOT_COLOR2, Shader.TileMode.CLAMP));
		uvHotPaint.setStyle(Paint.Style.FILL);
		
		windSpeedHotPaint = new Paint();
		windSpeedHotPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, WIND_HOT_COLOR1, WIND_HOT_COLOR2, Shader.TileMode.CLAMP));
		windSpeedHotPaint.setStyle(Paint.Style.FILL);

		windGustPaint = new Paint();
		windGustPaint.setShader(new LinearGradient(0, (chartTop + chartBottom) / 2, 0, chartBottom, WIND_GUST_COLOR, WIND_GUST_COLOR, Shader.TileMode.CLAMP));
		windGustPaint.setStyle(Paint.Style.FILL);

		temperatureForecastPaint = new Paint();
		temperatureForecastPaint.setColor(RED);
		temperatureForecastPaint.setStrokeWidth(5);
		temperatureForecastPaint.setAntiAlias(true);
		temperatureForecastPaint.setPathEffect(new CornerPathEffect(20));
		temperatureForecastPaint.setStyle(Paint.Style.STROKE);
		temperatureForecastPaint.setTextSize(smallNumbersHeight);
		temperatureForecastPaint.setAntiAlias(true);
		temperatureForecastPaint.setTextAlign(Align.CENTER);
		
		// Copies the red forecast stroke style and sets its own colour.
		humidityForecastPaint = new Paint(temperatureForecastPaint);
		humidityForecastPaint.setColor(HUMIDITY_FORECAST_COLOR);
		
		pressureForecastPaint = new Paint(temperatureForecastPaint);
		pressureForecastPaint.setColor(PRESSURE_FORECAST_COLOR);
		
		windForecastPaint = new Paint();
		windForecastPaint.setColor(RED);
		windForecastPaint.setStrokeWidth(5);
		windForecastPaint.setAntiAlias(true);
		windForecastPaint.setPathEffect(new CornerPathEffect(20));
		windForecastPaint.setStyle(Paint.Style.STROKE);
		windForecastPaint.setTextSize(smallNumbersHeight);
		windForecastPaint.setAntiAlias(true);
		windForecastPaint.setTextAlign(Align.CENTER);
		
		windForecastPointPaint = new Paint();
		windForecastPointPaint.setColor(RED);
		windForecastPointPaint.setStrokeWidth(5);
		windForecastPointPaint.setAntiAlias(true);
		windForecastPointPaint.setPathEffect(new CornerPathEffect(20));
		windForecastPointPaint.setTextSize(smallNumbersHeight);
		windForecastPointPaint.setAntiAlias(true);
		windForecastPointPaint.setTextAlign(Align.CENTER);
		windForecastPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		updateAxisTimes();
	}

	public void setTimeSelectedListener(TimeSelectedListener timeSelectedListener) {
		this.timeSelectedListener = timeSelectedListener;
	}

	public ChartMeasures getChartMeasures() {
		return chartMeasures;
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	/**
	 * A confirmed single tap flips the wind layering only on the wind chart, but it consumes the
	 * tap for every chart type.
	 */
	private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (mainChartType == MainChartType.WIND) {
				windPrimaryChart = !windPrimaryChart;
				invalidate();
			}
			return true;
		}
	}

	public Calendar getTo() {
		return to;
	}

	public ScaleChangedListener getScaleChangedListener() {
		return scaleChangedListener;
	}

	public void setScaleChangedListener(ScaleChangedListener scaleChangedListener) {
		this.scaleChangedListener = scaleChangedListener;		
	}

	public MainChartType getChartType() {
		return mainChartType;
	}

	/**
	 * onDraw, getValueType and the selection box all switch on this value, so it must be set
	 * before the first draw or touch; the change shows on the next draw.
	 */
	public void setChartType(MainChartType chartType) {
		this.mainChartType = chartType;
	}

	public Float getMaxValue(MainChartType mainChartType) {
		return maxValues.get(mainChartType);
	}
	
	/**
	 * Bounds for charts whose renderer passes no fixed limit, keyed by the current chart type; set
	 * both before drawing such a chart.
	 */
	public void setMaxValue(MainChartType mainChartType, Float v) {
		maxValues.put(mainChartType, v);
	}
	
	public Float getMinValue(MainChartType mainChartType) {
		return minValues.get(mainChartType);
	}
	
	public void setMinValue(MainChartType mainChartType, Float v) {
		minValues.put(mainChartType, v);
	}
}
