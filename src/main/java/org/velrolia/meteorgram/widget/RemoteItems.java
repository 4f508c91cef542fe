/*
 * Provides a static factory that returns a new, empty builder for remote collection items.
 */
package org.velrolia.meteorgram.widget;

import android.widget.RemoteViews;

public abstract class RemoteItems {

    public static RemoteViews.RemoteCollectionItems.Builder newBuilder() {
        return new RemoteViews.RemoteCollectionItems.Builder();
    }
}
