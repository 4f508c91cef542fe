/*
 * Creates activity PendingIntents after filtering the caller's flags by Android version.
 * toSafeFlags copies each listed flag bit but drops FLAG_MUTABLE below Android 12 (S) and
 * FLAG_IMMUTABLE below Android 6 (M), the levels that added them; any bit not listed is dropped.
 */
package org.velrolia.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentCompat {
    public static PendingIntent getActivityPendingIntent(Context context, int
            requestCode, Intent intent,
                                                         int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, toSafeFlags(flags));
    }

    /**
     * Example: FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT keeps both on API 23, while on API 22 only
     * FLAG_UPDATE_CURRENT survives.
     */
    private static int toSafeFlags(int flags) {
        int safeFlags = 0;
        if ((flags & PendingIntent.FLAG_MUTABLE) != 0 && Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.S) {
            safeFlags |= PendingIntent.FLAG_MUTABLE;
        }
        if ((flags & PendingIntent.FLAG_IMMUTABLE) != 0 && Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.M) {
            safeFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        if ((flags & PendingIntent.FLAG_ONE_SHOT) != 0) {
            safeFlags |= PendingIntent.FLAG_ONE_SHOT;
        }
        if ((flags & PendingIntent.FLAG_CANCEL_CURRENT) != 0) {
            safeFlags |= PendingIntent.FLAG_CANCEL_CURRENT;
        }
        if ((flags & PendingIntent.FLAG_NO_CREATE) != 0) {
            safeFlags |= PendingIntent.FLAG_NO_CREATE;
        }
        if ((flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
            safeFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return safeFlags;
    }
}
