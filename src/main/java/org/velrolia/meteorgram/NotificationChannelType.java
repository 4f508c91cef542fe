/*
 * Defines the app's notification channels, each with an importance level and name and description
 * resources. It registers them with the system from Android O on.
 */
package org.velrolia.meteorgram;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public enum NotificationChannelType {

    INFO(NotificationManager.IMPORTANCE_DEFAULT, R.string.notification_channel_info, R.string.notification_channel_info_desc),
    OPERATION(NotificationManager.IMPORTANCE_MIN, R.string.notification_channel_operations, R.string.notification_channel_operations_desc);

    /**
     * Holds the NotificationManager importance level passed to the channel.
     */
    int priority;
    int nameRes, descriptionRes;

    NotificationChannelType(int priority, int nameRes, int descrRes){
        this.priority = priority;
        this.nameRes = nameRes;
        this.descriptionRes = descrRes;
    }

    /**
     * Registers the channel of each constant in declaration order.
     */
    public static void createAll(Context ctx){
        for (NotificationChannelType channelType : values()){
            channelType.createChannel(ctx);
        }
    }

    /**
     * Does nothing below Android O, where channels do not exist. The constant's name() is the
     * channel id, so renaming a constant registers a different channel. Recreating an existing
     * channel updates only its name and description.
     */
    public void createChannel(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AppInit.init();
        NotificationChannel mChannel =
                new NotificationChannel(name(), ctx.getString(nameRes), priority);
        // Configure the notification channel.
        mChannel.setDescription(ctx.getString(descriptionRes));
        mNotificationManager.createNotificationChannel(mChannel);
    }
}
