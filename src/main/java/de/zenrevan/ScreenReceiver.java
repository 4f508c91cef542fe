package de.zenrevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ScreenStateListener's receiver: screen off, screen on and user present (unlocked, counted as
 * activity) go to ScreenCtrl with the time they arrived.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                ScreenCtrl.INSTANCE.onScreenOff(now);
                break;
            case Intent.ACTION_SCREEN_ON:
                ScreenCtrl.INSTANCE.onScreenOn(now);
                break;
            case Intent.ACTION_USER_PRESENT:
                ScreenCtrl.INSTANCE.onActivity(now);
                break;
            default:
                break;
        }
    }
}
