/*
 * Frame layout that, when inflated from XML through the two-argument constructor, inflates the
 * min_max_avg layout and labels its three buttons Min, Avg and Max.
 */
package com.pelrodex.meteo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

public class ToolbarMinMaxAvg extends FrameLayout {

	/**
	 * An instance built with this constructor has no inflated children.
	 */
	public ToolbarMinMaxAvg(Context context) {
	    super(context);
	}

	public ToolbarMinMaxAvg(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.min_max_avg, this);
	    
	    ((Button) findViewById(R.id.buttonMin)).setText("Min");
	    ((Button) findViewById(R.id.buttonAvg)).setText("Avg");
	    ((Button) findViewById(R.id.buttonMax)).setText("Max");
	}

	/**
	 * Like the one-argument form, this constructor inflates nothing and sets no labels.
	 */
	public ToolbarMinMaxAvg(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
	}
	
	/**
	 * Only defers to FrameLayout and draws nothing of its own.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	    return super.onCreateDrawableState(extraSpace);
	}	
	
}
