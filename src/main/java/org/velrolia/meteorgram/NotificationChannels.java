/*
 * Declares the app's notification channels as enum constants, each holding an importance level and
 * string resources for its name and description. initChannels registers every constant with the
 * system. The constant's name() becomes the channel id, so renaming a constant yields a different
 * channel.
 */
package org.velrolia.meteorgram;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public enum NotificationChannels {
    INFO (NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_info,
            R.string.notification_channel_info_desc),
    OPERATION (NotificationManager.IMPORTANCE_MIN,
            R.string.notification_channel_operations,
            R.string.notification_channel_operations_desc);

    int importance;
    int channelName;
    int channelDesc;

    NotificationChannels(int importance, int channelName, int channelDesc) {
        this.importance = importance;
        this.channelName = channelName;
        this.channelDesc = channelDesc;
    }

    public static void initChannels(Context context) {
        for (NotificationChannels ch: NotificationChannels.values()) {
            ch.initChannel(context);
        }
    }

    public void initChannel(Context ctx) {
        // Notification channels exist only from Android 8.0 (API 26); on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                name(),
                ctx.getString(channelName),
                importance
        );
        channel.setDescription(ctx.getString(channelDesc));
        notificationManager.createNotificationChannel(channel);
    }

}
