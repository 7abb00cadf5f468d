/*
 * Form screen that creates, changes or deletes one alarm for a single fixed station and sends it
 * to the server through BVUConnector on a background task. onCreate binds the spinners to resource
 * arrays and gives most of them listeners that call rebuildAlarmControls. That method swaps the
 * period, value-type and unit lists and switches between single-value and interval input to match
 * the current type and function. The buttons copy the form into an Alarm with fillAlarm, then run
 * AddAlarmTask, UpdateAlarmTask or RemoveAlarmsTask, and each task opens RemoveAddAlarmActivity on
 * success. The screen is in add mode or change mode depending only on whether the launching Intent
 * carries an "alarm" extra.
 */
package com.pelrodex.meteo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.model.Alarm;
import com.pelrodex.meteo.db.model.Alarm.Functions;
import com.pelrodex.meteo.db.model.Alarm.Period;
import com.pelrodex.meteo.db.model.Alarm.Type;
import com.pelrodex.meteo.db.model.Alarm.ValueType;
import com.pelrodex.meteo.db.model.Channels;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows you to add or change the alarm.
 * 
 * @see Alarm
 */
public class AddAlarmActivity extends Activity {

	/**
	 * Built in onCreate from the application context; used to load the station and the channel
	 * lists for that station.
	 */
	private MetaDAOHolder mdh;

	private EditText nameView;

	private Spinner stationView;
	private Spinner channelView;
	private Spinner typeView;
	private Spinner periodView;
	private Spinner valueTypeView;
	
	private Spinner functionView;
	private EditText valueView;
	private EditText fromValueView;
	private EditText toValueView;
	
	private Spinner unitValView;
	private Spinner unitVal2View;
	private View valueGroupView;
	private View fromToValueGroupView;
        
        
	private Button addAlarmButton;
	private Button deleteAlarmButton;
	private Button saveAlarmButton;

	private SharedPreferences sharedpreferences;
	
	/**
	 * Progress bar from the layout, hidden at start; the tasks show a blocking ProgressDialog
	 * instead.
	 */
	private View spinner;
	
	/**
	 * Built from the same preferences that fillAlarm reads the "token" from; the three tasks make
	 * all server calls through it.
	 */
	private BVUConnector bvuConnector;

	/**
	 * Last spinner positions already handled, with -1 meaning none yet, so the first selection
	 * event of each spinner always runs rebuildAlarmControls and later events run it only when the
	 * position really changes.
	 */
	private int stationPosition = -1;
	private int typePosition = -1;
	private int periodPosition = -1;
	private int functionPosition = -1;


	protected void onCreate(Bundle savedInstanceState) {

		sharedpreferences = getSharedPreferences("BVUPrefs",
				Context.MODE_PRIVATE);

		bvuConnector = new BVUConnector(sharedpreferences);

		super.onCreate(savedInstanceState);

		mdh = new MetaDAOHolder(getApplicationContext());

		setContentView(R.layout.activity_add_alarm);

		nameView = (EditText) findViewById(R.id.nameAlarm);

		stationView = (Spinner) findViewById(R.id.stationAlarmCombo);
		channelView = (Spinner) findViewById(R.id.channelAlarmCombo);
		typeView = (Spinner) findViewById(R.id.typeAlarmCombo);
		periodView = (Spinner) findViewById(R.id.periodAlarmCombo);
		valueTypeView = (Spinner) findViewById(R.id.valueTypeAlarmCombo);
		functionView = (Spinner) findViewById(R.id.functionAlarmCombo);
		valueView = (EditText) findViewById(R.id.valueAlarm);
		fromValueView = (EditText) findViewById(R.id.valueFromAlarm);
		toValueView = (EditText) findViewById(R.id.valueToAlarm);
		unitValView = (Spinner) findViewById(R.id.unitValAlarmCombo);
		unitVal2View = (Spinner) findViewById(R.id.unitVal2AlarmCombo);
		valueGroupView = findViewById(R.id.valueAlarmLayout);
		fromToValueGroupView = findViewById(R.id.valueFromToAlarmLayout);

		addAlarmButton = (Button) findViewById(R.id.buttonAddAlarm);
		saveAlarmButton = (Button) findViewById(R.id.buttonSaveAlarm);
		deleteAlarmButton = (Button) findViewById(R.id.buttonDeleteAlarm);

		spinner = findViewById(R.id.progressBarAddAlarmView);
		spinner.setVisibility(View.GONE);

		valueGroupView.setVisibility(View.VISIBLE);
		fromToValueGroupView.setVisibility(View.GONE);
                
		// One-element station array with a fixed id; the channel loading in both modes and the
		// single-pass loop in change mode read it by index.
		Station[] stations = {mdh.stationDAO.findById(4217L)};
		StationSpinAdapter stationsAdapter = new StationSpinAdapter (this,android.R.layout.simple_spinner_item, stations);
		stationsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		stationView.setAdapter(stationsAdapter);
		stationView
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// rebuildAlarmControls runs before the new position is stored; a repeated
						// event for the same item does nothing.
						if (stationPosition != position) {
							rebuildAlarmControls();
							stationPosition = position;
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// temp alarm selected by default
		ArrayAdapter<CharSequence> unitsAdapter;
		// Both unit spinners share one adapter here, and rebuildAlarmControls also always replaces
		// them together, so their lists stay identical.
		unitsAdapter = ArrayAdapter.createFromResource(this, R.array.tempUnits,
				android.R.layout.simple_spinner_item);
		unitsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitValView.setAdapter(unitsAdapter);
		unitVal2View.setAdapter(unitsAdapter);

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(this, R.array.alarmTypes,
						android.R.layout.simple_spinner_item);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeView.setAdapter(typeAdapter);
		typeView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (typePosition != position) {
					rebuildAlarmControls();
					typePosition = position;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter
				.createFromResource(this, R.array.alarmPeriods,
						android.R.layout.simple_spinner_item);
		periodAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		periodView.setAdapter(periodAdapter);
		periodView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (periodPosition != position) {
					rebuildAlarmControls();
					periodPosition = position;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
				.createFromResource(this, R.array.alarmValueTypes,
						android.R.layout.simple_spinner_item);
		valueTypesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// No listener here: the value-type list only changes as a side effect of
		// rebuildAlarmControls, run from the station, type, period and function listeners.
		valueTypeView.setAdapter(valueTypesAdapter);

		ArrayAdapter<CharSequence> functionAdapter = ArrayAdapter
				.createFromResource(this, R.array.alarmFunctions,
						android.R.layout.simple_spinner_item);
		functionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		functionView.setAdapter(functionAdapter);
		functionView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (functionPosition != position) {
					rebuildAlarmControls();
					functionPosition = position;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		addAlarmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);

				// Add always starts from a fresh Alarm; if fillAlarm returns false (a value did
				// not parse), it has already shown a toast and no task runs.
				final Alarm a = new Alarm();

				if (!fillAlarm(a))
					return;

				AddAlarmTask aat = new AddAlarmTask();
				aat.execute(a);

			}
		});

		saveAlarmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Save fills the Alarm from the Intent extra in place, so any field fillAlarm does
				// not set keeps the value it arrived with.
				final Alarm a = (Alarm) getIntent().getExtras().get("alarm");

				if (!fillAlarm(a))
					return;

				UpdateAlarmTask uat = new UpdateAlarmTask();
				uat.execute(a);

			}
		});

		deleteAlarmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Delete sends the alarm as it arrived, ignoring any edits in the form; it is
				// wrapped in a one-element list because RemoveAlarmsTask expects a List.
				final Alarm a = (Alarm) getIntent().getExtras().get("alarm");

				List<Alarm> list = new ArrayList<Alarm>(1);
				list.add(a);

				RemoveAlarmsTask rat = new RemoveAlarmsTask();
				rat.execute(list);

			}
		});
                
		// Change mode needs both an extras bundle and an "alarm" entry in it; otherwise the screen
		// opens empty for adding.
		if (getIntent().getExtras() == null
				|| getIntent().getExtras().get("alarm") == null) {
			/*
			 * Add Alarm
			 */
			saveAlarmButton.setVisibility(View.GONE);
			deleteAlarmButton.setVisibility(View.GONE);
			addAlarmButton.setVisibility(View.VISIBLE);

			// Channels of the only station fill the channel spinner; addAll copies them into a
			// fresh ArrayList that the adapter holds.
			Channels cs = mdh.channelsDAO.load(stations[0]);
			List<String> list = new ArrayList<String>();
			list.addAll(cs.getAll());
			ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			channelAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			channelView.setAdapter(channelAdapter);

			setTitle("Add Alarm");
                  
		} else {
			/*
			 * Change or remove alarm
			 */

			Alarm a = (Alarm) getIntent().getExtras().get("alarm");
                        
			saveAlarmButton.setVisibility(View.VISIBLE);
			deleteAlarmButton.setVisibility(View.VISIBLE);
			addAlarmButton.setVisibility(View.GONE);

			setTitle("Change Alarm");

			nameView.setText(a.getName());

			// The bound of 1 matches the one-element stations array. If the alarm's channel is
			// found, the channel adapter is installed and index j selected. If it is not found,
			// the channel spinner in this mode gets no adapter at all.
			for (int i = 0; i < 1; i++) {
				if (stations[i].getId() == a.getStationId()) {
					stationView.setSelection(i);
					stationPosition = i;

					List<String> list = new ArrayList<String>();
					list.addAll(mdh.channelsDAO.load(stations[i]).getAll());

					int j = 0;
					for (String s : list) {
						if (s.equals(a.getChannel())) {
							ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this,
									android.R.layout.simple_spinner_item, list);
							channelAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							channelView.setAdapter(channelAdapter);
							channelView.setSelection(j);
							break;
						}
						j++;
					}
					break;

				}
			}
                        
			// Stored type and function ids are one-based positions in their resource arrays. The
			// period and value type lists depend on the type, so those are found by name.
			typeView.setSelection(a.getType() - 1);
                        
			// The stored period id is turned back into its display name, and that name's index in
			// the spinner's current adapter is selected.
			periodView.setSelection(((ArrayAdapter<CharSequence>) periodView.getAdapter()).getPosition(Period.getPeriod(a.getPeriod()).getName()));

			valueTypeView.setSelection(((ArrayAdapter<CharSequence>) valueTypeView.getAdapter()).getPosition(ValueType.getValueType(a.getValueType()).getName()));
                        
			functionView.setSelection(a.getFunction() - 1);
                        
			// Value1 is written to both the single field and the "from" field, so whichever group
			// rebuildAlarmControls shows already holds it; for example, 2.5 shows as "2.5" in
			// both.
			valueView.setText(a.getValue1() == null ? null : Float
					.toString(a.getValue1().floatValue()));
                        
			fromValueView.setText(a.getValue1() == null ? null : Float
					.toString(a.getValue1().floatValue()));
                        
			toValueView.setText(a.getValue2() == null ? null : Float
					.toString(a.getValue2().floatValue()));

			// The unit is read as a one-based index into the unit list, so unit 2 selects position
			// 1. Interval alarms restore it into the second unit spinner.
			if (a.getUnit() != null) {
				if (a.getFunction() == Functions.FROM_INTERVAL.getId()) {
                                    
					unitVal2View.setSelection(a.getUnit().intValue() - 1);
				} else {
                                    
					unitValView.setSelection(a.getUnit().intValue() - 1);
				}
			}
		}
	}

	/**
	 * Rebuilds alarms controls based on selection within spinners.
	 */
	private void rebuildAlarmControls() {

		// Each branch replaces an adapter only when the current one does not match the type. A
		// mismatch is detected by the entry count or the first item, so repeated calls keep the
		// user's selection. A period adapter with more than 8 entries is treated as the full
		// alarmPeriods list, and one with exactly 8 as alarmNoActualPeriods.
		if (typeView.getSelectedItem().equals(
				Type.RAIN.getName())) {
			
			if (periodView.getAdapter().getCount() > 8) {
				ArrayAdapter<CharSequence> periodsAdapter = ArrayAdapter
						.createFromResource(this,
								R.array.alarmNoActualPeriods,
								android.R.layout.simple_spinner_item);
				periodsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				periodView.setAdapter(periodsAdapter);
			}

			// Rain allows only the SUM value type; the list is rebuilt unless it already holds
			// exactly that one entry.
			if (valueTypeView.getAdapter().getCount() > 1
					|| !valueTypeView.getSelectedItem().equals(
							ValueType.SUM.getName())) {
				ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
						.createFromResource(this, R.array.alarmSumValueTypes,
								android.R.layout.simple_spinner_item);
				valueTypesAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				valueTypeView.setAdapter(valueTypesAdapter);
			}

			// Unit lists are told apart by their first entry; "mm/h" marks the rain units list.
			if (!unitValView.getItemAtPosition(0).equals("mm/h")) {
				ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter
						.createFromResource(this, R.array.rainUnits,
								android.R.layout.simple_spinner_item);
				unitsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				unitValView.setAdapter(unitsAdapter);
				unitVal2View.setAdapter(unitsAdapter);
			}

		} else if (typeView.getSelectedItem().equals(
				Type.WINDANGLE.getName())) {
			
			if (periodView.getAdapter().getCount() > 8) {
				ArrayAdapter<CharSequence> periodsAdapter = ArrayAdapter
						.createFromResource(this,
								R.array.alarmNoActualPeriods,
								android.R.layout.simple_spinner_item);
				periodsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				periodView.setAdapter(periodsAdapter);
			}

			// Wind angle allows only the AVG value type. Its unit spinners are hidden further
			// down, so its unit list is left unchanged.
			if (valueTypeView.getAdapter().getCount() > 1
					|| !valueTypeView.getSelectedItem().equals(
							ValueType.AVG.getName())) {
				ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
						.createFromResource(this, R.array.alarmValueTypesAvg,
								android.R.layout.simple_spinner_item);
				valueTypesAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				valueTypeView.setAdapter(valueTypesAdapter);
			}

		} else if (typeView.getSelectedItem().equals(
				Type.WINDGUST.getName())
				|| typeView.getSelectedItem().equals(
						Type.WINDSPEED.getName())) {
			
			if (periodView.getAdapter().getCount() > 8) {
				ArrayAdapter<CharSequence> periodsAdapter = ArrayAdapter
						.createFromResource(this,
								R.array.alarmNoActualPeriods,
								android.R.layout.simple_spinner_item);
				periodsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				periodView.setAdapter(periodsAdapter);
			}

			// A count of 3 is taken to mean the full alarmValueTypes list is already installed for
			// gust and speed.
			if (valueTypeView.getAdapter().getCount() != 3) {
				ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
						.createFromResource(this, R.array.alarmValueTypes,
								android.R.layout.simple_spinner_item);
				valueTypesAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				valueTypeView.setAdapter(valueTypesAdapter);
			}

			if (!unitValView.getItemAtPosition(0).equals("m/s")) {
				ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter
						.createFromResource(this, R.array.windUnits,
								android.R.layout.simple_spinner_item);
				unitsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				unitValView.setAdapter(unitsAdapter);
				unitVal2View.setAdapter(unitsAdapter);
			}

		} else {
			
			// Any other type gets the full period list back if the reduced 8-entry list is
			// installed.
			if (periodView.getAdapter().getCount() == 8) {
				ArrayAdapter<CharSequence> periodsAdapter = ArrayAdapter
						.createFromResource(this, R.array.alarmPeriods,
								android.R.layout.simple_spinner_item);
				periodsAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				periodView.setAdapter(periodsAdapter);
			}

			// Period position 0 allows only the ACTUAL value type. Any other period needs the full
			// list: moving from position 0 to 3 with ACTUAL selected reinstalls alarmValueTypes.
			if (periodView.getSelectedItemPosition() == 0) {
				if (valueTypeView.getAdapter().getCount() > 1
						|| !valueTypeView.getSelectedItem().equals(
								ValueType.ACTUAL.getName())) {
					ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
							.createFromResource(this,
									R.array.alarmActualValueTypes,
									android.R.layout.simple_spinner_item);
					valueTypesAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					valueTypeView.setAdapter(valueTypesAdapter);
				}
			} else {
				if (valueTypeView.getAdapter().getCount() == 1
						|| valueTypeView.getSelectedItem()
								.equals(ValueType.ACTUAL.getName())) {
					ArrayAdapter<CharSequence> valueTypesAdapter = ArrayAdapter
							.createFromResource(this, R.array.alarmValueTypes,
									android.R.layout.simple_spinner_item);
					valueTypesAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					valueTypeView.setAdapter(valueTypesAdapter);
				}
			}

			// Type positions 0, 6 and 7 pick temperature, pressure and humidity units. Any other
			// position in this branch leaves the current unit list as it is.
			if (typeView.getSelectedItemPosition() == 0) {

				if (!unitValView.getItemAtPosition(0).equals("°C")) {
					ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter
							.createFromResource(this, R.array.tempUnits,
									android.R.layout.simple_spinner_item);
					unitsAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					unitValView.setAdapter(unitsAdapter);
					unitVal2View.setAdapter(unitsAdapter);
				}
			} else if (typeView.getSelectedItemPosition() == 6) {

				if (!unitValView.getItemAtPosition(0).equals("hPa")) {
					ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter
							.createFromResource(this, R.array.pressureUnits,
									android.R.layout.simple_spinner_item);
					unitsAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					unitValView.setAdapter(unitsAdapter);
					unitVal2View.setAdapter(unitsAdapter);
				}
			} else if (typeView.getSelectedItemPosition() == 7) {

				if (!unitValView.getItemAtPosition(0).equals("%")) {
					ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter
							.createFromResource(this, R.array.humidityUnits,
									android.R.layout.simple_spinner_item);
					unitsAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					unitValView.setAdapter(unitsAdapter);
					unitVal2View.setAdapter(unitsAdapter);
				}
			}
		}

		// setting measure
		if (typeView.getSelectedItem().equals(Type.UV.getName())
				|| typeView.getSelectedItem().equals(
						Type.WINDANGLE.getName())) {
			// The unit spinners are hidden for UV and wind angle; fillAlarm then sets no unit,
			// because isShown is false for both.
			unitValView.setVisibility(View.GONE);
			unitVal2View.setVisibility(View.GONE);
		} else {
			unitValView.setVisibility(View.VISIBLE);
			unitVal2View.setVisibility(View.VISIBLE);
		}

		// select value view
		if (Functions.FROM_INTERVAL.getName().equals(
				functionView.getSelectedItem())) {
			valueGroupView.setVisibility(View.GONE);
			fromToValueGroupView.setVisibility(View.VISIBLE);
		} else {
			valueGroupView.setVisibility(View.VISIBLE);
			fromToValueGroupView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false if the alarm not valid.
	 * 
	 * @param alarm
	 *            the alarm you want to fill
	 * @return false if an entered value is not a number
	 */
	private boolean fillAlarm(Alarm alarm) {
		// The device id is the "token" string from preferences, or null if it is absent; the
		// station id is fixed rather than read from the station spinner.
		alarm.setDeviceId(sharedpreferences.getString(
				"token", null));
		alarm.setName(nameView.getEditableText().toString());
                alarm.setStationId(4217);
		alarm.setChannel((String) channelView.getSelectedItem());
		// Type, period, value type and function are found by their spinner text, so the resource
		// strings must match the names those enums resolve.
		alarm.setType(Type.getType(
				typeView.getSelectedItem().toString()).getId());
		alarm.setPeriod(Period.getPeriod(
				periodView.getSelectedItem().toString()).getId());
		alarm.setValueType(ValueType.getValueType(
				valueTypeView.getSelectedItem().toString()).getId());
		alarm.setFunction(Functions.getFunctions(
				functionView.getSelectedItem().toString()).getId());
		// Both spinners are set visible together; only the one in the shown value group counts.
		if(unitVal2View.isShown()) {
			alarm.setUnit(unitVal2View.getSelectedItem().toString());
		}
		// isShown is true only when the view and all its ancestors are visible. If both spinners
		// were shown, this second write would win.
		if(unitValView.isShown()) {
			alarm.setUnit(unitValView.getSelectedItem().toString());
		}

		// Empty or non-numeric text, for example "abc", throws NumberFormatException, and the
		// method returns false after a toast. Fields set above stay changed on the passed Alarm.
		try {
			if (alarm.getFunction() == Functions.FROM_INTERVAL
					.getId()) {
				alarm.setValue1(Float
						.parseFloat(fromValueView.getEditableText().toString()));
				alarm.setValue2(Float.parseFloat(toValueView
						.getEditableText().toString()));
			} else {
				
				alarm.setValue1(Float
						.parseFloat(valueView.getEditableText().toString()));
			}
		} catch (NumberFormatException nfe) {
			Toast.makeText(getApplicationContext(), "Invalid value",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

		/**
		 * Posts one Alarm through the connector. The non-cancelable dialog blocks the screen, and
		 * ok carries the connector's result from the worker thread to onPostExecute on the UI
		 * thread.
		 */
		class AddAlarmTask extends AsyncTask<Object, Void, Object> {
		boolean ok = true;

		ProgressDialog barProgressDialog;
		String typeStatus;

		@Override
		protected void onPreExecute() {
			barProgressDialog = ProgressDialog.show(AddAlarmActivity.this,
					"Saving alarm ...", "Saving alarm ...", true);
			barProgressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... alarms) {
			Alarm alarm = (Alarm) alarms[0];
			// Only the first argument is used; the add button always passes exactly one Alarm.
			ok = bvuConnector.addAlarm(alarm);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			barProgressDialog.dismiss();

			// On success RemoveAddAlarmActivity is started on top of this one; this activity is
			// not finished here.
			if (ok) {
				Intent intent = new Intent(getApplicationContext(),
						RemoveAddAlarmActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "Alarm was added",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "Adding failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow as AddAlarmTask, but it calls updateAlarm for the Alarm taken from the Intent
	 * extra and filled by fillAlarm.
	 */
	class UpdateAlarmTask extends AsyncTask<Object, Void, Object> {
		boolean ok = true;

		ProgressDialog barProgressDialog;
		String typeStatus;

		@Override
		protected void onPreExecute() {
			barProgressDialog = ProgressDialog.show(AddAlarmActivity.this,
					"Saving alarm ...",
					"Saving alarms ...", true);
			barProgressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... alarms) {
			Alarm alarm = (Alarm) alarms[0];
			ok = bvuConnector.updateAlarm(alarm);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			barProgressDialog.dismiss();

			if (ok) {
				Intent intent = new Intent(getApplicationContext(),
						RemoveAddAlarmActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "Alarm was saved",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "Alarm update failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow as the other tasks; it removes every alarm in the given list through one connector
	 * call.
	 */
	class RemoveAlarmsTask extends AsyncTask<Object, Void, Object> {
		boolean ok = true;

		ProgressDialog barProgressDialog;
		String typeStatus;

		@Override
		protected void onPreExecute() {
			barProgressDialog = ProgressDialog.show(AddAlarmActivity.this,
					"Deleting alarm ...",
					"Deleting alarm ...", true);
			barProgressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Unchecked cast: the delete button always passes a List<Alarm> holding one alarm.
			List<Alarm> alarms = (List<Alarm>) params[0];
			ok = bvuConnector.removeAlarms(alarms);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			barProgressDialog.dismiss();

			if (ok) {
				Intent intent = new Intent(getApplicationContext(),
						RemoveAddAlarmActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "Alarm was deleted",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "Alarm removal failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
        
        /**
         * Array adapter for the station spinner. It keeps its own reference to the array to serve
         * the count and items, and it uses each item's position as its id.
         */
        public class StationSpinAdapter extends ArrayAdapter<Station>
{
    private Station[] stations;
    public StationSpinAdapter(Context context, int textViewResourceId, Station[] stations) 
    {
        super(context, textViewResourceId, stations);
        this.stations=stations;
    }

    @Override
    public int getCount()
    { 
       return stations.length;
    }

    @Override
    public Station getItem(int position)
    {
       return stations[position];
    }

    @Override
    public long getItemId(int position)
    {
       return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent class inflates simple_spinner_item as a TextView. Its text is then replaced
        // with a fixed string for every position, so the station's own text is never shown.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText("Broumy");
        return view;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        // The dropdown rows get the same fixed label as the collapsed view.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText("Broumy");
        return view;
    }    
}
}
