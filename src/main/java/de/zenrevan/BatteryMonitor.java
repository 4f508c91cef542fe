/*
 * Reads the battery state from the sticky battery-changed broadcast and turns it into a
 * BatteryRecord holding level percent, status, health, plug type and the power-save flag. The
 * class is used as a single shared instance. Each stAddSample call takes a fresh reading through
 * readBattery, keeps it in last and hands it to the sink. The parse helpers each accept a null
 * intent and return their "unknown" value for it, so a missing broadcast still yields a record.
 * start and stop do nothing.
 */
package de.zenrevan;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import de.sellemex.data.impl.BatteryRecord;
import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;

public final class BatteryMonitor extends BaseStateListener implements DeviceConstants {


    public static final BatteryMonitor INSTANCE = new BatteryMonitor();
    /**
     * Record from the most recent stAddSample call; null until the first sample is taken.
     */
    public BatteryRecord last;

    public static BatteryMonitor getInstance() {
        return INSTANCE;
    }

    public final BatteryRecord readBattery(DeviceState cm) {
        // Registering a null receiver for the sticky battery action returns the last broadcast
        // intent without subscribing to updates; that intent can be null, which every parse method
        // below handles.
        Intent batteryIntent = DeviceServices.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        BatteryHealth health = parseHealth(batteryIntent);
        PlugType plug = parsePlugged(batteryIntent);

        short level = parseLevel(batteryIntent);
        BatteryStatus status = parseStatus(batteryIntent);

        // A battery with no recognised status but a level of 100 and a known plug type is reported
        // as FULL.
        if (status == null && level == 100 && plug != null) {
            status = BatteryStatus.FULL;
        }

        boolean power_save = DeviceServices.isPowerSaveMode();

        return new BatteryRecord(level, status, health, plug, power_save);
    }

    /**
     * BatteryManager health code n maps to the (n-1)th BatteryHealth constant, so the enum order
     * must follow those codes from 1. Codes ≤0 or >values().length give null.
     */
    public final BatteryHealth parseHealth(Intent intent) {
        if (intent == null) {
            return null;
        }

        BatteryHealth batteryHealth[] = BatteryHealth.values();

        int status = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

        if (status > 0 && status <= batteryHealth.length)
            return batteryHealth[status - 1];

        return null;
    }

    public BatteryRecord getLast() {
        return last;
    }

    /**
     * Converts the raw level to a percentage of the scale with integer division, for example level
     * 45 on scale 50 gives 45*100/50 = 90. A null intent or a missing level gives Short.MIN_VALUE.
     */
    public final short parseLevel(Intent intent) {
        if (intent == null) {
            return Short.MIN_VALUE;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level < 0) {
            return Short.MIN_VALUE;
        }

        return (short) (level * 100 / scale);
    }

    /**
     * Maps the plugged extra to a PlugType. Unplugged (0), a missing extra or any other value
     * gives null.
     */
    public final PlugType parsePlugged(Intent intent) {
        if (intent == null) {
            return null;
        }

        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) return PlugType.AC;
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) return PlugType.USB;
        if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) return PlugType.WIRELESS;
        return null;
    }

    /**
     * Uses the same index mapping as parseHealth: status code n selects the (n-1)th BatteryStatus
     * constant, and codes outside 1..length give null.
     */
    public final BatteryStatus parseStatus(Intent intent) {
        if (intent == null) {
            return null;
        }

        BatteryStatus batteryStatus[] = BatteryStatus.values();
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if (status > 0 && status <= batteryStatus.length)
            return batteryStatus[status - 1];

        return null;
    }


    @Override
    public void stAddSample(SampleSink sink, DeviceState cm) {
        // The assignment stores the record before the sink receives it, so getLast returns the
        // same object that was passed here.
        sink.addSample(cm, last = readBattery(cm));
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
