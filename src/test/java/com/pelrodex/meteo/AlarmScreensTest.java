/*
 * Drives the alarm list and alarm editor activities under Robolectric against a test server.
 * Results are checked through a BVUConnector on the same preferences, so every assertion on stored
 * alarms reads what the server holds. setUp gives each test an empty database, a running server, a
 * station and the device token that the screens send, and tearDown stops the server. Screen work
 * that reaches the server runs asynchronously, so the tests wait on toasts or list sizes before
 * asserting.
 */
package com.pelrodex.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.db.model.Alarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
	/**
	 * Kept only to hand back to TestSupport.tearDown.
	 */
	private Object server;
	private BVUConnector connector;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		server = TestSupport.startServer(TestSupport.hourlyRows(2));
		MeteoActivity.createStation(new com.pelrodex.meteo.db.core.MetaDAOHolder(RuntimeEnvironment.getApplication()), 0, false, false);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MeteoActivity.MY_PREFERENCES,
				Context.MODE_PRIVATE);
		// commit rather than apply, so the token is written before any activity reads it.
		prefs.edit().putString(MeteoActivity.TOKEN, "device-1").commit();
		// The test's own client, on the same preferences and therefore the same server and token.
		connector = new BVUConnector(prefs);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown(server);
	}

	/**
	 * Builds a day-maximum temperature alarm above 30 for channel 1 of station 4217, owned by
	 * device-1.
	 */
	private Alarm alarm(String name) {
		Alarm a = new Alarm();
		a.setDeviceId("device-1");
		a.setName(name);
		a.setStationId(4217);
		a.setChannel("1");
		a.setType(Alarm.Type.TEMPERATURE.getId());
		a.setPeriod(Alarm.Period.DAY.getId());
		a.setValueType(Alarm.ValueType.MAX.getId());
		a.setFunction(Alarm.Functions.ABOVE.getId());
		a.setValue1(30f);
		a.setUnit(1);
		return a;
	}

	/**
	 * The list fills asynchronously, so this waits until the adapter exists and holds the expected
	 * number of rows, counting the trailing add row.
	 */
	private RemoveAddAlarmActivity openList(final int rows) throws Exception {
		final RemoveAddAlarmActivity list = Robolectric.buildActivity(RemoveAddAlarmActivity.class).setup().get();
		TestSupport.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
		return list;
	}

	private static String rowText(ListView lv, int position, int id) {
		// Builds the row fresh from the adapter with no view to reuse, so the text is what the
		// adapter binds for that position.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void alarmListShowsTheDevicesAlarmsAndRemovesOneAfterConfirmation() throws Exception {
		connector.addAlarm(alarm("Heat"));
		Alarm other = alarm("Not mine");
		// Owned by another device, so the list must not show it; openList(2) checks this, since
		// two rows mean one alarm plus the add row.
		other.setDeviceId("device-2");
		connector.addAlarm(other);

		RemoveAddAlarmActivity list = openList(2);
		ListView lv = list.getListView();
		assertEquals("Heat", rowText(lv, 0, R.id.addAlarmName));
		// Compared whole, so any change to the format of the details text must also change this
		// string.
		assertEquals("Broumy 1 T D MAX A30.0", rowText(lv, 0, R.id.addAlarmDetails));
		assertEquals("Add Alarm", rowText(lv, 1, R.id.addAlarmAdd));

		// A long press on an alarm row asks for confirmation before anything is deleted.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getListAdapter().getCount() == 1);
		assertEquals("Alarm was deleted", ShadowToast.getTextOfLatestToast());
		// Confirms that the delete reached the server and not just the list.
		assertTrue(connector.getAlarms("device-1").isEmpty());

		// Row 0 is now the add row; tapping it opens the editor with no extras, which means a new
		// alarm.
		lv.performItemClick(null, 0, 0);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddAlarmActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getExtras() == null);
	}

	@Test
	public void addChangeAndDeleteAnAlarm() throws Exception {
		final AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		// A new alarm shows Add and hides Save; editing an alarm shows Save, as checked further
		// down.
		assertEquals(View.VISIBLE, add.findViewById(R.id.buttonAddAlarm).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.buttonSaveAlarm).getVisibility());
		((EditText) add.findViewById(R.id.nameAlarm)).setText("Wet");
		((Spinner) add.findViewById(R.id.typeAlarmCombo)).setSelection(7);
		((Spinner) add.findViewById(R.id.periodAlarmCombo)).setSelection(1);
		// The condition is already true, so only the waiting inside waitFor matters here: it lets
		// the earlier selections' work run before the value type is set.
		TestSupport.waitFor(() -> true);
		((Spinner) add.findViewById(R.id.valueTypeAlarmCombo)).setSelection(2);
		EditText value = (EditText) add.findViewById(R.id.valueAlarm);
		// Robolectric keeps the activity's focus itself: the user has typed into the value field.
		shadowOf(add).setCurrentFocus(value);
		// An empty value and a lone minus sign must both be refused with a toast, and nothing may
		// reach the server.
		value.setText("");
		add.findViewById(R.id.buttonAddAlarm).performClick();
		assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
		value.setText("-");
		add.findViewById(R.id.buttonAddAlarm).performClick();
		assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
		assertTrue(connector.getAlarms("device-1").isEmpty());

		value.setText("80");
		add.findViewById(R.id.buttonAddAlarm).performClick();
		// Adding is asynchronous, and the toast marks that the server call has finished.
		TestSupport.waitFor(() -> "Alarm was added".equals(ShadowToast.getTextOfLatestToast()));
		List<Alarm> alarms = connector.getAlarms("device-1");
		assertEquals(1, alarms.size());
		Alarm stored = alarms.get(0);
		assertEquals("Wet", stored.getName());
		assertEquals(Alarm.Type.HUMIDITY.getId(), stored.getType());
		assertEquals(Alarm.Period.HOUR.getId(), stored.getPeriod());
		assertEquals(Alarm.ValueType.AVG.getId(), stored.getValueType());
		assertEquals(80f, stored.getValue1(), 0f);
		// After a successful add, the editor goes back to the alarm list.
		assertEquals(RemoveAddAlarmActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		// Editing starts from the stored alarm passed as the alarm extra, so the spinners and
		// fields must be filled from it.
		Intent change = new Intent(RuntimeEnvironment.getApplication(), AddAlarmActivity.class).putExtra("alarm", stored);
		AddAlarmActivity edit = Robolectric.buildActivity(AddAlarmActivity.class, change).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.buttonSaveAlarm).getVisibility());
		assertEquals("Wet", ((EditText) edit.findViewById(R.id.nameAlarm)).getText().toString());
		assertEquals("1 Hour", ((Spinner) edit.findViewById(R.id.periodAlarmCombo)).getSelectedItem());
		assertEquals("Avg", ((Spinner) edit.findViewById(R.id.valueTypeAlarmCombo)).getSelectedItem());
		((EditText) edit.findViewById(R.id.valueAlarm)).setText("85");
		edit.findViewById(R.id.buttonSaveAlarm).performClick();
		TestSupport.waitFor(() -> "Alarm was saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(85f, connector.getAlarms("device-1").get(0).getValue1(), 0f);

		// Delete on the editor works without the list's confirmation step.
		edit.findViewById(R.id.buttonDeleteAlarm).performClick();
		TestSupport.waitFor(() -> "Alarm was deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(connector.getAlarms("device-1").isEmpty());
	}

	@Test
	public void anIntervalAlarmKeepsTheUnitChosenBesideItsValues() throws Exception {
		final AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		((Spinner) add.findViewById(R.id.functionAlarmCombo)).setSelection(2);
		TestSupport.waitFor(() -> true);
		assertEquals(View.VISIBLE, add.findViewById(R.id.valueFromToAlarmLayout).getVisibility());
		((Spinner) add.findViewById(R.id.unitVal2AlarmCombo)).setSelection(1);
		EditText from = (EditText) add.findViewById(R.id.valueFromAlarm);
		shadowOf(add).setCurrentFocus(from);
		// A negative lower bound must be accepted.
		from.setText("-5");
		((EditText) add.findViewById(R.id.valueToAlarm)).setText("5");
		add.findViewById(R.id.buttonAddAlarm).performClick();
		TestSupport.waitFor(() -> "Alarm was added".equals(ShadowToast.getTextOfLatestToast()));
		Alarm stored = connector.getAlarms("device-1").get(0);
		assertEquals(Alarm.Functions.FROM_INTERVAL.getId(), stored.getFunction());
		assertEquals("°F", stored.getUnitName());
	}
}
