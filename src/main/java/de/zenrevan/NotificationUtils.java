/*
 * Creates Android notification builders bound to a channel id, using the channel constructor that
 * needs API level 26.
 */
package de.zenrevan;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationUtils {
		
	public static Notification.Builder newBuilder(Context context, String channelId) {
		return new Notification.Builder(context, channelId);
	}
	
}
