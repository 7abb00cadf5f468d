/*
 * Toolbar view that, when inflated from XML, calls createStation, inflates the toolbar layout, and
 * fills in two buttons. The station button gets fixed text. The channel button shows the name of
 * the primary channel loaded for station id 4217. The other constructors only call the superclass
 * and inflate nothing.
 */
package com.pelrodex.meteo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;

public class Toolbar extends FrameLayout {

	public Toolbar(Context context) {
	    super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    MetaDAOHolder mdh = new MetaDAOHolder(getContext());
	    
		// Runs before the station and channel lookups below.
		MeteoActivity.createStation(mdh, 0, false, false);
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing this as root attaches the children directly, so the findViewById calls on this
	    // view find the buttons.
	    inflater.inflate(R.layout.toolbar, this);
	    
	    Station station = mdh.stationDAO.findById(4217L);
	    
	    ((Button) findViewById(R.id.buttonStation)).setText("Broumy");
	    
	    // Needs findById to return a station that has a channels record.
	    String primaryChannel = mdh.channelsDAO.load(station).getPrimary();
	    
		((Button) findViewById(R.id.buttonChannel)).setText(MeteoActivity.getChannelName(primaryChannel));
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	    return super.onCreateDrawableState(extraSpace);
	}	
	
}
