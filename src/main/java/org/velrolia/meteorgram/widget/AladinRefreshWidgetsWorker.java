/*
 * Runs home-screen widget refreshes in the background through WorkManager. Two static helpers
 * enqueue work: a unique periodic request that repeats hourly, and a unique one-time request keyed
 * by widget id. Both set their network constraint from the alwaysOnEnabled flag. When WorkManager
 * runs the worker, doWork reads the widget id and afap flag from its input data and hands the
 * refresh to the AladinWidgetUpdater singleton, refreshing every widget when the id is -1. Any
 * throwable turns the run into a retry.
 */
package org.velrolia.meteorgram.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.velrolia.meteorgram.common.Diagnostics;

public class AladinRefreshWidgetsWorker extends Worker {
    public AladinRefreshWidgetsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Schedules the periodic widget refresh.
     * @param context
     */
    public static void schedulePeriodicRefresh(Context context,boolean alwaysOnEnabled){
        // A network connection is required only when alwaysOnEnabled is true, and low battery
        // never holds the run back.
        Constraints constraints=new Constraints.Builder().
                setRequiredNetworkType(alwaysOnEnabled?NetworkType.CONNECTED:NetworkType.NOT_REQUIRED).
                setRequiresBatteryNotLow(false).
                build();
        // Repeats every 60 minutes with a 5-minute flex window at the end of each period, and
        // failed runs back off exponentially starting from 30 seconds.
        PeriodicWorkRequest work=
                new PeriodicWorkRequest.
                        Builder(AladinRefreshWidgetsWorker.class, 60L, TimeUnit.MINUTES,5, TimeUnit.MINUTES).
                        setBackoffCriteria(BackoffPolicy.
                                EXPONENTIAL,30L,TimeUnit.SECONDS)
                        .setConstraints(constraints).
                        addTag("RefreshWidgetsPeriodic").
                        build();
       // UPDATE keeps a single periodic job under this name, so the provider can call this on
       // every update or option change without stacking extra copies.
       WorkManager.getInstance(context).
                enqueueUniquePeriodicWork("RefreshWidgetsPeriodic", ExistingPeriodicWorkPolicy.UPDATE, work);
    }
    /**
     * Schedules a one-time widget refresh.
     * @param context
     * @param widgetId -1 for all
     */
    public static void scheduleRefreshNow(Context context,int widgetId,boolean alwaysOnEnabled,boolean afap){
        Constraints constraints = new Constraints.Builder().
                 setRequiredNetworkType(alwaysOnEnabled ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED).
                setRequiresBatteryNotLow(false).
                build();
        // doWork reads these keys back, and a widgetId of -1 means all widgets.
        Data data=new Data.Builder().putInt("widgetId",widgetId)
                .putBoolean("afap",afap)
                .build();
        OneTimeWorkRequest work=
                new OneTimeWorkRequest.
                        Builder(AladinRefreshWidgetsWorker.class).
                        setConstraints(constraints).
                        setInputData(data).
                        addTag("RefreshWidgetsNow").build();
        // Each widget gets its own unique name, so widget 7 gives "RefreshWidgetsNow_7" and -1
        // gives "RefreshWidgetsNow_all". REPLACE cancels a pending request of the same name, so a
        // burst of requests for one widget collapses to the latest.
        WorkManager.getInstance(context).
                enqueueUniqueWork("RefreshWidgetsNow_"+(widgetId != -1 ? widgetId : "all"), ExistingWorkPolicy.REPLACE, work);
        Diagnostics.info("widget","Scheduled widget update now for widgetId=%d", widgetId);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Data data = getInputData();
            // The periodic request carries no input data, so it falls to these defaults and
            // refreshes every widget with afap false.
            int widgetId = data.getInt("widgetId", -1);
            boolean afap=data.getBoolean("afap",false);
            if(widgetId==-1){
                Diagnostics.info("widget","Running all widgets refresh");
                AladinWidgetUpdater.getInstance(getApplicationContext()).refreshAllWidgets(afap);
                Diagnostics.info("widget","Running all widgets refresh DONE");
            } else{
                Diagnostics.info("widget","Running widget refresh, widgetId=%d", widgetId);
                AladinWidgetUpdater.getInstance(getApplicationContext()).refreshWidget(widgetId,afap);
                Diagnostics.info("widget","Running widget refresh, widgetId=%d DONE", widgetId);
            }
            return Result.success();
        } catch (Throwable t) {
            Diagnostics.error(t,"widget","Widget refresh failed");
            return Result.retry();
        }
    }

}
