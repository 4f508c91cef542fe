/*
 * On a boot-completed broadcast, and only while t0.y0() holds, re-creates the scheduled background
 * work after a reboot. When u0.c_2 is set it drives everything through WorkManager unique periodic
 * work (service, optional latency, TLS latency and traceroute), cancels the old throughput work
 * and adjusts the stored sampling schedule; otherwise it leaves the restart to NCmqSrvMgr with
 * START_BOOT.
 */
package de.garrotec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.garrotec.wrk.NCmqLatencyWorker;
import de.garrotec.wrk.NCmqSrvWrkr;
import de.garrotec.wrk.NCmqTlsLatencyWorker;
import de.garrotec.wrk.NCmqTracerouteWorker;

import java.util.Random;

/**
 * Used to start service on system boot event.<br>
 */
public class NCmqBoot extends BroadcastReceiver {

    /* -----------------------------------------------------------------------------------------------
     * Attribute
     * ----------------------------------------------------------------------------------------------- */
    private static final String TAG = "NCmqBoot";

    /* -----------------------------------------------------------------------------------------------
     * Methods
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Used to start BG-Service after system reboot.
     * @param i_context - the application context
     * @param i_intent  - the boot signal
     */
    @Override
    public final void onReceive(Context i_context, Intent i_intent) {

        // Check if controller active
        if (!t0.y0() || !Intent.ACTION_BOOT_COMPLETED.equals(i_intent.getAction())) {
            return;
        }

        // Start NCm service
        q.c(TAG, "start service...");

        if (u0.c_2) {

            c1.c().b();

            // Activate periodic service work
            PeriodicWorkRequest request = NCmqSrvWrkr.getPeriodicWorkRequest();
            // KEEP leaves an existing "NCWork" entry and its period untouched, so repeated boots
            // never stack duplicate workers.
            WorkManager.getInstance(i_context).enqueueUniquePeriodicWork("NCWork", ExistingPeriodicWorkPolicy.KEEP, request);

            // Activate period latency measurement
            if (t0.H0().R0()) {
                PeriodicWorkRequest requestLatency = NCmqLatencyWorker.a();
                // REPLACE, unlike the other entries, swaps in a fresh latency request on every
                // boot, restarting its period.
                WorkManager.getInstance(c.h()).enqueueUniquePeriodicWork("NCLatencyWork", ExistingPeriodicWorkPolicy.REPLACE, requestLatency);
            }

            if (t0.H0().T0()) {
                t0.f();
                PeriodicWorkRequest requestLatency = NCmqTlsLatencyWorker.a();
                WorkManager.getInstance(c.h()).enqueueUniquePeriodicWork("NCmqTlsLatencyWorker", ExistingPeriodicWorkPolicy.KEEP, requestLatency);
            } else {
                // When TLS latency is disabled, any TLS work enqueued earlier under this name is
                // removed.
                WorkManager.getInstance(c.h()).cancelUniqueWork("NCmqTlsLatencyWorker");
            }

            // Cancel old worker
            WorkManager.getInstance(c.h()).cancelUniqueWork("NCthroughputWork");

            // Activate period traceroute measurement
            if (t0.H0().x0()) {
                t0.g();
                PeriodicWorkRequest requestTraceroute = NCmqTracerouteWorker.a();
                WorkManager.getInstance(c.h()).enqueueUniquePeriodicWork("NCmqTracerouteWorker", ExistingPeriodicWorkPolicy.KEEP, requestTraceroute);
            }

            final long lastSample = t0.H0().b0();
            final long tmNow = System.currentTimeMillis();

            // Reschedule if enabled
            if (t0.H0().a0()) {
                // Both extreme long values are treated as "no sample recorded yet", which starts a
                // new schedule.
                if ((lastSample == Long.MIN_VALUE) || (lastSample == Long.MAX_VALUE)) {
                    final short tmRndDays = t0.H0().T();
                    // The next time is now plus Z() whole days plus a random 0..(T()*24-1) hours;
                    // e.g. Z()=2, T()=3 gives 48 to 119 hours ahead. T() must be positive, since
                    // Random.nextInt throws on a bound of zero.
                    t0.H0().e(System.currentTimeMillis() + (t0.H0().Z() * 86400000L) + (new Random().nextInt(tmRndDays * 24) * 3600000L));
                    t0.H0().d(System.currentTimeMillis());
                } else if ((lastSample + t0.H0().W()) < tmNow) {
                    // Only one W() interval is added, even if several have elapsed since the last
                    // sample.
                    t0.H0().a(t0.H0().S() + t0.H0().W());
                }
            }

        } else {

            // Inform NCmqSrvMgr to start from previous stored settings
            NCmqSrvMgr.startService(NCmqSrvMgr.enSrvType.START_BOOT);
        }
    }
}
