package de.zenrevan;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class ServiceStarterJobService extends JobService {

    private static final String TAG = "NCmqSrvJob";


    /**
     * Starts the monitor service only when tracking is enabled and its loop is not already
     * running. Returning false tells JobScheduler the work is already done.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(TAG, "onStartJob()");
        TrackingController tc = TrackingController.get();
        if (tc != null && tc.isActive() && !tc.isLoopActive()) {
            Logger.info(TAG,"start service");
            MonitorService.startService(MonitorService.ServiceAction.START_SIMPLE);
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info(TAG, "onStopJob()");
        return true;
    }

}
