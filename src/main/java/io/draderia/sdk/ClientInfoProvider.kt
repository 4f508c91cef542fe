/*
 * Builds a ClientInfo from the package info, the lifecycle observer's foreground flag and
 * duration, and the fine-location probe.
 */
package io.draderia.sdk

import android.content.Context

object ClientInfoProvider {

    fun buildClientInfo(context: Context): ClientInfo {
        // packageInfo may be null, and then version and versionName stay null.
        val packageInfo = context.getPackageInfo(0)
        val state = if (AppLifecycleObserver.isInForeground()) AppState.FOREGROUND else AppState.BACKGROUND

        return ClientInfo(
            features = PermissionProbe.checkFineLocation(context),
            sessionDuration = AppLifecycleObserver.getForegroundDurationSeconds(),
            state = state,
            version = packageInfo?.getVersionCode(),
            versionName = packageInfo?.versionName
        )
    }
}
