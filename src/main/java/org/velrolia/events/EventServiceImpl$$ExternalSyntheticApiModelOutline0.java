/*
 * Static helpers that build a NotificationChannel from id, name and importance, or a new
 * RemoteCollectionItems.Builder; m_3 does nothing.
 */
package org.velrolia.events;

import android.app.NotificationChannel;
import android.widget.RemoteViews;

public final /* synthetic */ class EventServiceImpl$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(
            String str,
            CharSequence charSequence,
            int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static void m_3() {
    }

    public static RemoteViews.RemoteCollectionItems.Builder m() {
        return new RemoteViews.RemoteCollectionItems.Builder();
    }
}
