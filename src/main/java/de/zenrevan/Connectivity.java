package de.zenrevan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.SparseArray;

import com.google.android.gms.location.DetectedActivity;

import de.sellemex.data.impl.DeviceConstants.ActivityType;
import de.sellemex.data.impl.DeviceConstants.WifiSupplicantState;

import java.util.List;

/**
 * Static look-ups of the current connection, radio technology, operator codes, cell location and
 * Wi-Fi state, read from the system services in DeviceServices. Every getter answers "unknown"
 * (UNKNOWN, null or Integer.MIN_VALUE) instead of throwing when a service, permission or value is
 * missing.
 */
public abstract class Connectivity {

    /**
     * Two phone numbers count as the same when their normalized edit distance is at most this
     * value, e.g. "+491701234567" and "01701234567" (distance 3/13).
     */
    public static final double SIMILARITY_LIMIT = 0.25D;

    /**
     * The kind of the default network: WIFI, CELLULAR or UNKNOWN (no network, no
     * ConnectivityManager, or another transport such as ethernet).
     */
    public static NetworkType4 currentNetwork() {
        try {
            final ConnectivityManager cm = DeviceServices.getConnectivityManager();
            if (cm == null) {
                return NetworkType4.UNKNOWN;
            }
            final Network network = cm.getActiveNetwork();
            final NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return NetworkType4.UNKNOWN;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetworkType4.WIFI;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NetworkType4.CELLULAR;
            }
        } catch (Throwable t) {
            Logger.debugThrowable("NCsysHlpNet", t);
        }
        return NetworkType4.UNKNOWN;
    }

    /**
     * Same as currentNetwork; the name the traceroute uses.
     */
    public static NetworkType4 currentNetworkType() {
        return currentNetwork();
    }

    /**
     * The radio technology of the data connection on the default SIM.
     */
    public static NetworkType3 currentTechnology() {
        return getTechnology(DeviceServices.getTelephonyManager(), 0);
    }

    /**
     * The data network type (TelephonyManager NETWORK_TYPE_*) of the given manager. It needs
     * READ_PHONE_STATE; without it, or without a manager, the result is unknown. The manager is
     * already bound to its slot, the slot only names it in the log.
     */
    public static NetworkType3 getTechnology(TelephonyManager tm, int slot) {
        if (tm == null || !DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE)) {
            return NetworkType3.unknown;
        }
        try {
            return NetworkType3.fromCode(tm.getDataNetworkType());
        } catch (Throwable t) {
            Logger.debugFormat("NCsysHlpNet", "no network type for slot %d: %s", slot, t);
            return NetworkType3.unknown;
        }
    }

    /**
     * The cell id of a GSM/UMTS/LTE cell location, Integer.MIN_VALUE when it is unknown (-1) or
     * the location is null or CDMA.
     */
    public static int getCellId(CellLocation location) {
        if (location instanceof GsmCellLocation) {
            final int cid = ((GsmCellLocation) location).getCid();
            return cid == -1 ? Integer.MIN_VALUE : cid;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The location or tracking area code of a GSM/UMTS/LTE cell location, Integer.MIN_VALUE when
     * unknown.
     */
    public static int getTacLac(CellLocation location) {
        if (location instanceof GsmCellLocation) {
            final int lac = ((GsmCellLocation) location).getLac();
            return lac == -1 ? Integer.MIN_VALUE : lac;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The network-side area of a cell location: the LAC/TAC for GSM/UMTS/LTE, the network id for
     * CDMA. Integer.MIN_VALUE when there is none.
     */
    public static int getCellValue(CellLocation location) {
        if (location instanceof GsmCellLocation) {
            return getTacLac(location);
        }
        if (location instanceof CdmaCellLocation) {
            final int nid = ((CdmaCellLocation) location).getNetworkId();
            return nid == -1 ? Integer.MIN_VALUE : nid;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The MCC of the registered network, e.g. "262", or null.
     */
    public static String getMcc(TelephonyManager tm) {
        return getNetworkOperator(tm);
    }

    /**
     * The MNC of the registered network, e.g. "01", or null.
     */
    public static String getMnc(TelephonyManager tm) {
        return tm == null ? null : NetworkCodes.getMnc(tm.getNetworkOperator());
    }

    /**
     * The MCC of the network the manager is registered in, e.g. "262" for "26201", or null.
     */
    public static String getNetworkOperator(TelephonyManager tm) {
        return tm == null ? null : NetworkCodes.getMcc(tm.getNetworkOperator());
    }

    /**
     * The MCC and MNC of the SIM in the slot, e.g. "26201", or null when the slot has no manager
     * or SIM.
     */
    public static String getSlotOperator(int slot) {
        final TelephonyManager tm = DeviceServices.getTelephonyManager(slot);
        if (tm == null) {
            return null;
        }
        final String op = tm.getSimOperator();
        return FileTools.isNullOrEmpty(op) ? null : op;
    }

    /**
     * A new, empty map of uid to package name, filled by loadSubscriptionIds.
     */
    public static SparseArray<String> getSubscriptionMap() {
        return new SparseArray<>();
    }

    /**
     * Puts the uid and package name of every installed package into the map and returns the uids.
     * Packages sharing a uid keep the first name. Without a package manager the map stays empty.
     */
    public static int[] loadSubscriptionIds(SparseArray<String> map) {
        try {
            final PackageManager pm = DeviceServices.getApplication().getPackageManager();
            final List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            for (ApplicationInfo app : apps) {
                if (map.get(app.uid) == null) {
                    map.put(app.uid, app.packageName);
                }
            }
        } catch (Throwable t) {
            Logger.debugThrowable("NCsysHlpNet", t);
        }
        final int[] uids = new int[map.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = map.keyAt(i);
        }
        return uids;
    }

    /**
     * The activity type for a Play services DetectedActivity type; null gives UNKNOWN.
     */
    public static ActivityType toActivityType(DetectedActivity activity) {
        if (activity == null) {
            return ActivityType.UNKNOWN;
        }
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                return ActivityType.IN_VEHICLE;
            case DetectedActivity.ON_BICYCLE:
                return ActivityType.ON_BICYCLE;
            case DetectedActivity.ON_FOOT:
                return ActivityType.ON_FOOT;
            case DetectedActivity.STILL:
                return ActivityType.STILL;
            case DetectedActivity.TILTING:
                return ActivityType.TILTING;
            case DetectedActivity.WALKING:
                return ActivityType.WALKING;
            case DetectedActivity.RUNNING:
                return ActivityType.RUNNING;
            default:
                return ActivityType.UNKNOWN;
        }
    }

    /**
     * The supplicant state of a connection info; null info or state gives null.
     */
    public static WifiSupplicantState toSupplicantState(WifiInfo info) {
        final SupplicantState state = info == null ? null : info.getSupplicantState();
        if (state == null) {
            return null;
        }
        if (state == SupplicantState.INTERFACE_DISABLED) {
            return WifiSupplicantState.DISABLED;
        }
        try {
            return WifiSupplicantState.valueOf(state.name());
        } catch (IllegalArgumentException e) {
            return WifiSupplicantState.INVALID;
        }
    }

    /**
     * The supplicant state of the current Wi-Fi connection; DISABLED when Wi-Fi is off, null
     * without a WifiManager.
     */
    public static WifiSupplicantState getWifiState() {
        try {
            final WifiManager wm = DeviceServices.getWifiManager();
            if (wm == null) {
                return null;
            }
            if (!wm.isWifiEnabled()) {
                return WifiSupplicantState.DISABLED;
            }
            return toSupplicantState(wm.getConnectionInfo());
        } catch (Throwable t) {
            Logger.debugThrowable("NCsysHlpNet", t);
            return null;
        }
    }

    /**
     * The Wi-Fi state stored with each device state sample.
     */
    public static WifiSupplicantState getConnectionType() {
        return getWifiState();
    }

    /**
     * True while the default network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected() {
        return currentNetwork() == NetworkType4.WIFI;
    }

    /**
     * True when both strings are present and the scorer's distance between them is at most
     * SIMILARITY_LIMIT.
     */
    public static boolean isSimilar(StringScorer scorer, String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        return scorer.similarity(first, second) <= SIMILARITY_LIMIT;
    }
}
