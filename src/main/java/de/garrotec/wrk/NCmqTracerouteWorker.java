package de.garrotec.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.garrotec.Traceroute;
import de.zenrevan.Logger;
import de.zenrevan.TrackingController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Unique periodic work "NCmqTracerouteWorker": a traceroute to one of the configured servers
 * every tracerouteRepeatInterval hours, flex tracerouteFlexInterval hours, while some network is
 * connected. The tag NCmqTracerouteWorker_repeat_flex lets
 * TrackingController.cancelMismatchedTracerouteWork drop work built with other intervals.
 */
public class NCmqTracerouteWorker extends Worker {

    private static final String TAG = "NCmqTracerouteWorker";

    public NCmqTracerouteWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static PeriodicWorkRequest buildRequest() {
        final TrackingController controller = TrackingController.get();
        final short repeat = controller.getTracerouteRepeatInterval();
        final short flex = controller.getTracerouteFlexInterval();
        return new PeriodicWorkRequest.Builder(NCmqTracerouteWorker.class,
                repeat, TimeUnit.HOURS, flex, TimeUnit.HOURS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG + "_" + repeat + "_" + flex)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!TrackingController.isInitialized() || !TrackingController.get().isTracerouteEnabled()) {
            return Result.success();
        }
        final List servers = TrackingController.get().collectConfigNames();
        if (servers.isEmpty()) {
            return Result.success();
        }
        final String server = (String) servers.get((int) (Math.random() * servers.size()));
        Logger.debug(TAG, "doWork(): " + server);
        Traceroute.INSTANCE.runTraceroute(server);
        return Result.success();
    }
}
