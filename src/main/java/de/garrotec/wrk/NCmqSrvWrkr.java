package de.garrotec.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.zenrevan.Logger;
import de.zenrevan.MqService;
import de.zenrevan.TrackingController;

import java.util.concurrent.TimeUnit;

/**
 * Unique periodic work "NCWork" (every 15 minutes, the shortest period WorkManager allows): keeps
 * the SDK going without a service. Each run triggers a WORKER sample and runs MqService's tasks
 * (sample loop check, due upload).
 */
public class NCmqSrvWrkr extends Worker {

    private static final String TAG = "NCmqSrvWrkr";

    public NCmqSrvWrkr(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static PeriodicWorkRequest buildRequest() {
        return new PeriodicWorkRequest.Builder(NCmqSrvWrkr.class, 15, TimeUnit.MINUTES)
                .addTag(TAG)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!TrackingController.isInitialized()) {
            return Result.success();
        }
        Logger.debug(TAG, "doWork()");
        final MqService service = MqService.getInstance();
        service.scheduleWorker();
        service.runTasks();
        return Result.success();
    }
}
