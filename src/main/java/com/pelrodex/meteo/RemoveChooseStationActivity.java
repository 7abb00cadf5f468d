/*
 * Shows a title-less list of four fixed actions. Each of the first three rows shows a toast, calls
 * MeteoActivity.createStation with a different second argument (0, 1 or 10), and then opens
 * MeteoActivity; the fourth row opens SettingsActivity. The click handler passes on the
 * MetaDAOHolder created in onCreate. Row text comes from the adapter's getView, which picks a
 * label by position, so the order of the click branches and of the labels must stay in step with
 * the list.
 */
package com.pelrodex.meteo;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.db.core.MetaDAOHolder;

import java.util.ArrayList;
import java.util.List;

public class RemoveChooseStationActivity extends ListActivity {
	
	/**
	 * Name of the private preferences file handed to BVUConnector.
	 */
	private static final String preferencesName = "BVUPrefs";
	
	private BVUConnector bvuConnector;
	
	private SharedPreferences sharedpreferences;
	private MetaDAOHolder mdh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences and connector are set up before super.onCreate; only the MetaDAOHolder below
		// is used by the click handler.
		sharedpreferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		bvuConnector = new BVUConnector(sharedpreferences);
		
		super.onCreate(savedInstanceState);
		
		mdh = new MetaDAOHolder(getApplicationContext());
		
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_station);

		// The number of entries fixes the row count at four, so positions 0 to 3 are the only ones
		// the click handler and getView ever see.
		List<String> values = new ArrayList<String>();
		
		values.add("Load last 5 days");
		values.add("Load last year");
		values.add("Load complete history");
		values.add("Settings");
		
		ArrayAdapter<String> adapter = new AddStationArrayAdapter<String>(this, values);
		
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// Positions follow the order in which labels were added to values: 0 is the first
				// label, 3 is Settings.
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "Reloading history, be patient!", Toast.LENGTH_SHORT).show();
					
					// Only the second argument differs between the three load rows (0 here, 1 and
					// 10 below); the other two arguments stay false and true.
					MeteoActivity.createStation(mdh, 0, false, true);
					
					startActivity(new Intent(getApplicationContext(), MeteoActivity.class));	
				} else if (position == 1) {
					Toast.makeText(getApplicationContext(), "Reloading history, be patient!", Toast.LENGTH_SHORT).show();
					
					MeteoActivity.createStation(mdh, 1, false, true);
					
					startActivity(new Intent(getApplicationContext(), MeteoActivity.class));	
				} else if (position == 2) {
					Toast.makeText(getApplicationContext(), "Reloading history, be patient!", Toast.LENGTH_SHORT).show();
					
					MeteoActivity.createStation(mdh, 10, false, true);
					
					startActivity(new Intent(getApplicationContext(), MeteoActivity.class));	
				} else if (position == 3) {
					startActivity(new Intent(getApplicationContext(), SettingsActivity.class));	
				}
			}
		});		
	}
	
	/**
	 * Takes the values list for the row count, but getView writes the label text itself, chosen by
	 * position.
	 */
	private class AddStationArrayAdapter<T> extends ArrayAdapter<T> {
		private final Context context;
		private final List<T> values;
		
		public AddStationArrayAdapter(Context context, List<T> values) {
			super(context, R.layout.station_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated from R.layout.settings on every call; convertView is ignored.
			View rowView = inflater.inflate(R.layout.settings, parent, false);
			
			TextView textAddStationLbl = (TextView) rowView.findViewById(R.id.settingsLbl);
			
			// These texts repeat the strings from onCreate, so any change to one list must be made
			// to the other as well.
			if (position == 0) {
				textAddStationLbl.setText("Load last 5 days");
			} else if (position == 1) {
				textAddStationLbl.setText("Load last year");
			} else if (position == 2) {
				textAddStationLbl.setText("Load complete history");
			} else if (position == 3) {
				textAddStationLbl.setText("Settings");
			}
			
			return rowView;
		}
	}
}
