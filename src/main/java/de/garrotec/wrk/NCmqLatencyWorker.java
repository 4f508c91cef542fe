package de.garrotec.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.zenrevan.LatencySampler;
import de.zenrevan.Logger;
import de.zenrevan.TrackingController;

import java.util.concurrent.TimeUnit;

/**
 * Unique periodic work "NCLatencyWork": an ICMP latency test (ping) to one of the configured
 * servers every latencyRepeatInterval minutes, flex latencyFlexInterval minutes, while some
 * network is connected.
 */
public class NCmqLatencyWorker extends Worker {

    private static final String TAG = "NCmqLatencyWorker";

    public NCmqLatencyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static PeriodicWorkRequest buildRequest() {
        final TrackingController controller = TrackingController.get();
        return new PeriodicWorkRequest.Builder(NCmqLatencyWorker.class,
                controller.getLatencyRepeatInterval(), TimeUnit.MINUTES,
                controller.getLatencyFlexInterval(), TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!TrackingController.isInitialized() || !TrackingController.get().isLatencyEnabled()) {
            return Result.success();
        }
        Logger.debug(TAG, "doWork()");
        LatencySampler.INSTANCE.startLatencyTest(false);
        return Result.success();
    }
}
