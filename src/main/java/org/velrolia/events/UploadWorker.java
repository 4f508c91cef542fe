package org.velrolia.events;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Deferred upload enqueued by EventServiceImpl. A failed upload is retried with the request's
 * backoff. Events are queued in memory only, so without a started service there is nothing to send.
 */
public class UploadWorker extends Worker {

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        EventService service = EventService.getInstance();
        if (!(service instanceof EventServiceImpl) || ((EventServiceImpl) service).sendDataToServer()) {
            return Result.success();
        }
        return Result.retry();
    }
}
