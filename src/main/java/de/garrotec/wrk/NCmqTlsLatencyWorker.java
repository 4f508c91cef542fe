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
 * Unique periodic work "NCmqTlsLatencyWorker": a TLS-handshake latency test to one of the
 * configured servers every latencyV2RepeatInterval hours, flex latencyV2FlexInterval hours, while
 * some network is connected. The tag NCmqTlsLatencyWorker_repeat_flex lets
 * TrackingController.cancelLegacyTlsLatencyWorker drop work built with other intervals.
 */
public class NCmqTlsLatencyWorker extends Worker {

    private static final String TAG = "NCmqTlsLatencyWorker";

    public NCmqTlsLatencyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static PeriodicWorkRequest buildRequest() {
        final TrackingController controller = TrackingController.get();
        final short repeat = controller.getLatencyV2RepeatInterval();
        final short flex = controller.getLatencyV2FlexInterval();
        return new PeriodicWorkRequest.Builder(NCmqTlsLatencyWorker.class,
                repeat, TimeUnit.HOURS, flex, TimeUnit.HOURS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG + "_" + repeat + "_" + flex)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!TrackingController.isInitialized() || !TrackingController.get().isLatencyTls()) {
            return Result.success();
        }
        Logger.debug(TAG, "doWork()");
        LatencySampler.INSTANCE.startLatencyTest(true);
        return Result.success();
    }
}
