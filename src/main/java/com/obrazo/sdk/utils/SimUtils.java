/*
 * Reads facts about the SIM behind the default data subscription: its slot as a 0-based index or a
 * 1-based number, the SIM operator name, and the mobile network code. Each method uses public
 * SubscriptionManager or TelephonyManager calls on API 35 (VANILLA_ICE_CREAM) and later, and
 * methods looked up by reflection on API 24 to 34. Every failure is caught and turned into a
 * default of 0, 1 or an empty string. The TelephonyManager and phone id used by the reflective
 * calls come from TrackingHelper.
 */
package com.obrazo.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

@SuppressLint("MissingPermission")
public class SimUtils {
    /**
     * An exception in the API 35 branch jumps straight to the catch, so the reflective fallback
     * runs only when that branch finds no active subscription. If both paths fail, the result
     * stays 0.
     */
    public static int getSimSlotIndex(Context context) {
        int simSlotIndex = 0;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                final SubscriptionManager subscriptionManager =
                        (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                final SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                if (subscriptionInfo != null) {
                    simSlotIndex = subscriptionInfo.getSimSlotIndex();
                    return simSlotIndex;
                }
            }

            // This is also reached on API 35+ when no subscription info was found. invoke(null,
            // ...) calls the static method with the default data subscription id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                simSlotIndex = (int) SubscriptionManager.class
                        .getMethod("getPhoneId", int.class)
                        .invoke(null, SubscriptionManager.getDefaultDataSubscriptionId());
            }
        } catch (Exception ignored) {
        }
        return simSlotIndex;
    }

    /**
     * Same lookup as getSimSlotIndex, shifted to a 1-based number: slot index 0 gives 1 and index
     * 1 gives 2. It falls back to 1 on any failure.
     */
    public static int getSimSlotNumber(Context context) {
        int slotNumber = 1;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                final SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                final SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                if (subscriptionInfo != null) {
                    final int num = subscriptionInfo.getSimSlotIndex();
                    return num + 1;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The reflective call here is getSlotIndex rather than getPhoneId. Its boxed
                // result is unboxed by the cast, so a null return throws, is caught, and leaves
                // the default of 1.
                slotNumber = (int) SubscriptionManager.class
                        .getMethod("getSlotIndex", int.class)
                        .invoke(null, SubscriptionManager.getDefaultDataSubscriptionId()) + 1;
            }
        } catch (Exception ignored) {
        }
        return slotNumber;
    }

    /**
     * Returns "" below API 24, when no TelephonyManager is available, or when every lookup fails;
     * it never returns null.
     */
    public static String getSimOperatorName(Context context) {
        try {
            final TelephonyManager telephonyManager =
                    TrackingHelper.getInstance().getTelephonyManager(context);
            if (telephonyManager == null)
                return "";

            String simOperatorName = "";

            // Reflection covers API 24 to 34 only; a reflective failure leaves the name empty and
            // falls through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    final int phoneId = TrackingHelper.getInstance().getPhoneId(context);
                    simOperatorName = (String) TelephonyManager.class
                            .getMethod("getSimOperatorNameForPhone", int.class)
                            .invoke(telephonyManager, phoneId);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.toString();
                }
            }
            // On API 35+ the reflective block is skipped, so this public call always runs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                    (simOperatorName == null || simOperatorName.isEmpty())) {
                simOperatorName = telephonyManager.getSimOperatorName();
            }
            if (simOperatorName == null) {
                simOperatorName = "";
            }
            return simOperatorName;
        } catch (OutOfMemoryError | Exception ignored) {
        }
        return "";
    }

    /**
     * Returns the MNC part of the SIM's numeric operator code, which starts with a 3-digit MCC:
     * "310260" gives "260". A code of three characters or fewer, or a null code, yields "".
     */
    public static String getSimMnc(Context context) {
        try {
            final TelephonyManager telephonyManager =
                    TrackingHelper.getInstance().getTelephonyManager(context);
            if (telephonyManager == null)
                return "";

            String simOperator = "";

            // Same version split as getSimOperatorName: reflection on API 24 to 34, and the public
            // getSimOperator on 35+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    final int phoneId = TrackingHelper.getInstance().getPhoneId(context);
                    simOperator = (String) TelephonyManager.class
                            .getMethod("getSimOperatorNumericForPhone", int.class)
                            .invoke(telephonyManager, phoneId);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.toString();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                    (simOperator == null || simOperator.isEmpty())) {
                simOperator = telephonyManager.getSimOperator();
            }
            if (simOperator != null && simOperator.length() > 3) {
                return simOperator.substring(3);
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
        return "";
    }
}
