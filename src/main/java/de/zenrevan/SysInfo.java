package de.zenrevan;

import android.telephony.TelephonyManager;

import java.io.File;

/**
 * SIM facts per slot (0 or 1) for the daily file header and the SIM signature, and the start time
 * encoded in a daily file's name. Every getter returns null (or -1 for the time) when the slot has
 * no telephony manager, the permission is missing or the value cannot be read.
 */
public abstract class SysInfo {

    /**
     * The SIM's MCC, e.g. "262".
     */
    public static String getSimMcc(int slot) {
        return NetworkCodes.getMcc(getSimOperator(slot));
    }

    /**
     * The SIM's MNC, e.g. "01".
     */
    public static String getSimMnc(int slot) {
        return NetworkCodes.getMnc(getSimOperator(slot));
    }

    /**
     * The SIM's MCC and MNC, e.g. "26201".
     */
    public static String getSimOperator(int slot) {
        return Connectivity.getSlotOperator(slot);
    }

    /**
     * The name of the SIM's provider, e.g. "Telekom.de".
     */
    public static String getSimCarrier(int slot) {
        final TelephonyManager tm = DeviceServices.getTelephonyManager(slot);
        if (tm == null) {
            return null;
        }
        final String name = tm.getSimOperatorName();
        return FileTools.isNullOrEmpty(name) ? null : name;
    }

    /**
     * The SIM's phone number. Needs READ_PHONE_NUMBERS or READ_PHONE_STATE.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getPhoneNumber(int slot) {
        final TelephonyManager tm = DeviceServices.getTelephonyManager(slot);
        if (tm == null || !(DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_NUMBERS)
                || DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE))) {
            return null;
        }
        try {
            final String number = tm.getLine1Number();
            return FileTools.isNullOrEmpty(number) ? null : number;
        } catch (Throwable t) {
            Logger.debugThrowable("NCsysHlpSim", t);
            return null;
        }
    }

    /**
     * The subscriber id (IMSI). From Android 10 on only privileged apps get it, so the result is
     * then null.
     */
    @SuppressWarnings("MissingPermission")
    public static String getSimImsi(int slot) {
        final TelephonyManager tm = DeviceServices.getTelephonyManager(slot);
        if (tm == null || !DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            return tm.getSubscriberId();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The start time of a daily file named "appKey_deviceId_time.nq2", where time is the
     * millisecond time divided by 100000: "app_dev_17000000.nq2" gives 1700000000000. A name not
     * in that form gives -1.
     */
    public static long getFileTimestamp(File file) {
        final String name = file.getName();
        final int sep = name.lastIndexOf('_');
        final int dot = name.indexOf('.', sep + 1);
        if (sep < 0 || dot < 0) {
            return -1L;
        }
        try {
            return Long.parseLong(name.substring(sep + 1, dot)) * 100000L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
