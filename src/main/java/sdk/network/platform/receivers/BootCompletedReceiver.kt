package sdk.network.platform.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Declared for BOOT_COMPLETED so that WorkManagerLite's persisted jobs may survive a reboot
 * (WorkManagerLite.canReceiveBoot checks that it is enabled). JobScheduler brings those jobs back
 * itself; the SDK starts again only through the app (its partner consent), so nothing runs here.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = Unit
}
