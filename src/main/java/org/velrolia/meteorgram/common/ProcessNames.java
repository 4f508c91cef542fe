/*
 * Returns the name of the process this code runs in, or "unknown" when it can't be found.
 */
package org.velrolia.meteorgram.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.velrolia.meteorgram.AladinApplication;

public abstract class ProcessNames {
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();  // Available on API 28+
        }
        // Before API 28, looks up the current pid among the running app processes from the
        // application's ActivityManager; a null list or any other failure falls through to
        // "unknown".
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)AladinApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return "unknown";
    }
}
