/*
 * Returns the current process name. On Android 9 and later it uses the platform call; on older
 * versions it searches the running processes for this process id.
 */
package org.velrolia.meteorgram.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.velrolia.meteorgram.AladinApplication;

public class LoggingHelper {
    public static String getSafeProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) AladinApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                    if (p.pid == pid) return p.processName;
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when no entry matches, or when any Throwable occurs during the lookup.
        return "unknown";
    }
}
