/*
 * Lists the user's alarms from the server with a trailing "Add Alarm" row, and lets the user open,
 * create or remove them. Each onStart runs LoadAlarmsTask with the stored "token". On success it
 * sets the adapter and click handlers; on a ConnectionException it shows a toast and opens
 * MeteoActivity. A tap opens AddAlarmActivity, with the tapped alarm as the "alarm" extra or with
 * no extra for the add row. A long tap on an alarm asks for confirmation and runs
 * RemoveAlarmsTask, which reports the outcome and starts LoadAlarmsTask again, so the list is
 * rebuilt from the server.
 */
package com.pelrodex.meteo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.connector.ConnectionException;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.core.TransactionCallbackMetadata;
import com.pelrodex.meteo.db.core.TransactionStatus;
import com.pelrodex.meteo.db.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class RemoveAddAlarmActivity extends ListActivity {

    /**
     * Created in onCreate and shared by both tasks, which call it from their background threads.
     */
    private BVUConnector bvuConnector;
    /**
     * Used by the adapter and for the transaction around a removal.
     */
    private MetaDAOHolder mdh;
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedpreferences = getSharedPreferences("BVUPrefs", Context.MODE_PRIVATE);
        this.bvuConnector = new BVUConnector(this.sharedpreferences);

        mdh = new MetaDAOHolder(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_add_remove_alarm);
    }

    /**
     * Runs on every return to the foreground, so alarms changed in AddAlarmActivity show up after
     * coming back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String user = sharedpreferences.getString("token", null);
        new LoadAlarmsTask().execute(user);
    }

    /**
     * Rows holding an Alarm get the two-line alarm layout; any other item becomes the add row,
     * whatever its value.
     */
    private class AddAlarmArrayAdapter<T> extends ArrayAdapter<T> {
        private final Context context;
        private final List<T> values;

        public AddAlarmArrayAdapter(Context context, List<T> values) {
            super(context, R.layout.alarm_list_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (values.get(position) instanceof Alarm) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.alarm_list_item, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.addAlarmName);
                TextView textView2 = (TextView) rowView.findViewById(R.id.addAlarmDetails);

                Alarm alarm = (Alarm) values.get(position);
                textView.setText(alarm.getName());
                mdh.stationDAO.findById(4217L);

                // The details line has a fixed place label, then the channel and the short
                // descriptions of type, period, value type and function, separated by spaces. The
                // values follow the function text with no space between them, and a null value
                // adds nothing; for example, value1 5 with no value2 ends the line with the
                // function text directly followed by 5.
                StringBuilder sb = new StringBuilder();
                sb.append("Broumy");
                sb.append(" ");
                sb.append(alarm.getChannel());
                sb.append(" ");
                sb.append(Alarm.Type.getType(alarm.getType()).getShortDesc());
                sb.append(" ");
                Alarm.Period period = Alarm.Period.getPeriod(alarm.getPeriod());
                sb.append(period.getShortDesc());
                sb.append(" ");
                sb.append(Alarm.ValueType.getValueType(alarm.getValueType()).getShortDesc());
                sb.append(" ");
                sb.append(Alarm.Functions.getFunctions(alarm.getFunction()).getShortDesc());
                sb.append(alarm.getValue1() == null ? "" : alarm.getValue1());
                sb.append(alarm.getValue2() == null ? "" : alarm.getValue2());

                textView2.setText(sb.toString());
                return rowView;
            } else {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.alarm_list_add, parent, false);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.addAlarmIconPlus);
                TextView textView = (TextView) rowView.findViewById(R.id.addAlarmAdd);
                imageView.setImageResource(R.drawable.plus);
                textView.setText("Add Alarm");
                return rowView;
            }
        }
    }

    /**
     * Sends the removal of a list of alarms; params[0] must be a List of Alarm.
     */
    class RemoveAlarmsTask extends AsyncTask<Object, Void, Object> {

        ProgressDialog barProgressDialog;
        String typeStatus;
        boolean ok = true;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits for the server call to finish.
            barProgressDialog = ProgressDialog.show(RemoveAddAlarmActivity.this,
                    "Saving alarm ...", "Saving alarms ...", true);
            barProgressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            List<Alarm> alarms = (List<Alarm>) params[0];

            // removeAlarms reports success as a boolean, and a false result only changes the
            // toast.
            ok = bvuConnector.removeAlarms(alarms);


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            barProgressDialog.dismiss();
            if (ok) {
                Toast.makeText(getApplicationContext(), "Alarm was deleted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Alarm removal failed", Toast.LENGTH_SHORT).show();
            }

            // The reload runs after both success and failure, so the list shows the server's
            // state.
            String user = RemoveAddAlarmActivity.this.sharedpreferences.getString("token", null);
            new LoadAlarmsTask().execute(user);

        }
    }

    /**
     * Fetches the alarms for the token in params[0]. The result fields are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
     */
    class LoadAlarmsTask extends AsyncTask<Object, Void, Object> {

        ProgressDialog barProgressDialog;
        String typeStatus;
        boolean ok = true;
        List<Alarm> alarms;

        @Override
        protected void onPreExecute() {
            barProgressDialog = ProgressDialog.show(RemoveAddAlarmActivity.this,
                    "Downloading alarms ...", "Downloading alarms ...", true);
            barProgressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                alarms = bvuConnector.getAlarms((String) params[0]);
            } catch (ConnectionException e) {
                // Leaves alarms null; onPostExecute checks ok before touching it.
                ok = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            barProgressDialog.dismiss();
            if (!ok) {
                Toast.makeText(getApplicationContext(), "Downloading alarms failed.",
                        Toast.LENGTH_SHORT).show();
                // A failed download leaves this screen for MeteoActivity.
                startActivity(new Intent(getApplicationContext(), MeteoActivity.class));
            } else {
                List<Object> objs = new ArrayList<Object>();
                objs.addAll(alarms);
                // Marks the add row. Being last, it sits at position alarms.size(), and the
                // adapter only checks that it is not an Alarm.
                objs.add("2");

                // The raw adapter type accepts the mixed list of alarms and the marker string.
                setListAdapter(new AddAlarmArrayAdapter(RemoveAddAlarmActivity.this, objs));

                ListView lv = getListView();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Reads from the adapter, so alarms and the add row are told apart by type
                        // rather than by position.
                        Object o = getListAdapter().getItem(position);
                        if (o instanceof Alarm) {
                            Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
                            // Passing the Alarm as an extra requires it to be Serializable or
                            // Parcelable.
                            intent.putExtra("alarm", (Alarm) o);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getApplicationContext(), AddAlarmActivity.class));
                        }
                    }
                });

                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Positions at or past alarms.size() are the add row and get no dialog;
                        // returning true still consumes the long tap.
                        if (position < alarms.size()) {
                            final Alarm alarm = alarms.get(position);
                            new AlertDialog.Builder(RemoveAddAlarmActivity.this)
                                    .setTitle("Remove Alarm " + alarm.getName())
                                    .setInverseBackgroundForced(true)
                                    .setCancelable(true)
                                    .setMessage("Are you sure?")
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // The transaction only wraps building the list and
                                                    // starting the task; the removal itself runs
                                                    // afterwards on the task's thread, outside the
                                                    // transaction.
                                                    mdh.runInMetaTransaction(new TransactionCallbackMetadata<Object>() {
                                                        @Override
                                                        public Object doInTransaction(TransactionStatus tr) {
                                                            List<Alarm> alarms = new ArrayList<Alarm>();
                                                            alarms.add(alarm);
                                                            new RemoveAlarmsTask().execute(alarms);
                                                            return null;
                                                        }
                                                    });
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                        }
                        return true;
                    }
                });
            }
        }
    }
}
