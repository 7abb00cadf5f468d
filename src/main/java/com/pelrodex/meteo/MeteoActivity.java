/*
 * Runs the main screen of a weather app, which shows one station's latest readings in the top
 * panels and a chart pager and a statistics pager below them. It makes sure a station with id 4217
 * exists before it reads that station. onCreate stores a notification token, asks for location
 * permission, starts the location service, opens the database holder, and loads the station, its
 * primary channel, the views and the listeners. onStart then calls loadStationChanges and
 * redrawCahrts, but only once a token is stored. loadStationChanges starts a RefreshTask, which
 * downloads through DataLoader only when isRefreshNeeded agrees; when the task finishes,
 * refreshScreenAfterReload fills the panels, redraws the charts and updates the date button. Taps
 * change shared fields such as mainChartType, minMaxAvgType, channel and stationSwitched, and the
 * redraw and statistics code reads them later.
 */
package com.pelrodex.meteo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrodex.meteo.chart.ChartPager;
import com.pelrodex.meteo.chart.SelectedCtx;
import com.pelrodex.meteo.chart.StatisticsPager;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.core.TransactionCallbackMetadata;
import com.pelrodex.meteo.db.core.TransactionStatus;
import com.pelrodex.meteo.db.model.Channels;
import com.pelrodex.meteo.db.model.MainChartType;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.MinMaxAvgSumType;
import com.pelrodex.meteo.db.model.ValueType;
import com.pelrodex.meteo.util.DateFormatter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The main activity of the application. Everything regarding the display and data retrieval is in here
 *
 * Main entity of the application is the station, which currently has fixed id.
 */

public class MeteoActivity extends FragmentActivity implements TimeSelectedListener, DatePickerDialog.OnDateSetListener {

    //request code of the location permission request
    private static final int INITIAL_REQUEST=1337;

    //name of the preferences storing the token
    public static final String MY_PREFERENCES = "BVUPrefs";

    //registration service id and key of the stored token
    public static final int REG_SERVICE_ID = 10000;
    public static final String TOKEN = "token";

    //gui
    //temperature section
    private TextView tempNumber;
    private TextView personTempNumber;
    private TextView tempNumberSelected;
    private TextView personTempNumberSelected;
    private ImageView personTempImage;
    private LinearLayout temperatureLayout;

    //humidity section
    private LinearLayout humidityLayout;
    private TextView humidityNumber;
    private TextView humidityNumberSelected;

    //pressure section
    private LinearLayout pressureLayout;
    private TextView preasureNumber;
    private TextView preasureNumberSelected;

    //uv section
    private LinearLayout uvLayout;
    private TextView uvNumber;
    private TextView uvNumberSelected;

    //wind section
    private LinearLayout windLayout;
    private TextView windNumber;
    private TextView windNumberSelected;
    private TextView gustNumber;
    private TextView gustNumberSelected;

    //rain section
    private LinearLayout rainLayout;
    private TextView rainNumber;
    /**
     * Besides labelling the current rain value, its text is the base for the selected-rain unit
     * label built in updateRainInfo, which cuts off its last character.
     */
    private TextView rainUnit;
    private TextView rainNumberSelected;
    private TextView rainUnitSelected;
    /**
     * The five drop icons that updateDrops fills, one each when the value is above 0, 5, 10, 20
     * and 40.
     */
    private ImageView drop1;
    private ImageView drop2;
    private ImageView drop3;
    private ImageView drop4;
    private ImageView drop5;

    //pager section
    private ChartPager chartPager;
    /**
     * Holds statisticsPager; ShakeListener shows either this container or chartPager, swapping
     * their visibility.
     */
    private LinearLayout statistics;
    private StatisticsPager statisticsPager;
    private Button todayButton;
    private Button stationButton;
    private Button channelButton;
    private Button alarmButton;
    private Button timesButton;
    private Button refreshButton;
    private Button maxButton;
    private Button avgButton;
    private Button minButton;

    //time variable
    private long lastDraw;

    //data for which the GUI is updated
    private ProgressDialog barProgressDialog;
    /**
     * Formats every number shown in the panels, and hideTimeDetails parses the rain text back with
     * it, so formatting and parsing must keep the same settings.
     */
    private DecimalFormat df = new DecimalFormat();
    private DateFormatter dateFormatter;
    /**
     * Statistic chosen with the min/avg/max buttons, which redrawCahrts hands to statisticsPager;
     * ShakeListener may set the pager to MAX or SUM without changing this field.
     */
    private MinMaxAvgSumType minMaxAvgType;
    /**
     * Quantity of the main chart; ShakeListener compares the tapped panel against it to decide
     * between switching type and toggling between chart and statistics.
     */
    private MainChartType mainChartType;
    private Measure.Quantity quantity;
    /**
     * Set when the primary channel changes; refreshScreenAfterReload reads it to force a chart
     * redraw and then clears it.
     */
    private boolean stationSwitched;
    /**
     * Created on the main thread in onCreate; RefreshTask posts its progress through it, so the
     * dialog is only updated on that thread.
     */
    private  Handler updateBarHandler;
    /**
     * Database holder created in onCreate and used by all main-thread reads; RefreshTask opens its
     * own holder for the download.
     */
    private MetaDAOHolder mdh;
    /**
     * Cached station row that loadStationChanges reloads; several methods read a fresh copy for
     * loadedTo and forecastTo but still take startTime from this cached one.
     */
    private Station station;
    /**
     * Id of the channel whose measures and charts are shown, taken from the station's primary
     * channel.
     */
    private String channel;
    /**
     * One-shot flag that the refresh button sets and isRefreshNeeded consumes, so a download
     * happens even inside the 20-minute window.
     */
    private boolean refreshPressed;
    /**
     * Private preferences holding the token under TOKEN; the same object is handed to DataLoader.
     */
    private SharedPreferences sharedpreferences;

    public boolean scheduled;
    private ScheduledExecutorService scheduler;

    //construct the screen and fill some essential data
    public MeteoActivity(){
        // One fraction digit and no grouping, so 1234.56 shows as "1234.6" and can be parsed back
        // by hideTimeDetails; the decimal separator follows the default locale.
        df.setMaximumFractionDigits(1);
        df.setGroupingUsed(false);

        // Starting state: averages in the statistics and temperature in both the main chart and
        // the statistics quantity.
        minMaxAvgType = MinMaxAvgSumType.AVG;
        mainChartType = MainChartType.TEMPERATURE;
        quantity = Measure.TEMPERATURE;
    }

    //when there is no station in the database yet, fill it with the first station
    //TODO: disable after finishing stations
    public static synchronized void createStation(final MetaDAOHolder mdh, int stationChoice, boolean morethan3h, boolean clean){
        //clear the database when starting from very beginning
        if(clean){//ez hogy kell? nem lehet akkor ha uj tokent kap? vagy amikor nem implementaljuk?
            // With clean set, every measure table at each aggregation level is emptied, along with
            // the channel, forecast and station tables, before the existence check below.
            mdh.regularMeasureDAO.deleteAll();
            mdh.avg2HourMeasureDAO.deleteAll();
            mdh.avg4HourMeasureDAO.deleteAll();
            mdh.avg8HourMeasureDAO.deleteAll();
            mdh.avgDayMeasureDAO.deleteAll();
            mdh.avgWeekMeasureDAO.deleteAll();
            mdh.avgMonthMeasureDAO.deleteAll();
            mdh.avgYearMeasureDAO.deleteAll();
            mdh.channelsDAO.deleteAll();
            mdh.forecastDAO.deleteAll();
            mdh.stationDAO.deleteAll();
        }

        // The station is built only when id 4217 is not found, so later calls without clean leave
        // the stored station and its times as they are.
        if(mdh.stationDAO.findById(4217L) == null){
            long startTime;

            // Start time by choice: 0 means 5 days back (5 × 86400000 ms = 432000000 ms), 1 means
            // 365 days back, and any other value uses the fixed timestamp below.
            if (stationChoice == 0) {
                startTime = System.currentTimeMillis() - 5 * 86400000L;
            } else {
                if (stationChoice == 1) {
                    startTime = System.currentTimeMillis() - 365 * 86400000L;
                } else {
                    startTime = 1448727161690L;
                }
            }
            //here don't know what time to put so just put now-
            //we should put time to the last successful refresh

            String [] channels = new String[]{"1"};
            // With morethan3h, temperature and humidity list channels 1 to 4; every other quantity
            // always lists only channel 1.
            if(morethan3h){
                channels = new String[]{"1","2","3","4"};
            }

            // All four time fields start at startTime, so right after creation loadedTo −
            // startTime is 0 and the 84-hour test in refreshScreenAfterReload is false.
            Station station = new Station();
            station.setId(4217L);
            station.setStartTime(startTime);
            station.setLoadedTo(startTime);
            station.setForecastTo(startTime);
            station.setLastRefresh(startTime);
            station.setGps(0L);
            station.setCounter(6L);

            // Channel 1 is primary; the same channels array backs both the humidity and the
            // temperature lists.
            final Channels channels1 = new Channels();
            channels1.setHumidity(Arrays.asList(channels));
            channels1.setId(1L);
            channels1.setPressure(Arrays.asList(new String[]{"1"}));
            channels1.setPrimary("1");
            channels1.setRain(Arrays.asList(new String[]{"1"}));
            channels1.setStationId(4217L);
            channels1.setTemperature(Arrays.asList(channels));
            channels1.setUv(Arrays.asList(new String[]{"1"}));
            channels1.setWind(Arrays.asList(new String[]{"1"}));
            final Station finalStation = station;
            // The station row and its channel row are inserted inside one callback passed to
            // runInMetaTransaction, station first, because the channel insert receives the
            // station.
            mdh.runInMetaTransaction(new TransactionCallbackMetadata<Object>() {
                @Override
                public Object doInTransaction(TransactionStatus status ) {

                    mdh.stationDAO.insert(finalStation);
                    mdh.channelsDAO.insert(finalStation, channels1);

                    return null;
                }
            });
        }
    }

    //when paused, dismiss the progress dialog
    @Override
    protected void onPause() {
        super.onPause();

        // A dialog still showing when the activity leaves the foreground is closed here; the
        // isShowing checks elsewhere keep a later onPostExecute or onDestroy from dismissing it
        // again.
        if(barProgressDialog != null && barProgressDialog.isShowing()) {
            barProgressDialog.dismiss();
        }
    }

    //when on create, create the layout, prepare authentication token, prepare handlers, prepare date
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedpreferences = getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        // Reads any token stored by an earlier run; null means none has been saved yet.
        String token = sharedpreferences.getString(TOKEN, null);

        //generate new notification token
        if(token == null){
            // Firebase is initialised only when a token is needed; the installation token arrives
            // asynchronously, and the listener saves it with commit, which writes synchronously.
            FirebaseApp.initializeApp(this);
            FirebaseInstallations.getInstance().getToken(false).addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {
                @Override
                public void onSuccess(InstallationTokenResult result) {
                    String newToken = result.getToken();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(TOKEN,newToken);
                    editor.commit();
                }
            });

            // wait this to end ( but no more than half a second - TODO better solution should be still found)
            try {
                // The main thread pauses 500 ms to give the listener time to save the token; if
                // the token is still missing at onStart, loading is skipped until a later start.
                Thread.sleep(500);                 //1000 milliseconds is one second.
            } catch (InterruptedException ex) {
            }
        }

        //request gps for future use
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {

            // Both location permissions are requested together under INITIAL_REQUEST when either
            // one is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION },
                    INITIAL_REQUEST);
        }
        // The location service is started whether or not the permissions above are granted.
        startService(new Intent(this, LocationService.class));

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, which RefreshTask relies on for progress updates.
        updateBarHandler = new Handler();

        //prepare db
        mdh = new MetaDAOHolder(getApplicationContext());
        // Makes sure the station exists, using a 5-day start, one channel and no clearing, before
        // findById below would otherwise find nothing on first launch.
        createStation(mdh, 0 ,false ,false);

        //load station and channel
        station = mdh.stationDAO.findById(4217L);
        // The shown channel starts as the station's primary channel.
        channel = mdh.channelsDAO.load(station).getPrimary();

        // The layout must be set before loadReferences, because findViewById looks views up in it.
        setContentView(R.layout.activity_meteo);

        //get references from the layout
        loadReferences();
        //set the listeners and onclicks
        setListeners(chartPager);

        // Dates on the range button follow the system date format setting.
        dateFormatter = new DateFormatter(Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT));
    }

    //on start, start executing, mostly show something, check the token, load station changes, draw charts
    @Override
    protected void onStart(){
        super.onStart();

        // Loading starts only once a token exists; on first launch this depends on the token
        // having been saved during the pause in onCreate.
        String token = sharedpreferences.getString(TOKEN, null);
        if(token != null) {
            //show something while downloading
            loadStationChanges();
            // Draws the charts from data already stored while the download started above runs; the
            // task's completion redraws them again.
            redrawCahrts();
        }
    }

    //on resume
    @Override
    protected void onResume() {
        super.onResume();
    }

    //on destroy, dismiss the progress dialog
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Same dismissal as in onPause, in case the dialog was shown again after the pause.
        if(barProgressDialog != null && barProgressDialog.isShowing()) {
            barProgressDialog.dismiss();
        }
    }

    //when new refresh is completed, update the screen
    private void refreshScreenAfterReload() {
        // Takes the latest measure for this station and channel within a 21-minute window (21 ×
        // 60000 = 1260000 ms); when there is none, every panel shows " - ".
        Measure measure = mdh.regularMeasureDAO.findLastFresh(this.station, this.channel, 21 * 60000L);
        if(measure != null) {

            //TODO pay attention on null values in DAO
            this.tempNumber.setText(measure.getTemperatureL(this.mdh.getSettings()) != null ? this.df.format(measure.getTemperatureL(this.mdh.getSettings())) : " - ");
            // Each value is read in the units of the current settings and formatted with df; a
            // null value shows " - ".
            this.personTempNumber.setText(measure.getFeelTemperatureL(this.mdh.getSettings()) == null?" - ":this.df.format(measure.getFeelTemperatureL(this.mdh.getSettings())));
            this.rainNumber.setText(measure.getRainFallL(this.mdh.getSettings()) != null ? this.df.format(measure.getRainFallL(this.mdh.getSettings())) : " - ");
            this.windNumber.setText(measure.getWindSpeedL(this.mdh.getSettings()) != null ? this.df.format(measure.getWindSpeedL(this.mdh.getSettings())) : " - ");
            this.gustNumber.setText(measure.getWindGustL(this.mdh.getSettings()) != null ? this.df.format(measure.getWindGustL(this.mdh.getSettings())) : " - ");
            this.uvNumber.setText(measure.getUvL(this.mdh.getSettings()) != null ? this.df.format(measure.getUvL(this.mdh.getSettings())) : " - ");
            // The pressure panel joins two values with " / ", each replaced by " - " when null,
            // for example "1013.2 / 1020.5".
            this.preasureNumber.setText(new StringBuilder()
                    .append(measure.getPressureL(this.mdh.getSettings()) != null ? this.df.format(measure.getPressureL(this.mdh.getSettings())) : " - ")
                    .append(" / ")
                    .append(measure.getSeePressureL(this.mdh.getSettings()) == null ? " - " :this.df.format(measure.getSeePressureL(this.mdh.getSettings())))
                    .toString());
            this.humidityNumber.setText(measure.getHumidityL(this.mdh.getSettings()) != null ? this.df.format(measure.getHumidityL(this.mdh.getSettings())) : " - ");
            // Rainfall sets the drop icons in normal colours; a null rainfall counts as 0 and
            // leaves every drop empty.
            this.updateDrops(measure.getRainFallL(this.mdh.getSettings()) != null ? measure.getRainFallL(this.mdh.getSettings()).floatValue() : 0.0F, true);
        } else {
            // With no recent measure, every panel gets the placeholder and all drops are cleared.
            this.tempNumber.setText(" - ");
            this.personTempNumber.setText(" - ");
            this.rainNumber.setText(" - ");
            this.windNumber.setText(" - ");
            this.gustNumber.setText(" - ");
            this.uvNumber.setText(" - ");
            this.preasureNumber.setText(" - / - ");
            this.humidityNumber.setText(" - ");
            updateDrops(0.0F, true);
        }

        // Fresh station row so that loadedTo reflects the download; startTime still comes from the
        // cached field.
        Station station = this.mdh.stationDAO.findById(this.station.getId());
        // The else branch runs when the pager has no range and more than 84 hours (302400000 ms)
        // are loaded, when the pager's range does not cover startTime through loadedTo, or when
        // the channel was switched.
        if (!(this.chartPager.getFrom() == null && station.getLoadedTo() - this.station.getStartTime() > 302400000L) && (this.chartPager.getFrom() == null || this.station.getStartTime() >= this.chartPager.getFrom() && station.getLoadedTo() <= this.chartPager.getTo()) && !stationSwitched) {

        } else {
            this.redrawCahrts();

            this.stationSwitched = false;
        }

        // After the conditional redraw above, the charts are redrawn and stationSwitched cleared
        // on every reload.
        this.redrawCahrts();

        this.stationSwitched = false;

        // The date button and lastDraw follow the reload, with lastDraw taken from the cached
        // station.
        this.updateDatesInfo();
        this.lastDraw = this.station.getLastRefresh();
    }

    //draw charts with values
    private void redrawCahrts() {
        // Fresh copy used only for the loadedTo and forecastTo bounds below.
        Station station = this.mdh.stationDAO.findById(this.station.getId());
        if (this.chartPager != null && this.station != null) {
            // Forecast data extends the chart only on channel "1" and only when the forecast
            // setting is not NONE.
            boolean loadForec = ("1".equals(this.channel) && this.mdh.getSettings().getForecast() != com.pelrodex.meteo.db.model.Settings.Forecast.NONE.getId());
            if (this.chartPager.getFrom() == null) {
                // On the first draw the pager gets an 84-hour window (302400000 ms / 3600000 =
                // 84).
                this.chartPager.setInterval(302400000L);
            }

            this.chartPager.setStation(this.station, this.mdh.getSettings(), this.getApplicationContext());
            this.chartPager.setActiveChannel(this.channel);
            // The range runs from the cached station's startTime to the end of the loaded data or
            // of the forecast; for example, loadedTo 1000 and forecastTo 5000 give 5000 with the
            // forecast and 1000 without it.
            this.chartPager.setFrom(this.station.getStartTime());
            this.chartPager.setTo(Math.max(station.getLoadedTo(), loadForec ? station.getForecastTo() : station.getLoadedTo()));
            this.chartPager.setType(this.mainChartType);
            // Both pagers are told their data changed after their settings are in place, so their
            // pages are rebuilt with the new station, channel and type.
            this.chartPager.getAdapter().notifyDataSetChanged();
            this.statisticsPager.setStation(this.station, this.mdh.getSettings(), this.getApplicationContext(), this.quantity, this.channel, this.minMaxAvgType);
            this.statisticsPager.getAdapter().notifyDataSetChanged();
            // After every redraw the chart pager moves back to today.
            this.chartPager.setToToday();
        }

    }

    private void refresh() {
        // Each call starts a new task; AsyncTask.execute runs tasks one after another, so
        // overlapping refreshes queue rather than run at the same time.
        new RefreshTask().execute();
    }

    /**
     * Called from RefreshTask.doInBackground, so it runs off the main thread and reads station and
     * refreshPressed from there.
     */
    public boolean isRefreshNeeded() {
        // True when the last refresh is more than 20 minutes old (1200000 ms); for example, 25
        // minutes ago gives 1500000 > 1200000.
        if (System.currentTimeMillis() - this.station.getLastRefresh() > 1200000L) {
            return true;
        } else {
            // Inside the 20-minute window, only a pending refresh-button press forces a download,
            // and reading the flag clears it.
            if (this.refreshPressed) {
                this.refreshPressed = false;
                return true;
            }

            return false;
        }
    }

    //when new refresh is completed, check if station was changed, set units and refresh screenGUI
    private void loadStationChanges() {
        // If the stored primary channel differs from the one shown, the new channel is taken and
        // stationSwitched tells the next reload to redraw.
        final String newChannel = this.mdh.channelsDAO.load(this.station).getPrimary();
        if (!newChannel.equals(this.channel)) {
            this.channel = newChannel;
            this.stationSwitched = true;
        }

        // Reloads the cached station so its times match the database before the units are set and
        // the refresh runs.
        this.station = this.mdh.stationDAO.findById(this.station.getId());

        // Unit labels are set before the refresh, because updateRainInfo later builds its text
        // from the rain unit label.
        setUnits();
        this.refresh();
    }

    //get all the references from GUI
    private void loadReferences() {
        // The UV section uses the cloud ids, gust uses the windBlow ids, and the views must exist
        // before setListeners runs.
        temperatureLayout = (LinearLayout) findViewById(R.id.tempLayout);
        humidityLayout = (LinearLayout) findViewById(R.id.humidLayout);
        pressureLayout = (LinearLayout) findViewById(R.id.pressLayout);
        uvLayout = (LinearLayout) findViewById(R.id.cloudLayout);
        windLayout = (LinearLayout) findViewById(R.id.windLayout);
        rainLayout = (LinearLayout) findViewById(R.id.rainLayout);

        stationButton = (Button)this.findViewById(R.id.buttonStation);
        channelButton = (Button)this.findViewById(R.id.buttonChannel);
        alarmButton = (Button)this.findViewById(R.id.buttonAlarm);
        todayButton = (Button) this.findViewById(R.id.timeTodayButton);
        minButton = (Button) this.findViewById(R.id.buttonMin);
        avgButton = (Button) this.findViewById(R.id.buttonAvg);
        maxButton = (Button) this.findViewById(R.id.buttonMax);
        statisticsPager = (StatisticsPager) this.findViewById(R.id.statisticsPager);
        statistics = (LinearLayout) this.findViewById(R.id.statistics);
        chartPager = (ChartPager)findViewById(R.id.chartPager);
        tempNumber = (TextView) findViewById(R.id.tempNumber);
        personTempNumber = (TextView) findViewById(R.id.personTempNumber);
        tempNumberSelected = (TextView) findViewById(R.id.tempNumberSelected);
        personTempNumberSelected = (TextView) findViewById(R.id.personTempNumberSelected);
        personTempImage = (ImageView) findViewById(R.id.personTempImage);
        rainNumber = (TextView) findViewById(R.id.rainNumber);
        rainNumberSelected = (TextView) findViewById(R.id.rainNumberSelected);
        rainUnit = (TextView) findViewById(R.id.rainUnit);
        rainUnitSelected = (TextView) findViewById(R.id.rainUnitSelected);
        windNumber = (TextView) findViewById(R.id.windNumber);
        windNumberSelected = (TextView) findViewById(R.id.windNumberSelected);
        gustNumber = (TextView) findViewById(R.id.windBlowNumber);
        gustNumberSelected = (TextView) findViewById(R.id.windBlowNumberSelected);
        uvNumber = (TextView) findViewById(R.id.cloudNumber);
        uvNumberSelected = (TextView) findViewById(R.id.cloudNumberSelected);
        preasureNumber = (TextView) findViewById(R.id.pressNumber);
        preasureNumberSelected = (TextView) findViewById(R.id.pressNumberSelected);
        humidityNumber = (TextView) findViewById(R.id.humidNumber);
        humidityNumberSelected = (TextView) findViewById(R.id.humidNumberSelected);
        timesButton = (Button) findViewById(R.id.timeIntervalButton);
        refreshButton =(Button) findViewById(R.id.refreshButton);
        drop1 = (ImageView) findViewById(R.id.drop1Image);
        drop2 = (ImageView) findViewById(R.id.drop2Image);
        drop3 = (ImageView) findViewById(R.id.drop3Image);
        drop4 = (ImageView) findViewById(R.id.drop4Image);
        drop5 = (ImageView) findViewById(R.id.drop5Image);
    }

    //set date for new chart
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month from the picker is zero-based, as Calendar expects. Milliseconds are not
        // cleared and keep the current value.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        // The chart pager rejects a day it cannot show, and a short toast reports it.
        if (!this.chartPager.setToDay(date.getTime())) {
            Toast.makeText(this.getApplicationContext(), "Invalid date", Toast.LENGTH_SHORT).show();
        }

    }

    //TODO: could be also done with resourceBundle
    public static String getChannelName(String id){
        // Maps channel ids "1" to "4" to button labels and any other id to "?";
        // ChannelClickLitener matches channels by these labels, so the labels must stay distinct.
        return id.equals("1")?"Outside":id.equals("2")?"Inside":id.equals("3")?"Attic":id.equals("4")?"Greenhouse":"?";
    }

    //the dispatcher of each layout, all the layout regarding chart listen in the same class
    private void setListeners(ChartPager chartPager) {
        // Chart time selection is reported to this activity.
        chartPager.setTimeSelectedListener(this);

        // Each panel gets its own chart type and quantity (wind uses WIND_SPEED) and the value
        // minMaxAvgType has right now, which is AVG at this point.
        temperatureLayout.setOnClickListener(new ShakeListener(temperatureLayout, MainChartType.TEMPERATURE, Measure.TEMPERATURE, minMaxAvgType));
        humidityLayout.setOnClickListener(new ShakeListener(humidityLayout, MainChartType.HUMIDITY, Measure.HUMIDITY, minMaxAvgType));
        pressureLayout.setOnClickListener(new ShakeListener(pressureLayout, MainChartType.PRESSURE, Measure.PRESSURE, minMaxAvgType));
        uvLayout.setOnClickListener(new ShakeListener(uvLayout, MainChartType.UV, Measure.UV, minMaxAvgType));
        windLayout.setOnClickListener(new ShakeListener(windLayout, MainChartType.WIND, Measure.WIND_SPEED, minMaxAvgType));
        rainLayout.setOnClickListener(new ShakeListener(rainLayout, MainChartType.RAIN, Measure.RAIN, minMaxAvgType));

        // Station and alarm open other activities, channel cycles the primary channel, today and
        // date move the chart, refresh forces a download, and min/avg/max choose the statistic.
        stationButton.setOnClickListener(new StationClickLitener());
        channelButton.setOnClickListener(new ChannelClickLitener());
        alarmButton.setOnClickListener(new AllertClickLitener());
        todayButton.setOnClickListener(new TodayClickLitener());
        timesButton.setOnClickListener(new DateClickLitener());
        refreshButton.setOnClickListener(new RefreshLitener());
        minButton.setOnClickListener(new MinClickLitener());
        maxButton.setOnClickListener(new MaxClickLitener());
        avgButton.setOnClickListener(new AvgClickLitener());

    }

    //when new measurement is selected, show it temporally
    public void showMeasureDetails(SelectedCtx selectedCtx, float rain, long rainInterval) {
        // The current-value views are hidden so that the selected-value views can take their place
        // until hideTimeDetails reverses this.
        this.tempNumber.setVisibility(View.GONE);
        this.personTempNumber.setVisibility(View.GONE);
        this.personTempImage.setVisibility(View.GONE);
        this.windNumber.setVisibility(View.GONE);
        this.gustNumber.setVisibility(View.GONE);
        this.uvNumber.setVisibility(View.GONE);
        this.preasureNumber.setVisibility(View.GONE);
        this.humidityNumber.setVisibility(View.GONE);
        this.rainNumber.setVisibility(View.GONE);
        this.rainUnit.setVisibility(View.GONE);

        // Each selected value comes from the chart selection in the current settings' units, with
        // null shown as " - ".
        String selTempVal = selectedCtx.getSelectedMeasureValue(ValueType.TEMPERATURE, this.mdh.getSettings());
        this.tempNumberSelected.setText(selTempVal == null?" - ":selTempVal);
        this.tempNumberSelected.setVisibility(View.VISIBLE);

        String selWindVal = selectedCtx.getSelectedMeasureValue(ValueType.WIND_SPEED, this.mdh.getSettings());
        this.windNumberSelected.setText(selWindVal == null?" - ":selWindVal);
        this.windNumberSelected.setVisibility(View.VISIBLE);

        String selGustVal = selectedCtx.getSelectedMeasureValue(ValueType.WIND_GUST, this.mdh.getSettings());
        this.gustNumberSelected.setText(selGustVal == null?" - ":selGustVal);
        this.gustNumberSelected.setVisibility(View.VISIBLE);

        String selUvVal = selectedCtx.getSelectedMeasureValue(ValueType.UV, this.mdh.getSettings());
        this.uvNumberSelected.setText(selUvVal == null?" - ":selUvVal);
        this.uvNumberSelected.setVisibility(View.VISIBLE);

        String selPressVal = selectedCtx.getSelectedMeasureValue(ValueType.PRESSURE, this.mdh.getSettings());
        this.preasureNumberSelected.setText(selPressVal == null?" - ":selPressVal);
        this.preasureNumberSelected.setVisibility(View.VISIBLE);

        String selHumVal = selectedCtx.getSelectedMeasureValue(ValueType.HUMIDITY, this.mdh.getSettings());
        this.humidityNumberSelected.setText(selHumVal == null?" - ":selHumVal);
        this.humidityNumberSelected.setVisibility(View.VISIBLE);

        // The rain amount is first passed through translateToStandardRain with the configured rain
        // unit, together with the interval length in milliseconds.
        this.updateRainInfo(com.pelrodex.meteo.db.model.Settings.translateToStandardRain(rain, com.pelrodex.meteo.db.model.Settings.RainUnit.getRainUnit(this.mdh.getSettings().getRainUnit())), rainInterval);
    }

    //show information about the rain fall
    private void updateRainInfo(float rain, long millies) {
        // Cuts the last character off the current rain unit label; the hour count is appended
        // below.
        String units = this.rainUnit.getText().toString().substring(0, this.rainUnit.getText().toString().length() - 1);
        if (rain > 0.0F) {
            String rainStr = this.df.format(rain);
            this.rainNumberSelected.setText(rainStr);
            // Whole hours in the interval; a 3-hour interval (10800000 ms) gives 3 and the label
            // "…3h", while exactly 1 hour gives just "h".
            int hours = (int)(millies / 3600000L);
            this.rainUnitSelected.setText(units + (hours == 1 ? "h" : hours + "h"));
            // The cast applies to rain before the division, so 12.7 over 3 hours gives 12 / 3 + 1
            // = 5, which fills only the first drop because 5 is not above 5; any positive rain
            // fills at least one drop.
            this.updateDrops((int)rain / hours + 1, false);
        } else {
            // With no rain, the unit label ends in "h" and every drop is drawn empty.
            this.rainNumberSelected.setText(" - ");
            this.rainUnitSelected.setText(units + "h");
            this.updateDrops(0.0F, false);
        }

        this.rainNumberSelected.setVisibility(View.VISIBLE);
        this.rainUnitSelected.setVisibility(View.VISIBLE);

    }

    //show information about the rain fall in the GUI
    private void updateDrops(float drops, boolean normalWeather) {
        // Every drop is reset to empty first, so a lower value than before clears the drops filled
        // earlier.
        this.drop1.setImageResource(R.drawable.drop);
        this.drop2.setImageResource(R.drawable.drop);
        this.drop3.setImageResource(R.drawable.drop);
        this.drop4.setImageResource(R.drawable.drop);
        this.drop5.setImageResource(R.drawable.drop);
        // Current readings use the normal filled drop and chart selections use the red one.
        int filledDrop = normalWeather ? R.drawable.drop_filled : R.drawable.drop_filled_red;
        // Thresholds are cumulative; for example, 12 fills drops 1 to 3 and 45 fills all five.
        if (drops > 0) {
            this.drop1.setImageResource(filledDrop);
        }

        if (drops > 5) {
            this.drop2.setImageResource(filledDrop);
        }

        if (drops > 10) {
            this.drop3.setImageResource(filledDrop);
        }

        if (drops > 20) {
            this.drop4.setImageResource(filledDrop);
        }

        if (drops > 40) {
            this.drop5.setImageResource(filledDrop);
        }

    }

    //when new measurement is deselected, hide and show proper info
    public void hideTimeDetails() {
        // Reverses showMeasureDetails: the current views return and every selected view, including
        // the feel-temperature one, is hidden.
        this.tempNumber.setVisibility(View.VISIBLE);
        this.tempNumberSelected.setVisibility(View.GONE);
        this.rainNumberSelected.setVisibility(View.GONE);
        this.rainUnitSelected.setVisibility(View.GONE);
        this.rainNumber.setVisibility(View.VISIBLE);
        this.rainUnit.setVisibility(View.VISIBLE);
        this.personTempNumber.setVisibility(View.VISIBLE);
        this.personTempImage.setVisibility(View.VISIBLE);
        this.personTempNumberSelected.setVisibility(View.GONE);
        this.windNumber.setVisibility(View.VISIBLE);
        this.gustNumber.setVisibility(View.VISIBLE);
        this.uvNumber.setVisibility(View.VISIBLE);
        this.preasureNumber.setVisibility(View.VISIBLE);
        this.humidityNumber.setVisibility(View.VISIBLE);
        this.windNumberSelected.setVisibility(View.GONE);
        this.gustNumberSelected.setVisibility(View.GONE);
        this.uvNumberSelected.setVisibility(View.GONE);
        this.preasureNumberSelected.setVisibility(View.GONE);
        this.humidityNumberSelected.setVisibility(View.GONE);
        //TODO check with null values
        float rain;
        try {
            // Reads back the value shown for the current measure with the format that wrote it.
            // Text that does not parse, such as " - ", counts as 0 and leaves every drop empty.
            rain = this.df.parse(this.rainNumber.getText().toString()).floatValue();
        } catch (ParseException e) {
            rain = 0.0F;
        }

        // Drops go back to the current rainfall in normal colours.
        this.updateDrops(rain, true);
    }

    /**
     * A simple title and message dialog whose OK button has no action beyond the dialog closing.
     */
    public void showErrorDialog(String title, String message) {
        (new AlertDialog.Builder(this)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setMessage(message).setTitle(title).create().show();
    }

    //show information about the dates regarding Station
    private void updateDatesInfo() {
        // The end date comes from a fresh station row, the start date from the cached one.
        final Station station = mdh.stationDAO.findById(this.station.getId());
        String timeInfo = "";
        // Dates appear only once loadedTo is nonzero; otherwise the button shows "Loading...".
        if (station.getLoadedTo() != 0L) {
            timeInfo = timeInfo + dateFormatter.formatDate(new Date(this.station.getStartTime()), false);
            timeInfo = timeInfo + " - ";
            timeInfo = timeInfo + dateFormatter.formatDate(new Date(station.getLoadedTo()), true);
        }

        if (timeInfo.isEmpty()) {
            timeInfo = "Loading...";
        }

        this.timesButton.setText(timeInfo);
        this.timesButton.setTextColor(Color.WHITE);
    }

    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // screen state survives.
        this.moveTaskToBack(true);
    }

    //listener for refresh button
    //TODO probably should change to simple push the refresh button
    private class RefreshLitener implements View.OnClickListener {
        private RefreshLitener() {
        }

        /**
         * Sets the one-shot flag before starting the task, so isRefreshNeeded downloads even if
         * the last refresh was under 20 minutes ago.
         */
        public void onClick(View view) {

            MeteoActivity.this.refreshPressed = true;
            MeteoActivity.this.refresh();

        }
    }

    //listener for today button
    private class TodayClickLitener implements View.OnClickListener {
        private TodayClickLitener() {
        }

        public void onClick(View view) {
            // Moves the chart pager to today without reloading any data.
            MeteoActivity.this.chartPager.setToToday();
        }
    }

    //listener for allerts button
    private class AllertClickLitener implements View.OnClickListener {
        private AllertClickLitener() {
        }

        public void onClick(View view) {
            // Opens the alarm screen.
            Intent myIntent = new Intent(MeteoActivity.this.getApplicationContext(), RemoveAddAlarmActivity.class);
            MeteoActivity.this.startActivity(myIntent);
        }
    }

    //listener for max button
    private class MaxClickLitener implements View.OnClickListener {
        private MaxClickLitener() {
        }

        public void onClick(View view) {
            // Stores the choice and pushes it to the statistics pager, which is then rebuilt; the
            // Avg and Min listeners below do the same with their own value.
            MeteoActivity.this.minMaxAvgType = MinMaxAvgSumType.MAX;
            MeteoActivity.this.statisticsPager.setMinMaxAvgType(MeteoActivity.this.minMaxAvgType);
            MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
        }
    }

    //listener for avg button
    private class AvgClickLitener implements View.OnClickListener {
        private AvgClickLitener() {
        }

        public void onClick(View view) {
            MeteoActivity.this.minMaxAvgType = MinMaxAvgSumType.AVG;
            MeteoActivity.this.statisticsPager.setMinMaxAvgType(MeteoActivity.this.minMaxAvgType);
            MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
        }
    }

    //listener for min button
    private class MinClickLitener implements View.OnClickListener {
        private MinClickLitener() {
        }

        public void onClick(View view) {
            MeteoActivity.this.minMaxAvgType = MinMaxAvgSumType.MIN;
            MeteoActivity.this.statisticsPager.setMinMaxAvgType(MeteoActivity.this.minMaxAvgType);
            MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
        }
    }

    //listener for channel button
    private class ChannelClickLitener implements View.OnClickListener {
        private ChannelClickLitener() {
        }

        public void onClick(View view) {
            // Always works on the fixed station id 4217; without that station only a toast is
            // shown.
            Station station = MeteoActivity.this.mdh.stationDAO.findById(4217L);
            if (station != null) {
                final Channels channels = MeteoActivity.this.mdh.channelsDAO.load(station);
                final List<String> allChannels = channels.getAll();
                // Finds the channel whose label matches the button text and picks the one after
                // it, wrapping to the first; for example, with channels 1 to 4, "Greenhouse" (4)
                // wraps to "Outside" (1).
                final Iterator<String> it = allChannels.iterator();

                while(true) {
                    while(true) {
                        String ch;
                        do {
                            if (!it.hasNext()) {
                                return;
                            }

                            ch = it.next();
                        } while(!getChannelName(ch).equals(((Button)view).getText().toString()));

                        final String toSet;
                        // The next channel is consumed from the iterator, so the loop goes on past
                        // it and returns once the iterator runs out.
                        if (it.hasNext()) {
                            toSet = it.next();
                        } else {
                            toSet = allChannels.get(0);
                        }

                        // With a single channel the next one equals the current one, and nothing
                        // is changed.
                        if (!toSet.equals(ch)) {
                            channels.setPrimary(toSet);
                            // The new primary is written to the database before
                            // loadStationChanges, which reads the primary back from channelsDAO.
                            MeteoActivity.this.mdh.runInMetaTransaction(new TransactionCallbackMetadata<Object>() {
                                public Object doInTransaction(TransactionStatus status) {
                                    MeteoActivity.this.mdh.channelsDAO.updatePrimary(channels);
                                    return null;
                                }
                            });
                            // The flag and the new label are set before reloading, so the next
                            // reload redraws the charts for the new channel.
                            MeteoActivity.this.stationSwitched = true;
                            ((Button)view).setText(getChannelName(toSet));
                            MeteoActivity.this.loadStationChanges();
                        }
                    }
                }
            } else {
                // Shown when the fixed station id is not in the database.
                Toast.makeText(MeteoActivity.this.getApplicationContext(), "Missing stations", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //listener for station button
    private class StationClickLitener implements View.OnClickListener {
        private StationClickLitener() {
        }

        public void onClick(View view) {
            // Opens the station selection screen.
            Intent myIntent = new Intent(MeteoActivity.this.getApplicationContext(), RemoveChooseStationActivity.class);
            MeteoActivity.this.startActivity(myIntent);
        }
    }

    //listener for date button
    private class DateClickLitener implements View.OnClickListener {
        private DateClickLitener() {
        }

        public void onClick(View view) {
            DialogFragment newFragment = new DatePickerFragment();
            // The date picker reports back through onDateSet.
            newFragment.show(MeteoActivity.this.getSupportFragmentManager(), "datePicker");
        }
    }

    //listener for every layout in the top of the screen
    private class ShakeListener implements View.OnClickListener {
        private MinMaxAvgSumType minMaxAvgType;
        private Measure.Quantity quantity;
        private MainChartType mainChartType;
        private View layout;

        public ShakeListener(View layout, MainChartType type, Measure.Quantity quantity, MinMaxAvgSumType minMaxAvgType) {
            this.layout = layout;
            this.quantity = quantity;
            this.minMaxAvgType = minMaxAvgType;
            this.mainChartType = type;
        }

        //hide and show a lot of various elements
        public void onClick(View view) {
            // The tapped panel shakes on every tap, whichever branch runs below.
            Animation shake = AnimationUtils.loadAnimation(MeteoActivity.this, R.anim.value_animation);
            this.layout.startAnimation(shake);
            // UV hides min and avg, shows max and forces MAX. Rain hides all three and uses SUM. Every other
            // type shows all three, and SUM is replaced by AVG because only rain sets it.
            if (this.mainChartType == MainChartType.UV) {
                MeteoActivity.this.minButton.setVisibility(View.GONE);
                MeteoActivity.this.avgButton.setVisibility(View.GONE);
                MeteoActivity.this.maxButton.setVisibility(View.VISIBLE);
                MeteoActivity.this.statisticsPager.setMinMaxAvgType(MinMaxAvgSumType.MAX);
            } else {
                if (this.mainChartType == MainChartType.RAIN) {
                    MeteoActivity.this.minButton.setVisibility(View.GONE);
                    MeteoActivity.this.avgButton.setVisibility(View.GONE);
                    MeteoActivity.this.maxButton.setVisibility(View.GONE);
                    MeteoActivity.this.statisticsPager.setMinMaxAvgType(MinMaxAvgSumType.SUM);
                } else {
                    MeteoActivity.this.minButton.setVisibility(View.VISIBLE);
                    MeteoActivity.this.avgButton.setVisibility(View.VISIBLE);
                    MeteoActivity.this.maxButton.setVisibility(View.VISIBLE);
                    if (MeteoActivity.this.statisticsPager.getMinMaxAvgType() == MinMaxAvgSumType.SUM) {
                        MeteoActivity.this.statisticsPager.setMinMaxAvgType(MinMaxAvgSumType.AVG);
                    }
                }
            }

            // Rain has its own toggle: the first tap shows the rain statistics in place of the
            // chart, and a second tap while rain is active goes back to the temperature chart.
            if (this.mainChartType == MainChartType.RAIN) {
                if (MeteoActivity.this.mainChartType != this.mainChartType) {
                    MeteoActivity.this.mainChartType = this.mainChartType;
                    MeteoActivity.this.statisticsPager.setChartType(this.quantity);
                    MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
                    MeteoActivity.this.chartPager.setVisibility(View.GONE);
                    MeteoActivity.this.statistics.setVisibility(View.VISIBLE);
                } else {
                    // Going back from rain resets both the main chart and the statistics quantity
                    // to temperature and shows the chart again.
                    MeteoActivity.this.mainChartType = MainChartType.TEMPERATURE;
                    MeteoActivity.this.chartPager.setType(MainChartType.TEMPERATURE);
                    MeteoActivity.this.chartPager.setOnlyRefresh(true);
                    MeteoActivity.this.chartPager.setVisibility(View.VISIBLE);
                    MeteoActivity.this.statisticsPager.setChartType(Measure.TEMPERATURE);
                    MeteoActivity.this.statistics.setVisibility(View.GONE);
                    MeteoActivity.this.chartPager.getAdapter().notifyDataSetChanged();
                }
            } else if (MeteoActivity.this.mainChartType != this.mainChartType) {
                // Tapping a different panel switches the chart and the statistics to its quantity
                // and keeps whichever of the two is currently visible.
                MeteoActivity.this.mainChartType = this.mainChartType;
                MeteoActivity.this.chartPager.setType(this.mainChartType);
                MeteoActivity.this.statisticsPager.setChartType(this.quantity);
                MeteoActivity.this.chartPager.setOnlyRefresh(true);
                MeteoActivity.this.chartPager.getAdapter().notifyDataSetChanged();
                MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
            } else if (MeteoActivity.this.chartPager.getVisibility() == View.VISIBLE) {
                // A repeated tap on the active panel toggles between the chart pager and the
                // statistics view and rebuilds the one being shown.
                MeteoActivity.this.chartPager.setVisibility(View.GONE);
                MeteoActivity.this.statistics.setVisibility(View.VISIBLE);
                MeteoActivity.this.statisticsPager.getAdapter().notifyDataSetChanged();
            } else {
                MeteoActivity.this.chartPager.setVisibility(View.VISIBLE);
                MeteoActivity.this.statistics.setVisibility(View.GONE);
                MeteoActivity.this.chartPager.getAdapter().notifyDataSetChanged();
            }

        }
    }

    //set units regarding the local setting
    public final void setUnits(){
        ((TextView) super.findViewById(R.id.tempUnit)).setText(com.pelrodex.meteo.db.model.Settings.TempUnit.getTempUnit(this.mdh.getSettings().getTemperatureUnit()).getName());
        ((TextView) super.findViewById(R.id.tempPersonUnit)).setText(com.pelrodex.meteo.db.model.Settings.TempUnit.getTempUnit(this.mdh.getSettings().getTemperatureUnit()).getName());
        ((TextView) super.findViewById(R.id.pressUnit)).setText(com.pelrodex.meteo.db.model.Settings.PressureUnit.getPressureUnit(this.mdh.getSettings().getPressureUnit()).getName());
        ((TextView) super.findViewById(R.id.rainUnit)).setText(com.pelrodex.meteo.db.model.Settings.RainUnit.getRainUnit(this.mdh.getSettings().getRainUnit()).getName());
        ((TextView) super.findViewById(R.id.windBlowUnit)).setText(com.pelrodex.meteo.db.model.Settings.WindUnit.getWindUnit(this.mdh.getSettings().getWindUnit()).getName());
        ((TextView) super.findViewById(R.id.windUnit)).setText(com.pelrodex.meteo.db.model.Settings.WindUnit.getWindUnit(this.mdh.getSettings().getWindUnit()).getName());
    }

    //part of the process of determining the location of the user
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only INITIAL_REQUEST is handled, and its result changes nothing here; the location
        // service was already started in onCreate.
        switch (requestCode) {

            case INITIAL_REQUEST: {
                break;
            }

            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    //refresh task, data is loaded in the background and displayed after completion
    //TODO: move to separate file, add progress not using the different ways
    class RefreshTask extends AsyncTask<Object, Void, Object> {
        /**
         * Stays true unless a download runs and DataLoader reports failure, so skipping the
         * download produces no error toast.
         */
        boolean ok;
        String typeStatus;

        RefreshTask() {
            this.ok = true;
        }

        protected void onPreExecute(){
            // A dialog still shown by an earlier refresh is closed before its reference is lost.
            if(MeteoActivity.this.barProgressDialog != null && MeteoActivity.this.barProgressDialog.isShowing()) {
                MeteoActivity.this.barProgressDialog.dismiss();
            }
            MeteoActivity.this.barProgressDialog = new ProgressDialog(MeteoActivity.this);

            // The dialog cannot be cancelled; it closes only in onPostExecute, onPause, onDestroy
            // or a later refresh's onPreExecute.
            MeteoActivity.this.barProgressDialog.setCancelable(false);
            MeteoActivity.this.barProgressDialog.setTitle("Downloading station ...");
            MeteoActivity.this.barProgressDialog.setMessage("Download in progress ...");
            MeteoActivity.this.barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            MeteoActivity.this.barProgressDialog.setProgress(0);
            MeteoActivity.this.barProgressDialog.setMax(100);
            MeteoActivity.this.barProgressDialog.show();
            // The dialog is fully set up and shown before the base onPreExecute call, and all of
            // this runs on the main thread before doInBackground starts.
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            //TODO: create better checking

            if(MeteoActivity.this.isRefreshNeeded()) {

                // The background download uses its own MetaDAOHolder instead of the activity's
                // mdh.
                MetaDAOHolder mdh = new MetaDAOHolder(MeteoActivity.this.getApplicationContext());

                // DataLoader receives the shared preferences and refreshes the station by id,
                // reporting progress through the callback.
                DataLoader loader = new DataLoader(sharedpreferences);
                this.ok = loader.refresh(new ProgressCallback() {
                    @Override
                    public void publishProgress(final String status, final int index) {
                        // Progress arrives on the background thread and is posted to the
                        // main-thread handler before it touches the dialog.
                        MeteoActivity.this.updateBarHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                barProgressDialog.setMessage(status);
                                barProgressDialog.setProgress(index);
                            }
                        });
                    }
                }, MeteoActivity.this.station.getId(), mdh);


            }
            // The result is always null; success is reported through ok.
            return null;
        }

        protected void onPostExecute(final Object result) {
            // The dialog may already be gone after onPause, hence the null and isShowing check.
            if(MeteoActivity.this.barProgressDialog != null && MeteoActivity.this.barProgressDialog.isShowing()) {
                MeteoActivity.this.barProgressDialog.dismiss();
            }

            // The screen is refreshed from the database even when no download ran or it failed.
            MeteoActivity.this.refreshScreenAfterReload();

            // A failed download also shows a short toast after the screen update.
            if(!this.ok) {
                Toast.makeText(MeteoActivity.this.getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
