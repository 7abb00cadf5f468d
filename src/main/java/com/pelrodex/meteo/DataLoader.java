/*
 * Downloads a station's measures from the server in 50-day windows, stores them and derives
 * 24-hour averages. refresh takes a process-wide lock and hands off to processRegularData, which
 * loads the station and its channels. loadHistoryFrom then walks the windows from shortly before
 * the station's loadedTo until past the current time. For each window, loadAndStoreHistory
 * downloads outside any transaction, then inside one inserts or updates measures and forecasts and
 * recalculates averages per channel; the returned timestamps are written back to the station in a
 * second transaction. A ConnectionException ends the whole walk and makes refresh return false.
 */
package com.pelrodex.meteo;

import android.content.SharedPreferences;
import android.util.Log;

import com.pelrodex.meteo.connector.BVUConnector;
import com.pelrodex.meteo.connector.ConnectionException;
import com.pelrodex.meteo.db.Station;
import com.pelrodex.meteo.db.core.MetaDAOHolder;
import com.pelrodex.meteo.db.core.TransactionCallbackMetadata;
import com.pelrodex.meteo.db.core.TransactionStatus;
import com.pelrodex.meteo.db.dao.MeasureDAO;
import com.pelrodex.meteo.db.model.Avg2HourMeasure;
import com.pelrodex.meteo.db.model.Avg4HourMeasure;
import com.pelrodex.meteo.db.model.Avg8HourMeasure;
import com.pelrodex.meteo.db.model.AvgDayMeasure;
import com.pelrodex.meteo.db.model.AvgMonthMeasure;
import com.pelrodex.meteo.db.model.AvgWeekMeasure;
import com.pelrodex.meteo.db.model.AvgYearMeasure;
import com.pelrodex.meteo.db.model.Channels;
import com.pelrodex.meteo.db.model.Forecast;
import com.pelrodex.meteo.db.model.Measure;
import com.pelrodex.meteo.db.model.RegularMeasure;
import com.pelrodex.meteo.db.model.ValueType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataLoader {

    /**
     * Static, so refreshes from every DataLoader instance in the process run one at a time.
     */
    private static Object lock = new Object();

    /**
     * Only passed on to each BVUConnector created for a download.
     */
    private SharedPreferences sharedpreferences;

    public DataLoader(SharedPreferences sharedpreferences) {
        this.sharedpreferences = sharedpreferences;
    }

    /**
     * Returns false only when a ConnectionException ends the download; a missing station and a
     * completed walk both give true. Windows stored before a failure keep their station update.
     */
    public boolean refresh(ProgressCallback progressCallback, long stationId, MetaDAOHolder mdh) {
        synchronized (lock) {
            try {
                processRegularData(stationId, mdh, progressCallback);
            } catch (ConnectionException e) {
                return false;
            }
            return true;
        }
    }

    // region DATA LOADER

    private void processRegularData(long stationId, MetaDAOHolder mdh, ProgressCallback progressCallback) {
        Log.i("BVU Meteo Svc " + stationId, "Regular started");

        // A station id with no row ends the refresh quietly, so refresh still reports success.
        final Station station = mdh.stationDAO.findById(stationId);
        if (station == null) {
            return;
        }
        Log.i("BVU Meteo Svc " + stationId, "Regular Stations loaded");
        Channels channels = mdh.channelsDAO.load(station);

        loadHistoryFrom(station, channels, mdh, progressCallback);
    }

    /**
     * Picks the DAO by the measure's runtime class; any other Measure type throws a
     * RuntimeException, which refresh does not catch.
     */
    private MeasureDAO getDao(MetaDAOHolder mdh, Measure measure) {
        if (measure instanceof RegularMeasure) {
            return mdh.regularMeasureDAO;
        } else if (measure instanceof Avg2HourMeasure) {
            return mdh.avg2HourMeasureDAO;
        } else if (measure instanceof Avg4HourMeasure) {
            return mdh.avg4HourMeasureDAO;
        } else if (measure instanceof Avg8HourMeasure) {
            return mdh.avg8HourMeasureDAO;
        } else if (measure instanceof AvgDayMeasure) {
            return mdh.avgDayMeasureDAO;
        } else if (measure instanceof AvgWeekMeasure) {
            return mdh.avgWeekMeasureDAO;
        } else if (measure instanceof AvgMonthMeasure) {
            return mdh.avgMonthMeasureDAO;
        } else if (measure instanceof AvgYearMeasure) {
            return mdh.avgYearMeasureDAO;
        } else {
            throw new RuntimeException("wrong dao type!");
        }
    }

    private void loadHistoryFrom(Station station, Channels channels,
                                 MetaDAOHolder mdh, ProgressCallback progressCallback) {
        // Starts six hours (21,600,000 ms) before the stored loadedTo, so the most recent stored
        // stretch is fetched again and changed values there get updated. The station is read
        // afresh from the DAO rather than taken from the passed object.
        long from = mdh.stationDAO.findById(station.getId()).getLoadedTo() -
                6 * 3600000L;

        // 50 days is 4,320,000,000 ms per window. Example: with loadedTo 70 days ago, the first
        // window runs from 70 days 6 hours ago to 20 days 6 hours ago and the second up to 29 days
        // 18 hours ahead; the next from then lies in the future and the loop stops. The body
        // always runs at least once, even when from is already past the current time.
        long shift = 50L * 24 * 3600000L;
        long to = from + shift;
        while (true) {
            long[] loadedInfo = loadAndStoreHistory(station,
                    channels, new Date(from), new Date(to), mdh, progressCallback);
            // Null when the station was deleted meanwhile; nothing is left to load for it.
            if (loadedInfo == null) {
                return;
            }
            // Index 1 is the latest inserted measure time and index 2 the latest inserted forecast
            // time; index 0 is not read here.
            long newLoadedTo = loadedInfo[1];
            long newForecastTo = loadedInfo[2];
            // Zero means no row was inserted in this window, so the stored marks stay where they
            // were; updates of existing rows never move them.
            if (newLoadedTo != 0) {
                station.setLoadedTo(newLoadedTo);
            }
            if (newForecastTo != 0) {
                station.setForecastTo(newForecastTo);
            }
            // lastRefresh is set after each window, including windows that stored nothing.
            station.setLastRefresh(System.currentTimeMillis());
            // Committed once per window, so windows already stored survive a ConnectionException
            // in a later window.
            mdh.runInMetaTransaction(new TransactionCallbackMetadata<Object>() {
                @Override
                public Object doInTransaction(TransactionStatus tr) {
                    mdh.stationDAO.update(station);
                    return null;
                }
            });

            // Windows are back to back: each new one starts where the last ended.
            from = to;
            to += shift;

            if (from >= System.currentTimeMillis()) {
                break;
            }
        }
    }

    private long[] loadAndStoreHistory(final Station station, final Channels channels,
                                       final Date from, final Date to, final MetaDAOHolder mdh, final ProgressCallback progressCallback) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Log.i(getTag(station), "Regular Export started");
            String info = sdf.format(from) + " - " + sdf.format(to) + "\n";
            // -1 is passed instead of a percentage while no count is known.
            progressCallback.publishProgress(info + "Downloading measures. ", -1);
            // Downloaded before the transaction opens, so no transaction is held during network
            // access; a ConnectionException here propagates up to refresh.
            final List<Measure> measures = new BVUConnector(this.sharedpreferences).fillMeasurementsByExport(station,
                    from, to);
            Log.i(getTag(station), "Regular Export finished - Regular Store started");

            return mdh.runInMetaTransaction(new TransactionCallbackMetadata<long[]>() {
                // These fields collect results during the single doInTransaction call.
                // newForecastFrom starts at Long.MAX_VALUE and the other two at 0, and these are
                // the values returned when nothing is inserted or updated.
                long newLoadedTo = 0;
                long newForecastTo = 0;
                long newForecastFrom = Long.MAX_VALUE;

                @Override
                public long[] doInTransaction(TransactionStatus transactionStatus) {
                    // The station may have been removed during the download; null tells
                    // loadHistoryFrom to stop.
                    if (mdh.stationDAO.exists(station) == false) {
                        return null;
                    }
                    Samples:
                    {
                        progressCallback.publishProgress(info + "Storing measures. ", 0);

                        int step = 0;
                        int donePercent = 0;
                        for (Measure m : measures) {

                            // Percent of measures handled so far, truncated, and published only
                            // when the integer changes. Example with 250 measures: step 3 gives
                            // 1.2, so 1 is published; step 4 gives 1.6 and nothing is sent; step 5
                            // publishes 2.
                            int percent = (int) ((float) step / measures.size() * 100);
                            if (percent != donePercent) {
                                donePercent = percent;
                                progressCallback.publishProgress(info + "Storing measures. ", percent);
                            }

                            // Channel "X" rows are forecasts. They go to the forecast table keyed
                            // by station and time, and only new ones advance newForecastTo.
                            if ("X".equals(m.getChannel())) {
                                Forecast exists = mdh.forecastDAO.findByTime(m.getStation(),
                                        m.getTime());
                                if (exists == null) {
                                    Forecast forecast = new Forecast(m);
                                    mdh.forecastDAO.insert(forecast);
                                    newForecastTo = Math.max(newForecastTo, forecast.getTime());
                                } else {
                                    Forecast newForecast = new Forecast(m);
                                    // An existing forecast is rewritten under its old id only when
                                    // its content differs.
                                    if (newForecast.isSameAs(exists) == false) {
                                        newForecast.setId(exists.getId());
                                        mdh.forecastDAO.update(newForecast);
                                    }
                                }
                                step++;
                                continue;
                            }

                            // Other rows are matched by station, channel and time in the table for
                            // their averaging period.
                            MeasureDAO dao = getDao(mdh, m);
                            Measure exists = dao.findByTime(m.getStation(),
                                    m.getChannel(), m.getTime());
                            if (exists == null) {
                                dao.insert(m);
                                newLoadedTo = Math.max(newLoadedTo, m.getTime());
                            } else if (!m.isSameAs(exists)) {
                                m.setId(exists.getId());
                                dao.update(m);
                                // The earliest changed measure time is tracked in newForecastFrom,
                                // returned at index 0.
                                newForecastFrom = Math.min(newForecastFrom, m.getTime());
                            }
                            step++;
                        }
                    }

                    progressCallback.publishProgress(info + "Calculating average values. ", -1);
                    int step = 0;
                    // Averages are recomputed for every channel of the station, not only for
                    // channels present in the download.
                    for (String channelName : channels.getAll()) {
                        progressCallback.publishProgress(info + "Calculating average values. ", (int) ((float) step / channels.getAll().size() * 100));
                        // The range is widened by two days (172,800,000 ms) on each side. A
                        // measure at the window start needs samples reaching 24 hours back for its
                        // trailing average, and the earlier margin supplies them.
                        calculateRegularAvg(station, channelName, from.getTime() - 2 * 24 * 3600000L,
                                to.getTime() + 2 * 24 * 3600000L, mdh);
                        step++;
                    }
                    // The order of this array is what loadHistoryFrom reads by index.
                    return new long[]{newForecastFrom, newLoadedTo, newForecastTo};
                }
            });
        } catch (ConnectionException e) {
            throw e;
        }
    }

    /**
     * Fills targetType on each measure that lacks it with the time-weighted average of sourceType
     * over the 24 hours before that measure. The copy holds the same objects as the passed list,
     * so values set here are what calculateRegularAvg writes back.
     */
    private void calculateRegularAvgForType(List<RegularMeasure> measures, ValueType sourceType,
                                            ValueType targetType) {
        // The copy is scanned for neighbours and shrinks as measures are processed, while the
        // passed list stays whole for the later update.
        List<Measure> measuresCopy = new ArrayList<Measure>(measures);
        for (Iterator<Measure> measuresIter = measuresCopy.iterator(); measuresIter.hasNext(); ) {
            RegularMeasure measure = (RegularMeasure) measuresIter.next();
            // A measure that already has a target value is never recalculated and stays in the
            // copy.
            if (measure.getValue(targetType, false) != null) {
                continue;
            }

            Measure prevTemp = null;
            double divideBy = 0;
            double avg = 0;
            boolean found = false;
            boolean complete = false;
            // Walks earlier samples that have a source value, pairing each with the previously
            // accepted one. The width prevTemp minus mcopy is positive only when the list runs
            // from newer to older samples.
            for (Iterator<Measure> copyIter = measuresCopy.iterator(); copyIter
                    .hasNext(); ) {
                Measure mcopy = copyIter.next();
                if (mcopy.getValue(sourceType, false) == null || measure.getTime() <= mcopy.getTime()) {
                    continue;
                }
                // A gap of more than one hour (3,600,000 ms) between consecutive samples breaks
                // off the scan with complete still false, so no average is set.
                if (prevTemp == null || prevTemp.getTime() -
                        mcopy.getTime() <= 60 * 60 * 1000L) {
                    // Samples up to 24 hours (86,400,000 ms) before the measure take part; the
                    // first sample older than that ends the scan.
                    if (measure.getTime() - 24 * 60 * 60 * 1000L <= mcopy.getTime()) {
                        if (prevTemp != null) {
                            // Trapezoid area: the mean of the two samples times the gap in
                            // seconds. Example: 20 and 18 degrees half an hour apart add 19 x 1800
                            // = 34,200 to avg and 1800 to divideBy.
                            double seconds = (prevTemp.getTime() - mcopy.getTime());
                            seconds /= 1000.0;
                            avg += ((mcopy.getValue(sourceType, false) + prevTemp.getValue(sourceType,
                                    false)) / 2.0f) * seconds;
                            divideBy += seconds;
                            found = true;
                        }
                        prevTemp = mcopy;
                        continue;
                    }
                    // the average is used only when the whole previous day was reached without gaps
                    complete = found;
                }
                // Reached after a failed gap test or at the 24-hour limit; running out of samples
                // instead ends the loop with complete false.
                break;
            }
            if (complete) {
                // Dividing by the covered seconds gives the weighted mean. The span between the
                // measure and its first earlier sample adds no area, and neither does the span
                // crossing the 24-hour line.
                avg /= divideBy;
                measure.setValue((float) avg, targetType);
            }
            // Dropped from the copy whether or not an average was set.
            measuresIter.remove();
        }
    }

    /**
     * Loads the regular measures of one channel in the range, fills average temperature and
     * humidity, then updates every loaded row, changed or not. Returns the number of loaded rows,
     * which loadAndStoreHistory ignores.
     */
    private int calculateRegularAvg(Station st, String channelName, long loadFrom, long loadTo,
                                    MetaDAOHolder mdh) {
        List<RegularMeasure> measures = (List<RegularMeasure>) mdh.regularMeasureDAO.load(st, channelName,
                new Date(loadFrom), new Date(loadTo), false);
        calculateRegularAvgForType(measures, ValueType.TEMPERATURE, ValueType.AVG_TEMPERATURE);
        calculateRegularAvgForType(measures, ValueType.HUMIDITY, ValueType.AVG_HUMIDITY);

        for (RegularMeasure m : measures) {
            mdh.regularMeasureDAO.update(m);
        }
        return measures.size();
    }

    // endregion

    // region COMMONS

    private String getTag(Station st) {
        // The thread id in the tag tells apart the log lines of concurrent callers.
        return "BVU Meteo Svc " + st.getId() + " " + Thread.currentThread().getId();
    }

    // endregion
}
