/*
 * Reports whether VoLTE is usable on the device, returning false on any failure. On API 35+ it
 * inspects the carrier configuration of each active subscription. On API 22 to 34 it calls
 * isVolteAvailable on TelephonyManager through reflection. Older releases get false.
 */
package com.obrazo.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("MissingPermission")
public class VoLTEUtils {

    /**
     * The two version ranges do not overlap, so on API 35+ a loop that finds no match falls past
     * the second check to the final false.
     */
    public static boolean isVolteEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                final CarrierConfigManager carrierConfigManager =
                        (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
                final SubscriptionManager subscriptionManager =
                        (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                final List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // No active subscriptions, which includes a null list, means false.
                if (activeSubscriptionInfoList == null || activeSubscriptionInfoList.isEmpty()) {
                    return false;
                }

                for (SubscriptionInfo sub : activeSubscriptionInfoList) {
                    final int subId = sub.getSubscriptionId();
                    // Entries carrying the invalid subscription id are skipped before any config
                    // lookup.
                    if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        continue;
                    }

                    final PersistableBundle persistableBundle = carrierConfigManager.getConfigForSubId(subId);
                    if (persistableBundle == null) {
                        continue;
                    }

                    // Both keys default to false when the carrier config lacks them, so a missing
                    // key counts against VoLTE. isEnhancedLteEnabled holds the editable enhanced
                    // 4G LTE flag.
                    final boolean isVolteAvailable = persistableBundle.getBoolean(
                            CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL, false);
                    final boolean isEnhancedLteEnabled = persistableBundle.getBoolean(
                            CarrierConfigManager.KEY_EDITABLE_ENHANCED_4G_LTE_BOOL, false);

                    // The first subscription with both flags true settles the answer, and later
                    // ones are not checked.
                    if (isVolteAvailable && isEnhancedLteEnabled) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // An exception anywhere in this branch, such as from a null service, gives false
                // without trying reflection.
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                final TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The method is looked up on the runtime class; if it is missing, getMethod throws
                // and the result is false.
                final Method method = telephonyManager.getClass().getMethod("isVolteAvailable");
                return (boolean) method.invoke(telephonyManager);
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        return false;
    }
}
