/*
 * Draws a paged table of monthly and yearly statistics for one station channel, with one row per
 * year from the station's start year to the year its data is loaded to. The columns are the year,
 * the yearly value and the twelve months, split across pages by how many cells fit the display
 * width. Every onDraw rebuilds the per-quantity paints in drawInit, then picks the border paints
 * for the current quantity and calls drawTable. drawTable reads all values from the DAOs on each
 * draw. The chart type and the min/max/avg type must be set through the setters before the view
 * first draws.
 */
package com.pelrodex.meteo.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelrodex.meteo.Constants;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.MinMaxAvgSumType;
import com.pelrodex.meteo.db.model.Settings;
import com.pelrodex.meteo.db.model.ValueType;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StatisticsView extends View {
    private Station station;
    private String channel;
    private Settings settings;
    private Measure.Quantity mainChartType;
    private MinMaxAvgSumType minMaxAvgType;
    /**
     * Zero-based index of the table page this view shows; drawTable uses it to choose which of the
     * 14 columns to draw.
     */
    private int page;
    /**
     * Formats cell values with at most one decimal and no grouping separators, so 1234.56 prints
     * as "1234.6".
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Screen density from the display metrics, read once in constructInit; drawInit and drawTable
     * scale text sizes and padding by it.
     */
    private float density;
    /**
     * Width in pixels that the table must fit; it decides how many columns go on each page.
     */
    private int displayWidth;
    /**
     * Gives access to the station, monthly-average and yearly-average DAOs that drawTable queries.
     */
    private MetaDAOHolder mdh;
    private final static int RED=0xffff0000;
    private final static int GREEN=0xff00FF00;
    private final static int BLUE=0xff0044ff;
    /**
     * Dashed stroke paint; its colour constant has no alpha bits, so setAlpha(0xFF) in
     * constructInit is what makes it visible.
     */
    private Paint selectorPaint;
    private Paint selectorTextPaint;
    private Paint temperatureStatPaint;
    private Paint temperatureStatBPaint;
    private Paint humidityHotPaint;
    private Paint humidityHotBPaint;
    private Paint pressureHotPaint;
    private Paint pressureHotBPaint;
    private Paint uvHotPaint;
    private Paint uvHotBPaint;
    private Paint windSpeedHotPaint;
    private Paint windSpeedHotBPaint;
    private Paint windGustPaint;
    private Paint windGustBPaint;
    private Paint rainPaint;
    private Paint rainBPaint;
    private final static int TEMPERATURE_HOT_COLOR1=0xffff6600;
    private final static int RAIN_COLOR=BLUE;
    private final static int HUMIDITY_HOT_COLOR1=0xff70cbaf;
    private final static int PRESSURE_HOT_COLOR1=0xffffff00;
    private final static int UV_HOT_COLOR1=0xffffff00;
    private final static int WIND_HOT_COLOR1=0xff00ff55;
    private final static int WIND_GUST_COLOR=RED;
    /**
     * Text paints for the value cells: green for AVG, blue for MIN, red for MAX, chosen by
     * getMaxMinAvgPaint.
     */
    private Paint avgPaint;
    private Paint minPaint;
    private Paint maxPaint;

    /**
     * Pixel height of an "X" in the table text size, set by drawInit; drawTable builds the cell
     * height and text baselines from it.
     */
    private int timeSelectorTextFontHeight;

    /**
     * Copies the arguments into fields and creates the DAO holder. constructInit must run here
     * because drawInit, called later from onDraw, needs the density it reads.
     */
    public StatisticsView(Context context, AttributeSet attrs, Station station, String channel, int page, float displayWidthInInches,
                          int displayWidth, Settings settings) {
        super(context, attrs);
        df.setMaximumFractionDigits(1);
        df.setGroupingUsed(false);
        this.displayWidth= displayWidth;
        this.station= station;
        this.channel= channel;
        this.settings= settings;
        this.page= page;
        mdh= new MetaDAOHolder(context);
        constructInit();
    }

    /**
     * Builds the whole table on each draw: it sizes the columns, works out the pages, draws the
     * header grid with tableHeader and the year rows with tablePaint, loads the values, then
     * writes the header, year and value texts.
     */
    private void drawTable(Canvas canvas, Paint tableHeader, Paint tablePaint) {
        // Looks up the ValueType for the current quantity and statistic; each getValueL call below
        // reads this value type.
        ValueType vt= Measure.VALUE_TYPE_MAP.get(mainChartType).get(minMaxAvgType);
        int padding= (int) (10*density);
        float tableCellHeight= timeSelectorTextFontHeight + 2*padding;

        Rect rect= new Rect();
        // The cell width comes from the widest value the table expects, "8888.8", plus padding on
        // both sides.
        selectorTextPaint.getTextBounds("8888.8",0,6,rect);
        int tableCellWidth= rect.width()+2*padding;
        int columnsPerPage;
        // There are never more than 14 columns per page. If the display is narrower than one cell,
        // columnsPerPage becomes 0 and the integer divisions below throw.
        if (displayWidth/tableCellWidth>14) {
            columnsPerPage=14;
        }
        else {
            columnsPerPage= displayWidth/tableCellWidth;
        }
        // Both operands are int, so the step width is truncated. For example, 720 / 4 gives 180.
        float tableStepWidth= displayWidth/columnsPerPage;
        // 14 columns: year, yearly value and 12 months
        int pageCount= 14/columnsPerPage;
        if (14%columnsPerPage!=0) {	//remaining columns need one more page
            pageCount++;
        }
        int columns;
        // Only the last page can be short. With 4 columns per page, 14 % 4 = 2, so there are 4
        // pages and page 3 draws 2 columns.
        if (page!=pageCount-1 || 14%columnsPerPage==0) {
            columns= columnsPerPage;
        } else {
            columns= 14%columnsPerPage;
        }
        // The minus one keeps the right border line inside the last column.
        float right= columns*tableStepWidth-1;


        // Draw the table border
        Path tableBorder= new Path();
        float x= 0;
        float y= 0;
        tableBorder.moveTo(x,y);
        tableBorder.lineTo(x+right, y);
        tableBorder.lineTo(x+right, y+tableCellHeight);
        tableBorder.lineTo(x, y+tableCellHeight);
        tableBorder.lineTo(x, y);
        // Draw the borders
        for (int i=1;i<columns;i++) {	//vertical borders
            float x1= x+i*tableStepWidth;
            tableBorder.moveTo(x1, y);
            tableBorder.lineTo(x1, y+tableCellHeight);
        }
        canvas.drawPath(tableBorder, tableHeader);

        //Fill the table data
        //Vertical cells
        Station storedStation= mdh.stationDAO.findById(station.getId());

        Calendar c= Calendar.getInstance();
        c.setTimeInMillis(station.getStartTime());
        int startY= c.get(Calendar.YEAR);
        c.setTimeInMillis(storedStation.getLoadedTo());
        int endY= c.get(Calendar.YEAR);
        int numYears=endY-startY+1;
        int[] years= new int[numYears];
        for (int i=0;i<numYears;i++) {
            years[i]= startY+i;
        }
        Float[][] values= new Float[numYears][12];
        Float[] yValues= new Float[numYears];
        for (int i=0;i<values.length;i++) {
            Float[] monthlyData= values[i];
            for (int j=0;j<monthlyData.length;j++) {
                // Each month is looked up by the 15th of that month at midnight. A missing record
                // leaves the cell null, and it is drawn empty.
                c=Calendar.getInstance();
                c.set(Calendar.YEAR, years[i]);
                c.set(Calendar.MONTH, j);
                c.set(Calendar.DAY_OF_MONTH, 15);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Measure monthly=mdh.avgMonthMeasureDAO.find(station,channel,c.getTime());
                if (monthly!=null) {
                    monthlyData[j]= monthly.getValueL(vt, true, settings);
                }
                c= Calendar.getInstance();
                c.set(Calendar.YEAR, years[i]);
                c.set(Calendar.MONTH, 5);
                // Calendar is lenient by default, so day 0 of June normalizes to May 31. The
                // yearly lookup after the inner loop uses that date in year i.
                c.set(Calendar.DAY_OF_MONTH, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
            }
            Measure measure= mdh.avgYearMeasureDAO.find(station,channel,c.getTime());
            if (measure!=null) {
                yValues[i]= measure.getValueL(vt,true,settings);
            }

        }
        // k counts rows from 1 because row 0 is the header, so year i sits at (i+1) cell heights
        // from the top.
        int k=1;
        for (int i=0;i<numYears;i++) {
            int year= years[i];
            Path rowBorder= new Path();
            float y1= y+k*tableCellHeight;
            float x1= x;
            rowBorder.moveTo(x1,y1);
            rowBorder.lineTo(x1+right,y1);
            rowBorder.lineTo(x1+right, y1+tableCellHeight);
            rowBorder.lineTo(x1, y1+tableCellHeight);
            // The left edge goes back up to the bottom of the header, and the vertical lines below
            // run from there down to this row's bottom. Each row redraws the column dividers from
            // the header down.
            rowBorder.lineTo(x1,y+tableCellHeight);
            for (int j=1;j<columns;j++) {
                float x2= x1+j*tableStepWidth;
                rowBorder.moveTo(x2, y+tableCellHeight);
                rowBorder.lineTo(x2, y1+tableCellHeight);
            }
            k++;
            canvas.drawPath(rowBorder, tablePaint);
        }
        //Horizontal cells

        if (page==0){
            float xAxe= x+tableStepWidth*1+padding;
            float yAxe= y+ padding+timeSelectorTextFontHeight;
            canvas.drawText("All", xAxe, yAxe, tableHeader);
            for (int i=2;i<columns;i++) {
                String month= Constants.Months[i-2];
                xAxe= x+tableStepWidth*i+padding;
                canvas.drawText(month, xAxe, yAxe, tableHeader);
            }
        }
        else {
            for (int i=0;i<columns;i++) {
                // Page 0 gives columns 0 and 1 to the year and the yearly value, so the month
                // index is page*columnsPerPage + i - 2. With 5 columns per page, column 0 of page 1
                // shows month 3 and column 0 of page 2 shows month 8.
                String month= Constants.Months[page*columnsPerPage+i-2];
                float xAxe= x+tableStepWidth*i+padding;
                float yAxe= y+ padding+timeSelectorTextFontHeight;
                canvas.drawText(month, xAxe, yAxe, tableHeader);
            }
        }
        for (int i=0;i<numYears;i++) {
            Float[] monthlyData= values[i];
            // On page 0 the loop starts at column 2, so j-2 maps column 2 to January. On later
            // pages every column is a month.
            int startInd=0;
            if (page==0) {
                // The text baseline is placed at padding plus the font height inside the cell, so
                // it clears the top border.
                String year= ""+years[i];
                float xAxe=x+padding;
                float yAxe= y+ padding+timeSelectorTextFontHeight+(i+1)*tableCellHeight;
                canvas.drawText(year, xAxe, yAxe, tableHeader);
                startInd=2;
            }
            for (int j=startInd;j<columns;j++) {
                Float value= monthlyData[page*columnsPerPage+j-2];
                String textValue= value!=null ? df.format(value) : "";
                float xAxe= x+tableStepWidth*j+padding;
                float yAxe= y+ padding+timeSelectorTextFontHeight+(i+1)*tableCellHeight;
                canvas.drawText(textValue, xAxe, yAxe, getMaxMinAvgPaint(minMaxAvgType));
            }

            // The yearly value appears only on page 0, in column 1, next to the year label.
            if (page==0) {
                String textValue="";
                if (yValues[i]!=null) {
                    textValue=df.format(yValues[i]);
                }
                float xAxe=x+tableStepWidth+padding;
                float yAxe= y+ padding+timeSelectorTextFontHeight+(i+1)*tableCellHeight;
                canvas.drawText(textValue,xAxe, yAxe, getMaxMinAvgPaint(minMaxAvgType));
            }
        }
    }

    /**
     * Returns the value text paint for a statistic. SUM reuses the MIN paint, and any other value
     * throws.
     */
    private Paint getMaxMinAvgPaint(MinMaxAvgSumType minMaxAvgType) {
        switch(minMaxAvgType) {
            case MIN: return minPaint;
            case MAX: return maxPaint;
            case AVG: return avgPaint;
            case SUM:
                return minPaint;
            default: throw new RuntimeException("inv type");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Necessary graphics prepares
        drawInit();

        // Draw the chart
        if (mainChartType==Measure.TEMPERATURE) {
            drawTemperatureChart(canvas);

        } else if (mainChartType==Measure.HUMIDITY) {
            drawHumidityChart(canvas);
        }
        else if (mainChartType==Measure.PRESSURE) {
            drawPressureChart(canvas);
        }
        else if (mainChartType==Measure.UV) {
            drawUvChart(canvas);
        }
        else if (mainChartType==Measure.WIND_SPEED) {
            drawWindChart(canvas);
        }
        else if (mainChartType==Measure.RAIN) {
            drawRainChart(canvas);
        }

    }
    /**
     * Each quantity passes its 2-pixel paint for the header grid and texts and its 1-pixel paint
     * for the year-row grid.
     */
    private void drawUvChart(Canvas canvas) {
        drawTable(canvas,uvHotBPaint,uvHotPaint);
    }
    private void drawRainChart(Canvas canvas) {
        drawTable(canvas,rainBPaint,rainPaint);
    }
    private void drawPressureChart(Canvas canvas) {
        drawTable(canvas,pressureHotBPaint,pressureHotPaint);
    }
    private void drawHumidityChart(Canvas canvas) {
        drawTable(canvas,humidityHotBPaint,humidityHotPaint);
    }
    private void drawTemperatureChart(Canvas canvas) {
        drawTable(canvas,temperatureStatBPaint,temperatureStatPaint);
    }
    private void drawWindChart(Canvas canvas) {
        drawTable(canvas,windSpeedHotBPaint,windSpeedHotPaint);
    }
    /**
     * Draws non-empty text at x plus half its measured width and returns x advanced by that width.
     * The extra "." widens the measurement, which spaces out successive calls. Each half is
     * truncated, so a width of 41 advances x by 40. The passed paint's colour is changed.
     */
    public int printInfoText(String text, int color, Paint paint, int x, Canvas canvas, int y) {
        if (!text.equals("") ){
            Rect r=new Rect();
            paint.getTextBounds(text+".",0,text.length()+1,r);
            paint.setColor(color);
            canvas.drawText(text, x+r.width()/2,y, paint);
            x+=r.width()/2+r.width()/2;
        }
        return x;
    }
    private void constructInit() {
        density = getResources().getDisplayMetrics().density;
        // 13 density-independent pixels, rounded to the nearest whole pixel. At density 2.0 this
        // is 26.
        int textSize = (int) (13 * density + 0.5F);
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setColor(0x7777ff);
        selectorPaint.setAlpha(0xFF);
        // The dash pattern is 10 pixels drawn and 20 skipped.
        PathEffect pathDash = new DashPathEffect(new float[] { 10, 20 }, 0);
        selectorPaint.setPathEffect(pathDash);

        selectorTextPaint = new Paint();
        selectorTextPaint.setColor(0x7777ff);
        selectorTextPaint.setTextSize(textSize);
        selectorTextPaint.setAntiAlias(true);
        selectorTextPaint.setTextAlign(Paint.Align.CENTER);
        selectorTextPaint.setAlpha(0xff);

        avgPaint= new Paint();
        avgPaint.setColor(GREEN);
        avgPaint.setStrokeWidth(3);
        avgPaint.setAntiAlias(true);
        avgPaint.setTextSize(textSize);
        // Each value paint gets its own CornerPathEffect instance, which rounds path corners with
        // a 20-pixel radius.
        PathEffect pathEffect = new CornerPathEffect(20);
        avgPaint.setPathEffect(pathEffect);
        avgPaint.setStyle(Style.STROKE);

        minPaint= new Paint();
        minPaint.setColor(BLUE);
        minPaint.setStrokeWidth(3);
        minPaint.setAntiAlias(true);
        minPaint.setTextSize(textSize);
        pathEffect = new CornerPathEffect(20);
        minPaint.setPathEffect(pathEffect);
        minPaint.setStyle(Style.STROKE);

        maxPaint= new Paint();
        maxPaint.setColor(RED);
        maxPaint.setStrokeWidth(3);
        maxPaint.setAntiAlias(true);
        maxPaint.setTextSize(textSize);
        pathEffect = new CornerPathEffect(20);
        maxPaint.setPathEffect(pathEffect);
        maxPaint.setStyle(Style.STROKE);
    }
    /**
     * Rebuilds a thin (1 px) and a bold (2 px) left-aligned stroke paint for each quantity's
     * colour, plus the wind gust pair, then measures the font height used for the table layout.
     */
    private void drawInit() {
        int textSize = (int) (13 * density + 0.5F);
        temperatureStatPaint = new Paint();
        temperatureStatPaint.setStrokeWidth(1);
        temperatureStatPaint.setTextSize(textSize);
        temperatureStatPaint.setTextAlign(Paint.Align.LEFT);
        temperatureStatPaint.setStyle(Paint.Style.STROKE);
        temperatureStatPaint.setColor(TEMPERATURE_HOT_COLOR1);

        temperatureStatBPaint = new Paint();
        temperatureStatBPaint.setTextSize(textSize);
        temperatureStatBPaint.setTextAlign(Paint.Align.LEFT);
        temperatureStatBPaint.setStrokeWidth(2);
        temperatureStatBPaint.setStyle(Paint.Style.STROKE);
        temperatureStatBPaint.setColor(TEMPERATURE_HOT_COLOR1);

        // humidity

        humidityHotPaint = new Paint();
        humidityHotPaint.setTextSize(textSize);
        humidityHotPaint.setTextAlign(Paint.Align.LEFT);
        humidityHotPaint.setStrokeWidth(1);
        humidityHotPaint.setStyle(Paint.Style.STROKE);
        humidityHotPaint.setColor(HUMIDITY_HOT_COLOR1);

        humidityHotBPaint = new Paint();
        humidityHotBPaint.setTextSize(textSize);
        humidityHotBPaint.setTextAlign(Paint.Align.LEFT);
        humidityHotBPaint.setStrokeWidth(2);
        humidityHotBPaint.setStyle(Paint.Style.STROKE);
        humidityHotBPaint.setColor(HUMIDITY_HOT_COLOR1);

        // pressure

        pressureHotPaint = new Paint();
        pressureHotPaint.setTextSize(textSize);
        pressureHotPaint.setTextAlign(Paint.Align.LEFT);
        pressureHotPaint.setStrokeWidth(1);
        pressureHotPaint.setStyle(Paint.Style.STROKE);
        pressureHotPaint.setColor(PRESSURE_HOT_COLOR1);

        pressureHotBPaint = new Paint();
        pressureHotBPaint.setTextSize(textSize);
        pressureHotBPaint.setTextAlign(Paint.Align.LEFT);
        pressureHotBPaint.setStrokeWidth(2);
        pressureHotBPaint.setStyle(Paint.Style.STROKE);
        pressureHotBPaint.setColor(PRESSURE_HOT_COLOR1);

        // uv

        uvHotPaint = new Paint();
        uvHotPaint.setTextSize(textSize);
        uvHotPaint.setTextAlign(Paint.Align.LEFT);
        uvHotPaint.setStrokeWidth(1);
        uvHotPaint.setStyle(Paint.Style.STROKE);
        uvHotPaint.setColor(UV_HOT_COLOR1);

        uvHotBPaint = new Paint();
        uvHotBPaint.setTextSize(textSize);
        uvHotBPaint.setTextAlign(Paint.Align.LEFT);
        uvHotBPaint.setStrokeWidth(2);
        uvHotBPaint.setStyle(Paint.Style.STROKE);
        uvHotBPaint.setColor(UV_HOT_COLOR1);

        // rain

        rainPaint = new Paint();
        rainPaint.setTextSize(textSize);
        rainPaint.setTextAlign(Paint.Align.LEFT);
        rainPaint.setStrokeWidth(1);
        rainPaint.setStyle(Paint.Style.STROKE);
        rainPaint.setColor(RAIN_COLOR);

        rainBPaint = new Paint();
        rainBPaint.setTextSize(textSize);
        rainBPaint.setTextAlign(Paint.Align.LEFT);
        rainBPaint.setStrokeWidth(2);
        rainBPaint.setStyle(Paint.Style.STROKE);
        rainBPaint.setColor(RAIN_COLOR);

        // wind
        windSpeedHotPaint = new Paint();
        windSpeedHotPaint.setTextSize(textSize);
        windSpeedHotPaint.setTextAlign(Paint.Align.LEFT);
        windSpeedHotPaint.setStrokeWidth(1);
        windSpeedHotPaint.setStyle(Paint.Style.STROKE);
        windSpeedHotPaint.setColor(WIND_HOT_COLOR1);

        windSpeedHotBPaint = new Paint();
        windSpeedHotBPaint.setTextSize(textSize);
        windSpeedHotBPaint.setTextAlign(Paint.Align.LEFT);
        windSpeedHotBPaint.setStrokeWidth(2);
        windSpeedHotBPaint.setStyle(Paint.Style.STROKE);
        windSpeedHotBPaint.setColor(WIND_HOT_COLOR1);

        windGustPaint = new Paint();
        windGustPaint.setTextSize(textSize);
        windGustPaint.setTextAlign(Paint.Align.LEFT);
        windGustPaint.setStrokeWidth(1);
        windGustPaint.setStyle(Paint.Style.STROKE);
        windGustPaint.setColor(WIND_GUST_COLOR);

        windGustBPaint = new Paint();
        windGustBPaint.setTextSize(textSize);
        windGustBPaint.setTextAlign(Paint.Align.LEFT);
        windGustBPaint.setStrokeWidth(2);
        windGustBPaint.setStyle(Paint.Style.STROKE);
        windGustBPaint.setColor(WIND_GUST_COLOR);

        // This height is measured with the temperature paint, but all paints here share textSize,
        // so it fits every quantity.
        Rect rect = new Rect();
        temperatureStatPaint.getTextBounds("X",0,1,rect);
        timeSelectorTextFontHeight= rect.height();
    }
    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station= station;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The channel is passed to every monthly and yearly DAO query, so changing it changes the data
     * on the next draw.
     */
    public void setChannel(String channel) {
        this.channel= channel;
    }

    public Measure.Quantity getChartType() {
        return mainChartType;
    }

    /**
     * This must be set before the view draws. It selects both the border colours and the value
     * type row in VALUE_TYPE_MAP.
     */
    public void setChartType(Measure.Quantity mainChartType) {
        this.mainChartType= mainChartType;

    }
    public MinMaxAvgSumType getMinMaxAvgType() {
        return minMaxAvgType;
    }

    /**
     * Selects the value type taken from the quantity's map and the text colour for the value
     * cells.
     */
    public void setMinMaxAvgType(MinMaxAvgSumType minMaxAvgType) {
        this.minMaxAvgType= minMaxAvgType;
    }

}
