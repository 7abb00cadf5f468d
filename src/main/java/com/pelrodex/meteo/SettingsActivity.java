/*
 * Lets the user choose units and a forecast option from five spinners. Each spinner is filled from
 * a string-array resource and preset from the first stored Settings row. On save, that row is
 * loaded again. Each selected label is mapped through the matching Settings lookup to an id, the
 * row is updated, the holder reloads its settings, and MeteoActivity opens. Fast repeated taps on
 * the temperature-units label call createStation with different arguments.
 */
package com.pelrodex.meteo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Settings;

public class SettingsActivity extends Activity {

	private MetaDAOHolder mdh;
	private Button saveSettingsButton;	
	private Spinner tempUnitView;
	private Spinner pressureUnitView;
	private Spinner rainUnitView;
	private Spinner windUnitView;
	private Spinner forecastView;
	
	/**
	 * Time of the previous tap on the label, in milliseconds since the epoch; it starts at 0.
	 */
	private long lastClickTime;
	/**
	 * Count of fast taps that came right after an earlier one; it is reset by a slow tap or by
	 * firing.
	 */
	private long numOfClicks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mdh = new MetaDAOHolder(getApplicationContext());
		setTitle("Settings");
		setContentView(R.layout.settings_change);

		saveSettingsButton = (Button) findViewById(R.id.saveSettingsBtn);
		tempUnitView = (Spinner) findViewById(R.id.tempUnitsCombo);
		pressureUnitView = (Spinner) findViewById(R.id.pressureUnitsCombo);
		rainUnitView = (Spinner) findViewById(R.id.rainUnitsCombo);
		windUnitView = (Spinner) findViewById(R.id.windUnitsCombo);
		forecastView = (Spinner) findViewById(R.id.forecastCombo);
		
		ArrayAdapter<CharSequence> tempUnitAdapter = ArrayAdapter.createFromResource(this, R.array.tempUnits, android.R.layout.simple_spinner_item);
		tempUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tempUnitView.setAdapter(tempUnitAdapter);
		
		ArrayAdapter<CharSequence> pressureUnitAdapter = ArrayAdapter.createFromResource(this, R.array.pressureUnits, android.R.layout.simple_spinner_item);
		pressureUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pressureUnitView.setAdapter(pressureUnitAdapter);
		
		ArrayAdapter<CharSequence> rainUnitAdapter = ArrayAdapter.createFromResource(this, R.array.rainUnits, android.R.layout.simple_spinner_item);
		rainUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rainUnitView.setAdapter(rainUnitAdapter);
		
		ArrayAdapter<CharSequence> windUnitAdapter = ArrayAdapter.createFromResource(this, R.array.windUnits, android.R.layout.simple_spinner_item);
		windUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		windUnitView.setAdapter(windUnitAdapter);		
		
		ArrayAdapter<CharSequence> forecastValuesAdapter = ArrayAdapter.createFromResource(this, R.array.forecastValues, android.R.layout.simple_spinner_item);
		forecastValuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		forecastView.setAdapter(forecastValuesAdapter);
		
		// Assumes at least one Settings row exists; on an empty list, get(0) throws
		// IndexOutOfBoundsException.
		Settings actualSettings = mdh.settingsDAO.loadAll().get(0);
		
		// Stored ids start at 1 and spinner positions start at 0, so id 1 selects the first item;
		// the resource arrays must list the entries in id order.
		tempUnitView.setSelection(actualSettings.getTemperatureUnit() - 1);
		pressureUnitView.setSelection(actualSettings.getPressureUnit() - 1);
		rainUnitView.setSelection(actualSettings.getRainUnit() - 1);
		windUnitView.setSelection(actualSettings.getWindUnit() - 1);
		// The forecast value is cast to int and then gets the same minus-one mapping.
		forecastView.setSelection(((int) actualSettings.getForecast()) - 1); 

		saveSettingsButton.setOnClickListener(new SaveClickLitener());
		
		// The tap target is the temperature-units text label, not a button.
		TextView advancedModesButton = (TextView) findViewById(R.id.tempUnitsText);
		advancedModesButton.setOnClickListener(new AdvancedModeListener());
	}
	
	private class SaveClickLitener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Loads the row again instead of reusing the instance from onCreate, then overwrites
			// only the five fields set below.
			Settings settings = mdh.settingsDAO.loadAll().get(0);
			// The lookup goes by the displayed label text, so the resource array strings must
			// match what getTempUnit and its siblings recognise.
			settings.setTemperatureUnit(Settings.TempUnit.getTempUnit(tempUnitView.getSelectedItem().toString()).getId());
			settings.setPressureUnit(Settings.PressureUnit.getPressureUnit(pressureUnitView.getSelectedItem().toString()).getId());
			settings.setRainUnit(Settings.RainUnit.getRainUnit(rainUnitView.getSelectedItem().toString()).getId());
			settings.setWindUnit(Settings.WindUnit.getWindUnit(windUnitView.getSelectedItem().toString()).getId());
			settings.setForecast(Settings.Forecast.getForecast(forecastView.getSelectedItem().toString()).getId());
			mdh.settingsDAO.update(settings);
			
			// Refreshes the holder's settings after the write and before MeteoActivity starts.
			mdh.reloadSettings();
			
			startActivity(new Intent(getApplicationContext(), MeteoActivity.class));
		}
	}
	
	// Repeated quick taps on the label switch to admin mode and reload the full history
	private class AdvancedModeListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			long now = System.currentTimeMillis();
			// Worked case: the first tap sees a gap far above 1000 ms from the initial 0 and sets
			// the count to 0. Five more taps, each under a second apart, raise it to 1 through 5,
			// so the action fires on the sixth tap.
			if (now - lastClickTime < 1000 ) { // one sec
				numOfClicks++;
			} else {
				numOfClicks = 0;
			}
			lastClickTime = now;
			
			// A slow tap starts the count again, and firing does too.
			if (numOfClicks >= 5) {
				numOfClicks = 0;
				Toast.makeText(getApplicationContext(), "ADMIN !!!", Toast.LENGTH_SHORT).show();
				
				// Same second argument as the last list row in RemoveChooseStationActivity, but
				// with the third argument true.
				MeteoActivity.createStation(mdh, 10, true, true);
			}
		}
	}
}
