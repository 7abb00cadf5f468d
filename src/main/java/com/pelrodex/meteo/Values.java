/*
 * Frame layout that, when created from XML through the two-argument constructor, inflates the
 * values layout and gives each icon a fixed drawable. The icons cover temperature, rain, pressure,
 * cloud, wind and humidity, plus a person-temperature and a wind-blow image. All five drop images
 * share one drawable. The one- and three-argument constructors only call the superclass and leave
 * the view empty.
 */
package com.pelrodex.meteo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Values extends FrameLayout {

	public Values(Context context) {
	    super(context);
	}

	public Values(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this as root attaches the children directly, so the lookups below search
	    // this view's own tree.
	    inflater.inflate(R.layout.values, this);
	    
		((ImageView) findViewById(R.id.tempImage)).setImageResource(R.drawable.temp);
		((ImageView) findViewById(R.id.rainImage)).setImageResource(R.drawable.rain);
		((ImageView) findViewById(R.id.pressImage)).setImageResource(R.drawable.press);
		((ImageView) findViewById(R.id.cloudImage)).setImageResource(R.drawable.cloud);
		((ImageView) findViewById(R.id.windImage)).setImageResource(R.drawable.wind);
		((ImageView) findViewById(R.id.humidImage)).setImageResource(R.drawable.humi);
		((ImageView) findViewById(R.id.drop1Image)).setImageResource(R.drawable.drop);
		((ImageView) findViewById(R.id.drop2Image)).setImageResource(R.drawable.drop);
		((ImageView) findViewById(R.id.drop3Image)).setImageResource(R.drawable.drop);
		((ImageView) findViewById(R.id.drop4Image)).setImageResource(R.drawable.drop);
		((ImageView) findViewById(R.id.drop5Image)).setImageResource(R.drawable.drop);
		((ImageView) findViewById(R.id.personTempImage)).setImageResource(R.drawable.temp_person);
		((ImageView) findViewById(R.id.windBlowImage)).setImageResource(R.drawable.wind_blow);
	}

	/**
	 * Like the one-argument form, this constructor inflates nothing, so no icons get images.
	 */
	public Values(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
	}
	
	/**
	 * Defers to FrameLayout; the icons are drawn by the child ImageViews.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}
	
	/**
	 * Returns the superclass state unchanged; no extra drawable states are added.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	    return super.onCreateDrawableState(extraSpace);
	}	
	
}
