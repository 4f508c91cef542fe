package de.zenrevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import de.sellemex.data.impl.DeviceConstants;

/**
 * Registered by MqService for Wi-Fi SCAN_RESULTS_AVAILABLE_ACTION: fresh scan results ask the
 * controller for a WIFI_SCAN sample, which the trigger's 30 s period throttles. Failed scans
 * (EXTRA_RESULTS_UPDATED false) and broadcasts before the controller exists are ignored.
 */
public class ScanResultsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            return;
        }
        if (!intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)) {
            return;
        }
        if (!TrackingController.isInitialized()) {
            return;
        }
        Logger.debug("NCmqSrv", "Wi-Fi scan results available");
        TrackingController.get().trigger(-1L, DeviceConstants.TaskTrigger.WIFI_SCAN);
    }
}
